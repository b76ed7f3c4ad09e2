package app.mix.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.mix.activity.ActivitySamplerStore;
import com.prisario.mix.activity.SettingActivity;
import com.prisario.music.view.square.CornerFrameLayout;

import java.util.Arrays;

import app.util.AppUtils;
import appwall.AppWallManager;
import app.core.mixer.base.BaseDialogFragment;
import app.core.mixer.config.DefaultNames;
import app.core.mixer.engine.AudioEngine;
import app.core.mixer.engine.player.RecordingPlayer;
import app.privacy.AndroidUtils;
import app.lib.util.ResUtils;
import app.lib.util.ToastUtils;
import music.mixer.audio.effect.dj.mixer.R;

/**
 * Simpler main sheet. DefaultNames.featureEnabled picks the layout and decides whether the hot-app
 * and purchase views are wired; with it off, those ids get no listener.
 */
public class DialogMainSettingsNew extends BaseDialogFragment implements View.OnClickListener {

    public CornerFrameLayout cornerLayout;

    @Override
    public void applyDialogBackground(View dialog) {
        cornerLayout.setBackground(c.b.d.a.a_2.b(activity, R.drawable.dialog_main_bg));
    }

    @Override
    public int getGravity() {
        return Gravity.TOP;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.DialogTopAnim;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return c.b.d.a.a_2.b(activity, R.drawable.dialog_main_bg);
    }

    @Override
    public int getWidth(Configuration newConfig) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight(Configuration newConfig) {
        int height = (int) (ResUtils.getScreenHeight(activity) * 0.6f);
        // Takes 60% of screen height clamped to 236–360 dp. For example, a 1000 px screen at
        // density 2 gives 600, which falls within 472–720.
        return c.j.a_2.m(height, AndroidUtils.dpToPx(activity, 236), AndroidUtils.dpToPx(activity, 360));
    }

    @Override
    public float getDimAmount() {
        return .6f;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first for every id, cancel included, so each case only performs
        // its action.
        dismissAllowingStateLoss();
        int id = view.getId();
        switch (id) {
            case R.id.ds_purchase:
                DefaultNames.startPurchase(activity);
                break;
            case R.id.ds_auto_mix:
                AppUtils.showInterstitialAd(activity, new OpenAutoMixNewAction(this));
                break;
            case R.id.ds_setting:
                SettingActivity.open(activity, true);
                break;
            case R.id.ds_hot_app:
                AppWallManager.getInstance().openInterstitialAppWall(activity);
                break;
            case R.id.ds_sampler_store:
                // The sampler store is blocked while recording; the toast shows after the dialog
                // is already gone.
                if (((RecordingPlayer) AudioEngine.getInstance().getPlayer()).recording) {
                    ToastUtils.showToast(activity, R.string.record_stop_tip);
                    return;
                }
                AudioEngine.getInstance().setSamplerMode(true);
                ActivitySamplerStore.open(activity, -1);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(DefaultNames.featureEnabled ? R.layout.dialog_main_settings_new : R.layout.dialog_main_settings_new_charge, container, false);
        cornerLayout = view.findViewById(R.id.corner_frame_layout);
        float[] floats = new float[8];
        // Pairs 2 and 3 (BR and BL) get a 30 dp radius, so only the bottom corners are rounded.
        Arrays.fill(floats, 4, 8, AndroidUtils.dpToPx(activity, 30));
        cornerLayout.setRadiusArray(floats);

        View leftLayout = view.findViewById(R.id.ds_left_layout);
        if (DefaultNames.featureEnabled) {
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

        View proLayout = view.findViewById(R.id.ds_pro_layout);
        proLayout.setBackground(createGradientDrawable(0xFF268CFF, 0xFFBF09FF, AndroidUtils.dpToPx(activity, 10)));
        if (DefaultNames.featureEnabled) {
            View purchaseButton = proLayout.findViewById(R.id.ds_purchase);
            purchaseButton.setOnClickListener(this);
            int purchaseCorner = AndroidUtils.dpToPx(activity, 64);
            GradientDrawable purchaseDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{0xFFFFC600, 0xFFFF793E});
            purchaseDrawable.setCornerRadius(purchaseCorner);
            purchaseButton.setBackground(AndroidUtils.createRippleForDrawable(purchaseDrawable, 0x33FFFFFF));
            proLayout.findViewById(R.id.ds_price_layout).setBackground(AndroidUtils.createStrokeDrawable(AndroidUtils.dpToPx(activity, 100)
                    , AndroidUtils.dpToPx(activity, 1), Color.WHITE, Color.TRANSPARENT));
            proLayout.findViewById(R.id.ds_price).setBackground(AndroidUtils.createRoundRectDrawable(AndroidUtils.dpToPx(activity, 100), 0xFF009CFF));
        }
        view.findViewById(R.id.ds_cancel).setOnClickListener(this);
        return view;
    }


    public final Drawable createGradientDrawable(int startColor, int endColor, int cornerSize) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
        drawable.setCornerRadius(cornerSize);
        return AndroidUtils.createRippleForDrawable(drawable, 0x33FFFFFF);
    }


}
