/*
 * Touch listener for the area around a sheet: any touch event dismisses the dialog if it is
 * cancelable, resumed and not a FadeRenderDialog, and every touch is consumed.
 */
package app.ui.sheet;

import android.view.MotionEvent;
import android.view.View;

import app.ringtone.dialog.FadeRenderDialog;

public final class OutsideTouchListener implements View.OnTouchListener {
    public final SheetDialog dialog;

    public OutsideTouchListener(SheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.dialog.isCancelable() && this.dialog.isResumed() && !((Object) this.dialog instanceof FadeRenderDialog)) {
            this.dialog.dismissAllowingStateLoss();
        }
        return true;
    }
}
