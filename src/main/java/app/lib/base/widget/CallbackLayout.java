/*
 * Lets views register to receive system-bar insets from a root layout.
 */
package app.lib.base.widget;

/**
 * A root layout that tells the callbacks added to it the system bar sizes of its window.
 */
public interface CallbackLayout {
    void addCallback(ViewCallback callback);
}
