/*
 * Shared touch listener that consumes every touch event, so the view's own onTouchEvent, and with
 * it click handling, never runs.
 */
package app.listener;

import android.view.MotionEvent;
import android.view.View;

import com.prisario.mix.activity.ActivityAutoMixer;

public final class NoOpTouchListener implements View.OnTouchListener {
    public static final NoOpTouchListener instance = new NoOpTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean result;
        int i = ActivityAutoMixer.DEFAULT_VALUE;
        result = true;
        return result;
    }
}
