/*
 * Bottom sheet for a sampler group with a charge button and a video button. Either button closes
 * the sheet and then opens the charge page or shows a rewarded ad. The sheet sizes itself from the
 * screen width and cancels cover image loads when its view goes. In landscape on a DJ music
 * activity, it hides the system bars instead of applying the usual window padding.
 */
package app.mix.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.prisario.mix.activity.ActivitySamplerStore;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.samples.SamplerGroup;

import app.config.DefaultNames;
import app.listener.SamplerLoadListener;
import app.util.AppUtils;
import app.ui.sheet.SheetDialog;
import app.privacy.AndroidUtils;
import app.base.ResUtils;
import music.mixer.audio.effect.dj.mixer.R;

public class SamplerDetailDialog extends SheetDialog<BaseActivity> implements View.OnClickListener {

    public SamplerGroup samplerGroup;
    public ImageView coverView;

    @Override
    public float getDimAmount() {
        return 0.8f;
    }

    @Override
    public int getSheetHeight(Configuration configuration) {
        // The result is 78% of the screen width, clamped between the dp bounds converted to
        // pixels. For example, with bounds of 840 and 1080 px, a 1080 px screen gives 842, and a
        // 720 px screen gives 561, which is raised to 840.
        int minWidth = AndroidUtils.dpToPx(activity, 280.0f);
        int maxWidth = AndroidUtils.dpToPx(activity, 360.0f);
        return androidx.core.math.MathUtils.clamp((int) (ResUtils.getScreenWidth(activity) * 0.78f), minWidth, maxWidth);
    }

    @Override
    public Drawable createBackground() {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.drg_bg);
    }

    @Override
    public void onClick(View v) {
        // The sheet closes before either action, and any other view only closes it.
        dismissAllowingStateLoss();
        if (v.getId() == R.id.drg_charge) {
            DefaultNames.openChargePage(activity);
        } else if (v.getId() == R.id.drg_video) {
            // Assumes the host is an ActivitySamplerStore. The listener gets the store and the
            // group to use once the ad finishes.
            ActivitySamplerStore store = (ActivitySamplerStore) activity;
            store.samplerHelper.showRewardAd(new SamplerLoadListener(store, samplerGroup));
        }
    }

    @Override
    public void onDestroyView() {
        // stop any pending image load into the cover view
        if (!AppUtils.isActivityDestroyed(activity)) {
            // Glide.with rejects a destroyed activity, hence the check before clearing.
            com.bumptech.glide.Glide.with(activity).clear(coverView);
        }
        super.onDestroyView();
    }

    @Override
    public void applyWindowPadding(Dialog dialog, Window win) {
        // Landscape in a DJ music activity goes immersive: the navigation and status bars are
        // hidden and reappear only briefly on a swipe.
        if (activity instanceof BaseDJMusicActivity && ((BaseDJMusicActivity) activity).isLandscape()) {
            View decorView = win.getDecorView();
            AppUtils.addSystemUiFlags(decorView, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            // Otherwise the sheet's default padding applies.
            super.applyWindowPadding(dialog, win);
        }
    }
}
