/*
 * Stateless shared touch listener that returns true for every event, marking it consumed so the
 * view's own onTouchEvent never runs.
 */
package app.audio.library;

import android.view.MotionEvent;
import android.view.View;

public final class EmptyTouchListener implements View.OnTouchListener {
    public static final EmptyTouchListener instance = new EmptyTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
