/*
 * Base dialog fragment bound to a BActivity: onAttach stores the activity and orientation,
 * onCreate sets a style and makes the dialog cancelable, onActivityCreated styles the system bars,
 * onViewCreated puts createBackground on a target view, and onStart writes gravity, size, dim,
 * input mode and animation into the window. Subclasses shape the window through overridable hooks
 * such as isBottomAligned, getLayoutWidth and hasTranslucentNavigation, which this setup reads.
 * Dismissal is routed through dismissAllowingStateLoss, which waits for the activity to resume
 * when it is paused, and show calls are dropped once the fragment manager has saved its state.
 */
package app.ui.sheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.base.activity.BActivity;

import app.base.ResUtils;
import app.taskqueue.TaskQueue;
import app.ringtone.dialog.FadeRenderDialog;
import app.privacy.AndroidUtils;

import music.mixer.audio.effect.dj.mixer.R;

public abstract class AppDialog<T extends BActivity> extends DialogFragment {
    /**
     * Host activity, set in onAttach; getContext returns it, so it is null until the dialog is
     * attached.
     */
    public T activity;
    /**
     * Orientation last applied to the window; onConfigurationChanged compares against it so the
     * size is only reset when orientation actually flips.
     */
    public boolean landscape;

    public boolean hasTranslucentNavigation() {
        return false;
    }

    /**
     * Only acts when hasTranslucentNavigation is true, and is called from onActivityCreated once
     * the dialog window exists.
     */
    public void applyWindowPadding(Dialog dialog, Window window) {
        if (hasTranslucentNavigation()) {
            ResUtils.applySystemBarStyle(window, AndroidUtils.isColorTooLight(0), 0, isNavigationPadded(), AndroidUtils.isColorTooLight(0), 0);
        }
    }

    public void onOrientationChanged(boolean isLandscape) {
    }

    /**
     * False only for FadeRenderDialog instances; onStart hands this value to the dialog.
     */
    public boolean isCanceledOnTouchOutside() {
        return !(this instanceof FadeRenderDialog);
    }

    public boolean isBottomAligned() {
        return false;
    }

    public boolean isNavigationPadded() {
        return false;
    }

    public float getDimAmount() {
        return 0.35f;
    }

    /**
     * Default gravity and window animation both follow isBottomAligned, so a subclass switching
     * that one hook moves and animates the window together.
     */
    public int getGravity() {
        return isBottomAligned() ? 80 : 17;
    }

    public int getWindowAnimation() {
        return isBottomAligned() ? R.style.BottomDialogAnim : R.style.DialogAnim;
    }

    /**
     * Bottom-aligned dialogs get -1; others get ResUtils.getScaledWidth for the current
     * configuration with factor 0.9.
     */
    public int getLayoutWidth(Configuration configuration) {
        return isBottomAligned() ? -1 : ResUtils.getScaledWidth(this.activity, configuration, 0.9f);
    }

    public int getLayoutHeight(Configuration configuration) {
        return -2;
    }

    /**
     * -1 is a marker meaning no override: applyWindowParams leaves the window's soft input mode
     * untouched when it is returned.
     */
    public int getSoftInputMode() {
        return -1;
    }

    /**
     * Reads the activity's configuration, so the activity must already be attached; the horizontal
     * margin is always reset to 0.
     */
    public void applyWindowParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.gravity = getGravity();
        Configuration configuration = this.activity.getResources().getConfiguration();
        layoutParams.width = getLayoutWidth(configuration);
        layoutParams.height = getLayoutHeight(configuration);
        layoutParams.horizontalMargin = 0.0f;
        layoutParams.dimAmount = getDimAmount();
        int softInputMode = getSoftInputMode();
        if (softInputMode != -1) {
            layoutParams.softInputMode = softInputMode;
        }
        layoutParams.windowAnimations = getWindowAnimation();
    }

    @Override
    public void dismiss() {
        // Every dismiss path goes through the state-loss variant, so dismissing after the activity
        // saved its state does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Nothing happens if the dialog was never attached. While the activity is paused,
        // dismissal is deferred through runWhenResumed under a key built from the class name, with
        // true as its flag.
        if (this.activity != null) {
            if (this.activity.paused) {
                this.activity.runWhenResumed(new TaskQueue.Task("dismiss-" + getClass().getName()) {
                    @Override
                    public void run() {
                        AppDialog.this.performDismiss();
                    }
                }, true);
            } else {
                performDismiss();
            }
        }
    }

    /**
     * The actual dismissal; subclasses extend it, and SheetDialog's sheet callback calls it
     * directly, bypassing the pause check.
     */
    public void performDismiss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public Context getContext() {
        return this.activity;
    }

    public abstract Drawable createBackground();

    @Override
    public int getTheme() {
        // Picks the translucent navigation theme when hasTranslucentNavigation is true, otherwise
        // the fragment's own theme.
        return hasTranslucentNavigation() ? R.style.DialogTranslucentNavigationTheme : super.getTheme();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (T) activity;
        this.landscape = ResUtils.isLandscape(this.activity.getResources().getConfiguration());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style and theme depend on whether the device runs API level 22 or below.
        if (Build.VERSION.SDK_INT <= 22) {
            setStyle(0, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            setStyle(1, android.R.style.Theme_Holo_Light_Dialog);
        }
        setShowsDialog(true);
        setCancelable(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                applyWindowPadding(dialog, window);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    applyWindowParams(attributes);
                    window.setAttributes(attributes);
                    // A color of 0 has zero alpha, so the window itself draws nothing and the
                    // visible background comes from createBackground on the content view.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }
            }
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The background is applied before super.onViewCreated; subclasses choose which view
        // receives it through getBackgroundTarget.
        applyBackground(getBackgroundTarget(view));
        super.onViewCreated(view, bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only a real orientation change resizes the window: landscape is updated first, then
        // width and height are recomputed from the new configuration and onOrientationChanged is
        // called.
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (this.landscape != isLandscape) {
            this.landscape = isLandscape;
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    attributes.width = getLayoutWidth(configuration);
                    attributes.height = getLayoutHeight(configuration);
                    window.setAttributes(attributes);
                }
            }
            onOrientationChanged(isLandscape);
        }
    }

    public View getBackgroundTarget(View view) {
        return view;
    }

    public void applyBackground(View view) {
        view.setBackground(createBackground());
    }

    @Override
    public void show(FragmentManager fragmentManager, String str) {
        // Committing after the fragment manager saved its state would fail, so the call is skipped
        // silently instead.
        if (!fragmentManager.isStateSaved()) {
            super.show(fragmentManager, str);
        }
    }

    @Override
    public int show(FragmentTransaction fragmentTransaction, String str) {
        // Returns -1 and commits nothing while an already attached activity is paused.
        return (this.activity != null && this.activity.paused) ? -1 : super.show(fragmentTransaction, str);
    }

    @Override
    public void showNow(FragmentManager fragmentManager, String str) {
        // Same saved-state guard as show.
        if (!fragmentManager.isStateSaved()) {
            super.showNow(fragmentManager, str);
        }
    }
}
