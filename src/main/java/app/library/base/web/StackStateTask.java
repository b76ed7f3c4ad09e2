/*
 * A Runnable snapshot of a web view's history state, to be posted and run later.
 */
package app.library.base.web;

import com.lb.library.web.SimpleWebView;

/** Hands a web view's back/forward state to its stack listener, if it still has one. */
public class StackStateTask implements Runnable {
    public final SimpleWebView webView;
    public final boolean canGoBack;
    public final boolean canGoForward;

    public StackStateTask(SimpleWebView webView, boolean canGoBack, boolean canGoForward) {
        this.webView = webView;
        this.canGoBack = canGoBack;
        this.canGoForward = canGoForward;
    }

    @Override
    public void run() {
        // The listener is read when the task runs, not when it is built. A listener removed in
        // between is skipped, and a replacement gets the snapshot.
        StackChangedListener listener = webView.stackChangedListener;
        if (listener != null) {
            listener.onStackChanged(canGoBack, canGoForward);
        }
    }
}
