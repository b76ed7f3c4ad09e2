/*
 * Reload and event hooks, which ThemedFragment leaves empty for subclasses.
 */
package app.ringtone.audio.dialog;

public interface Refreshable {
    void refresh();

    void onEvent(Object event);
}
