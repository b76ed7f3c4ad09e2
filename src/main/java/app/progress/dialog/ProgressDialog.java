/*
 * Builds a centered progress dialog on top of BaseDialog: a vertical layout holding an animated
 * progress view and an optional message, all sized and colored from a ProgressDialogParams.
 * createDefault supplies a non-cancelable setup on a translucent black rounded background.
 * createContentView turns the params into views, filling in a SweepRingDrawable when no progress
 * drawable was set. showDialog first looks for a dialog in BaseDialog.instances under the params'
 * key and creates a new one only if none is found.
 */
package app.progress.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lb.library.progress.CommenProgressView;

import app.privacy.AndroidUtils;
import app.ui.dialog.BaseDialog;

public class ProgressDialog extends BaseDialog {


    public ProgressDialogParams progressParams;

    public ProgressDialog(@NonNull Context context, ProgressDialogParams params) {
        super(context, params);
    }

    @Override
    public View createContentView(Context context, Params dialogParams) {
        // The cast requires that the params given here are a ProgressDialogParams.
        this.progressParams = (ProgressDialogParams) dialogParams;
        // A non-modal dialog sets FLAG_NOT_TOUCH_MODAL, so touches outside its window reach the
        // windows behind it.
        if (!this.progressParams.modal) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        LinearLayout mainView = new LinearLayout(context);
        mainView.setOrientation(LinearLayout.VERTICAL);
        mainView.setPadding(this.progressParams.paddingLeft, this.progressParams.paddingTop, this.progressParams.paddingRight, this.progressParams.paddingBottom);
        mainView.setGravity(Gravity.CENTER_HORIZONTAL);

        CommenProgressView progressView = new CommenProgressView(context, null);
        progressView.setAnimationDuration(this.progressParams.animationDuration);
        progressView.setAnimationInterpolator(this.progressParams.animationInterpolator);
        progressView.setAnimationRepeatMode(this.progressParams.animationRepeatMode);


        // The generated drawable is written back into the params. A later dialog built from the
        // same params reuses it, and later changes to progressColor are then ignored.
        if (this.progressParams.progressDrawable == null) {
            // The ring stroke is 4dp. With the default 48dp size, the ring sits inside a 48dp
            // square, inset by half its stroke.
            SweepRingDrawable drawable = new SweepRingDrawable(AndroidUtils.dpToPx(context, 4));
            drawable.color = this.progressParams.progressColor;
            this.progressParams.progressDrawable = drawable;
        }
        progressView.setProgressDrawable(this.progressParams.progressDrawable);

        // The progress view is a square with params.size on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.progressParams.size, this.progressParams.size);
        mainView.addView(progressView, params);

        if (this.progressParams.message != null) {
            TextView messageView = new TextView(context);
            // messageTextSize is already in pixels (createDefault converts 16sp), hence
            // COMPLEX_UNIT_PX.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.progressParams.messageTextSize);
            messageView.setText(this.progressParams.message);
            messageView.setTextColor(this.progressParams.messageColor);
            messageView.setGravity(Gravity.CENTER_HORIZONTAL);
            messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = this.progressParams.messageTopMargin;
            mainView.addView(messageView, params);
        }

        return mainView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public static void showDialog(Activity activity, ProgressDialogParams params) {
        // A finishing activity gets no dialog.
        if (activity.isFinishing()) {
            return;
        }
        // Reuse a dialog already registered under the same key
        BaseDialog dialog = BaseDialog.instances.get(params.getKey(activity));
        // A new ProgressDialog is created only when no instance is registered under this key; a
        // found dialog is shown as it is.
        if (dialog == null) {
            dialog = new ProgressDialog(activity, params);
        }
        dialog.show();
    }

    public static class ProgressDialogParams extends Params {
        public Drawable progressDrawable;
        public int size;
        public float messageTextSize;
        public String message;
        public int messageColor;
        public int messageTopMargin;
        public int animationDuration;
        public Interpolator animationInterpolator;
        public int animationRepeatMode;
        public int progressColor;

        public boolean modal;

        public static ProgressDialogParams createDefault(Context context) {
            ProgressDialogParams params = new ProgressDialogParams();

            // Sizes are converted from dp or sp for the given context. For example, at density
            // 2.0, size becomes 96px and width 336px.
            params.size = AndroidUtils.dpToPx(context, 48);
            params.width = AndroidUtils.dpToPx(context, 168);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // An 8dp corner radius on a translucent black fill.
            params.background = AndroidUtils.createRoundRectDrawable(AndroidUtils.dpToPx(context, 8), 0x40000000);
            params.modal = true;
            params.messageTextSize = AndroidUtils.spToPx(context, 16);

            params.dimAmount = 0.35f;

            final int paddingH = AndroidUtils.dpToPx(context, 16);
            final int paddingV = AndroidUtils.dpToPx(context, 24);
            params.paddingLeft = paddingH;
            params.paddingRight = paddingH;
            params.paddingTop = paddingV;
            params.paddingBottom = AndroidUtils.dpToPx(context, 16);

            params.messageTopMargin = AndroidUtils.dpToPx(context, 16);
            // White text with alpha 0xCC.
            params.messageColor = 0xCCFFFFFF;

            // An 800ms linear animation that starts over on each repeat.
            params.animationDuration = 800;
            params.animationInterpolator = new LinearInterpolator();
            params.animationRepeatMode = ObjectAnimator.RESTART;

            params.progressColor = 0xFFFFFFFF;

            // Both flags are false, so the default dialog is neither cancelable nor canceled by an
            // outside touch.
            params.cancelable = false;
            params.canceledOnTouchOutside = false;
            return params;
        }

        @Override
        public int hashCode() {
            // Extends the base hash with message, top margin, size and text size in a
            // 31-multiplier chain. Colors, padding, modal and the drawable are not added here.
            int result = super.hashCode();
            result = (31 * result) + (message == null ? 0 : message.hashCode());
            result = (31 * result) + messageTopMargin;
            result = (31 * result) + size;
            result = (31 * result) + Float.floatToIntBits(messageTextSize);
            return result;
        }
    }
}
