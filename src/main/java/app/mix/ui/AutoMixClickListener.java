/*
 * On a click that AndroidUtils.isClickAllowed() permits, passes the button's BaseActivity and an
 * AutoMixRunnable for it to AppUtils.showInterstitialAd, which is left to run the Runnable that
 * starts the auto mixer.
 */
package app.mix.ui;

import android.view.View;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.view.CustomFloatingActionButton;

import app.privacy.AndroidUtils;
import app.util.AppUtils;

public final class AutoMixClickListener implements View.OnClickListener {
    public final CustomFloatingActionButton button;

    public AutoMixClickListener(CustomFloatingActionButton button) {
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // The button's context must be a BaseActivity; the cast comes before the click check.
        BaseActivity context = (BaseActivity) button.getContext();
        if (AndroidUtils.isClickAllowed()) {
            AppUtils.showInterstitialAd(context, new AutoMixRunnable(context));
        }
    }
}
