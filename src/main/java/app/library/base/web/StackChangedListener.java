/*
 * A single callback reporting whether a web view can go back and forward.
 */
package app.library.base.web;

/** Told whether a web view can now go back and forward in its history. */
public interface StackChangedListener {
    void onStackChanged(boolean canGoBack, boolean canGoForward);
}
