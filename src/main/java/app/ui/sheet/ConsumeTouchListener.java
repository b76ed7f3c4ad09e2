/*
 * Shared stateless touch listener that reports every touch as handled, so the view it is set on
 * consumes all touch events.
 */
package app.ui.sheet;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    public static final ConsumeTouchListener INSTANCE = new ConsumeTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int flag = SheetDialog.DEFAULT_FLAG;
        return true;
    }
}
