/*
 * Returns true from every touch callback, so a view using it consumes all touch events; one shared
 * stateless instance serves every such view.
 */
package app.ui.sidepanel;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    public static final ConsumeTouchListener instance;

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        return true;
    }

    static {
        instance = new ConsumeTouchListener();
    }
}
