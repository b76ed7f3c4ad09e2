/*
 * Dialog with two states. In loading mode it shows a progress layout and can't be closed by back
 * or an outside touch; otherwise it shows an error layout with cancel and retry buttons.
 * newInstance puts the flag in the arguments and the retry listener in PendingFlags.cache, and
 * onCreateView takes the listener back, so the retry button reaches a listener only when the
 * dialog comes from newInstance.
 */
package app.mix.dialog;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.PendingFlags;
import app.privacy.AndroidUtils;
import ui.base.BaseDialogFragment;

import music.mixer.audio.effect.dj.mixer.R;

public class AdLoadingDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Taken from the static cache in onCreateView; null when none was cached.
     */
    public RetryListener retryListener;
    /**
     * Defaults to true when no arguments are set; read by isCanceledOnTouchOutside and onStart.
     */
    public boolean loading;

    public AdLoadingDialog() {
    }

    @Override
    public Drawable createBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // 16dp corner radius converted to pixels for the host activity.
        gradientDrawable.setCornerRadius(AndroidUtils.dpToPx(activity, 16.0f));
        gradientDrawable.setColor(0xFF2D2F38);
        return gradientDrawable;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return !loading;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons dismiss. Retry dismisses before calling the listener, so the dialog is
        // already closing when the retry starts.
        if (id == R.id.cancel) {
            dismissAllowingStateLoss();
        } else if (id == R.id.retry) {
            dismissAllowingStateLoss();
            if (retryListener != null) {
                retryListener.onRetry();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle arguments = getArguments();
        loading = true;
        if (arguments != null) {
            loading = arguments.getBoolean("loading", true);
        }
        // Paired with the put in newInstance under the same key.
        retryListener = (RetryListener) PendingFlags.takeCached("OnRewardRetryListener", true);
        View inflate = layoutInflater.inflate(R.layout.dialog_ad_loading, viewGroup, false);
        View loadingLayout = inflate.findViewById(R.id.layout_1);
        View errorLayout = inflate.findViewById(R.id.layout_2);
        if (loading) {
            loadingLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            // Buttons are wired only in error mode; the loading layout has no click handlers.
            errorLayout.findViewById(R.id.cancel).setOnClickListener(this);
            errorLayout.findViewById(R.id.retry).setOnClickListener(this);
        }
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back is blocked while loading, matching isCanceledOnTouchOutside.
        setCancelable(!loading);
    }

    public static AdLoadingDialog newInstance(boolean loading, RetryListener retryListener) {
        AdLoadingDialog adLoadingDialog = new AdLoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("loading", loading);
        adLoadingDialog.setArguments(bundle);
        // The listener isn't put in the Bundle; it goes through the static cache under this key.
        PendingFlags.cache.put("OnRewardRetryListener", retryListener);
        return adLoadingDialog;
    }

    public interface RetryListener {
        void onRetry();
    }
}
