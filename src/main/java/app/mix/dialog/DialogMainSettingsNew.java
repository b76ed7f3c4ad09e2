/*
 * Shows a top-anchored sheet of shortcut tiles with no billing state. Each tap dismisses the
 * sheet, then opens the purchase screen, auto mix, settings, the gift screen or the sampler store.
 * onCreateView attaches this fragment as click listener to the views found in the inflated layout
 * and gives each tile a gradient background. Only listeners on its own views are set, so no
 * teardown is needed.
 */
package app.mix.dialog;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.appwall.display.GiftActivity;
import com.prisario.mix.activity.ActivitySamplerStore;
import com.prisario.mix.activity.ActivitySubscriptionPurchase;
import com.prisario.mix.activity.SettingActivity;
import com.prisario.music.view.square.CornerFrameLayout;

import java.util.Arrays;

import app.util.AppUtils;
import appwall.AppWallManager;
import ui.base.BaseDialogFragment;
import app.config.DefaultNames;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.record.MicRecorder;
import app.privacy.AndroidUtils;
import app.base.ResUtils;
import app.base.ToastUtils;
import music.mixer.audio.effect.dj.mixer.R;

/**
 * Simpler main sheet. DefaultNames.enabled picks the layout and decides whether the hot-app
 * and purchase views are wired; with it off, those ids get no listener.
 */
public class DialogMainSettingsNew extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView and later used by applyBackground.
     */
    public CornerFrameLayout cornerLayout;

    @Override
    public void applyBackground(View dialog) {
        cornerLayout.setBackground(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.dialog_main_bg));
    }

    @Override
    public int getGravity() {
        return Gravity.TOP;
    }

    @Override
    public int getWindowAnimation() {
        return R.style.DialogTopAnim;
    }

    @Override
    public Drawable createBackground() {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.dialog_main_bg);
    }

    @Override
    public int getLayoutWidth(Configuration newConfig) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getLayoutHeight(Configuration newConfig) {
        // Sixty percent of screen height, clamped to 236–360dp. At 2 px per dp the limits are 472
        // and 720 px: a 1080 px screen gives 648, kept as is, and a 1400 px screen gives 840, cut
        // to 720.
        int height = (int) (ResUtils.getScreenHeight(activity) * 0.6f);
        return androidx.core.math.MathUtils.clamp(height, AndroidUtils.dpToPx(activity, 236), AndroidUtils.dpToPx(activity, 360));
    }

    @Override
    public float getDimAmount() {
        return .6f;
    }

    @Override
    public void onClick(View view) {
        // Dismissal happens for every id before the switch, so ds_cancel, which has no case,
        // simply closes the sheet; the recording check below also returns after the sheet has
        // closed.
        dismissAllowingStateLoss();
        int id = view.getId();
        // Switching on R.id values requires them to be compile-time constants, as they are in an
        // application module.
        switch (id) {
            case R.id.ds_purchase:
                activity.startActivity(new Intent(activity, ActivitySubscriptionPurchase.class).putExtra("requestLandscape", true));
                break;
            case R.id.ds_auto_mix:
                // Auto mix is not started directly but through an AutoMixResumeTask handed to
                // AppUtils.showInterstitialAd.
                AppUtils.showInterstitialAd(activity, new AutoMixResumeTask(this));
                break;
            case R.id.ds_setting:
                activity.startActivity(new Intent(activity, SettingActivity.class).putExtra("requestLandscape", true));
                break;
            case R.id.ds_hot_app:
                GiftActivity.start(activity, 0);
                break;
            case R.id.ds_sampler_store:
                // The cast assumes the engine is a MicRecorder. While it is recording, the store
                // is refused with a toast; otherwise all playback is paused before the store
                // opens.
                if (((MicRecorder) AudioEngine.getInstance().getEngine()).recording) {
                    ToastUtils.showToast(activity, R.string.record_stop_tip);
                    return;
                }
                AudioEngine.getInstance().pauseAll(true);
                ActivitySamplerStore.open(activity, -1);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(DefaultNames.enabled ? R.layout.dialog_main_settings_new : R.layout.dialog_main_settings_new_charge, container, false);
        cornerLayout = view.findViewById(R.id.corner_frame_layout);
        float[] floats = new float[8];
        // Only entries 4 to 7 of the eight radius values get 30dp; entries 0 to 3 stay 0.
        Arrays.fill(floats, 4, 8, AndroidUtils.dpToPx(activity, 30));
        cornerLayout.setRadiusArray(floats);

        // The tiles are looked up under ds_left_layout, so both layouts must nest them there.
        View leftLayout = view.findViewById(R.id.ds_left_layout);
        if (DefaultNames.enabled) {
            View hotAppView = leftLayout.findViewById(R.id.ds_hot_app);
            hotAppView.setOnClickListener(this);
            hotAppView.setBackground(createGradientDrawable(0xFF019CF8, 0xFF0067DF, AndroidUtils.dpToPx(activity, 10)));
        }
        View autoMix = leftLayout.findViewById(R.id.ds_auto_mix);
        autoMix.setOnClickListener(this);
        autoMix.setBackground(createGradientDrawable(0xFF00C17F, 0xFF0093B1, AndroidUtils.dpToPx(activity, 10)));
        View samplerStore = leftLayout.findViewById(R.id.ds_sampler_store);
        samplerStore.setOnClickListener(this);
        samplerStore.setBackground(createGradientDrawable(0xFFD923EE, 0xFF861BFF, AndroidUtils.dpToPx(activity, 10)));
        View setting = leftLayout.findViewById(R.id.ds_setting);
        setting.setOnClickListener(this);
        setting.setBackground(createGradientDrawable(0xFFFF9600, 0xFFF85535, AndroidUtils.dpToPx(activity, 10)));

        // The pro panel background is set in both layouts; its purchase button and price views are
        // only looked up when DefaultNames.enabled is on, so only then must they exist.
        View proLayout = view.findViewById(R.id.ds_pro_layout);
        proLayout.setBackground(createGradientDrawable(0xFF268CFF, 0xFFBF09FF, AndroidUtils.dpToPx(activity, 10)));
        if (DefaultNames.enabled) {
            View purchaseButton = proLayout.findViewById(R.id.ds_purchase);
            purchaseButton.setOnClickListener(this);
            int purchaseCorner = AndroidUtils.dpToPx(activity, 64);
            GradientDrawable purchaseDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{0xFFFFC600, 0xFFFF793E});
            purchaseDrawable.setCornerRadius(purchaseCorner);
            purchaseButton.setBackground(AndroidUtils.createRippleForDrawable(purchaseDrawable, 0x33FFFFFF));
            // The price row gets a background built from 100dp and 1dp sizes with white and
            // transparent colors, and the price view gets a 100dp round-rect fill.
            proLayout.findViewById(R.id.ds_price_layout).setBackground(AndroidUtils.createStrokedBackground(AndroidUtils.dpToPx(activity, 100)
                    , AndroidUtils.dpToPx(activity, 1), Color.WHITE, Color.TRANSPARENT));
            proLayout.findViewById(R.id.ds_price).setBackground(AndroidUtils.createRoundRectDrawable(AndroidUtils.dpToPx(activity, 100), 0xFF009CFF));
        }
        view.findViewById(R.id.ds_cancel).setOnClickListener(this);
        return view;
    }


    /**
     * Builds a diagonal top-left to bottom-right gradient rounded by cornerSize, then wraps it in
     * a ripple of white at alpha 0x33, about 20 percent.
     */
    public final Drawable createGradientDrawable(int startColor, int endColor, int cornerSize) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
        drawable.setCornerRadius(cornerSize);
        return AndroidUtils.createRippleForDrawable(drawable, 0x33FFFFFF);
    }


}
