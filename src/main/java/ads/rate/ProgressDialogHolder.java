/*
 * Non-cancelable dialog built from a given layout, optionally stretched to fill the window with no
 * dimming behind it. A static current slot holds one shared instance that dismissCurrent closes
 * and clears. Each instance registers itself as its own dismiss listener, so closing it also runs
 * dismissCurrent.
 */
package ads.rate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import app.base.Logger;

import music.mixer.audio.effect.dj.mixer.R;

public class ProgressDialogHolder extends Dialog implements DialogInterface.OnDismissListener {

    public static ProgressDialogHolder current;

    /**
     * Any exception from dismiss is logged and swallowed, and current is set to null either way.
     */
    public static void dismissCurrent() {
        try {
            if (null != current) {
                current.dismiss();
            }
        } catch (Exception e) {
            Logger.logException("CustomProgressDialog", e);
        }
        current = null;
    }

    public ProgressDialogHolder(Context context, int layoutRes, boolean isFullScreen) {
        super(context, R.style.adv_custom_dialog);
        setContentView(layoutRes);
        // MATCH_PARENT in both directions with dimAmount 0 covers the screen without darkening
        // what lies behind.
        if (isFullScreen) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0f;
            getWindow().setAttributes(lp);
        }
        // Back press and outside taps cannot close it, so only a dismiss call from code does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing any instance also dismisses and clears whatever is held in current.
        dismissCurrent();
    }
}
