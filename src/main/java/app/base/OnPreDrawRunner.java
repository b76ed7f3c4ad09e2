/*
 * Runs an action once, just before the view's next draw, removing itself from the observer first.
 */
package app.base;

import android.view.View;
import android.view.ViewTreeObserver;

public class OnPreDrawRunner implements ViewTreeObserver.OnPreDrawListener {
    public final Runnable action;
    public final View view;

    public OnPreDrawRunner(View view, Runnable runnable) {
        this.view = view;
        action = runnable;
    }

    @Override
    public boolean onPreDraw() {
        ViewTreeObserver observer = view.getViewTreeObserver();
        // A dead observer throws on removal, so removal is skipped then.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        action.run();
        // Returning false cancels the current draw pass.
        return false;
    }
}
