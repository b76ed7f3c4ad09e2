/*
 * Turns touches into hold callbacks. On down it marks the view pressed, calls onHold with true and
 * remembers the answer. On up or cancel it clears the pressed state and calls onHold with false
 * only if that press was accepted.
 */
package d.e.j.k.loop;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class HoldTouchListener implements View.OnTouchListener {
    public boolean held;
    public final HoldListener holdListener;

    public HoldTouchListener(HoldListener holdListener, LoopHelper loopHelper) {
        this.holdListener = holdListener;
    }

    @Override
    @SuppressLint(value = {"ClickableViewAccessibility"})
    public boolean onTouch(View v, MotionEvent event) {
        if (this.holdListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.setPressed(true);
                    this.held = this.holdListener.onHold(v, true);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    v.setPressed(false);
                    if (!this.held) break;
                    this.holdListener.onHold(v, false);
                    break;
                }
            }
        }
        // Every event is consumed, even with no listener, so the view's own touch handling never
        // receives it.
        return true;
    }
}
