/*
 * Callback pair fired when a view is hidden or shown.
 */
package app.floatingbutton;

public interface VisibilityCallback {
    void onHide();

    void onShow();
}
