/*
 * Receives updated system bar insets for a view's window.
 */
package app.library.base.translucent;

/** A view told about the system bar sizes of its window. */
public interface ViewCallback {
    void onSystemInsetsChanged(SystemBarInsets insets);
}
