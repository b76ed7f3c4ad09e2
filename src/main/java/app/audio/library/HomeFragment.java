/*
 * Home screen with a toolbar and six feature cards, all sent to one click handler. Each action
 * first passes AndroidUtils.isClickAllowed. The DJ mixer and my-creation cards, plus the settings
 * menu, open their activities directly. Four cards go through AppUtils.showInterstitialAd with a
 * starter object that holds this fragment. The subscription menu shows a dialog or the purchase
 * screen, depending on DefaultNames.enabled.
 */
package app.audio.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.activity.ActivitySubscriptionPurchase;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.activity.MyCreationActivity;
import com.prisario.mix.activity.SettingActivity;
import com.lb.library.AndroidUtil;

import app.base.ResUtils;
import app.config.DefaultNames;
import app.privacy.AndroidUtils;
import ui.base.BaseTabFragment;
import app.util.AppUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class HomeFragment extends BaseTabFragment implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Sizes the status bar spacer so the toolbar sits below the system bar.
        ResUtils.adjustStatusBarSpace(view.findViewById(R.id.status_bar_space));
        ((Toolbar) view.findViewById(R.id.toolbar)).setTitle(R.string.app_name);
        // This fragment is the single listener for both menu items and all six cards.
        view.findViewById(R.id.menu_subs).setOnClickListener(this);
        view.findViewById(R.id.menu_settings).setOnClickListener(this);

        view.findViewById(R.id.card_dj_mixer).setOnClickListener(this);
        view.findViewById(R.id.card_beat_music).setOnClickListener(this);
        view.findViewById(R.id.card_ringtone_cutter).setOnClickListener(this);
        view.findViewById(R.id.card_audio_mixer).setOnClickListener(this);
        view.findViewById(R.id.card_audio_merge).setOnClickListener(this);
        view.findViewById(R.id.card_my_creation).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // This check stands apart from the chain below, so a settings click is handled here and
        // then matches none of the later branches.
        if (id == R.id.menu_settings) {
            if (AndroidUtils.isClickAllowed()) {
                this.activity.startActivity(new Intent(this.activity, SettingActivity.class));
            }
        }
        if (id == R.id.menu_subs) {
            if (AndroidUtils.isClickAllowed()) {
                // With DefaultNames.enabled false the subscribe dialog is shown; with it true the
                // purchase activity opens.
                if (!DefaultNames.enabled) {
                    DefaultNames.showSubscribeDialog(this.activity);
                } else {
                    this.activity.startActivity(new Intent(this.activity, ActivitySubscriptionPurchase.class));
                }
            }
        } else if (id == R.id.card_dj_mixer) {
            if (AndroidUtils.isClickAllowed()) {
                AndroidUtil.start(this.activity, MainActivity.class);
            }
        } else if (id == R.id.card_beat_music) {
            if (AndroidUtils.isClickAllowed()) {
                // The four tool cards pass the launch to a starter object given along with the
                // interstitial ad call, rather than starting an activity here.
                AppUtils.showInterstitialAd(this.activity, new BeatMusicStarter(this));
            }
        } else if (id == R.id.card_ringtone_cutter) {
            if (AndroidUtils.isClickAllowed()) {
                AppUtils.showInterstitialAd(this.activity, new AudioSelectOneStarter(this));
            }
        } else if (id == R.id.card_audio_mixer) {
            if (AndroidUtils.isClickAllowed()) {
                AppUtils.showInterstitialAd(this.activity, new AudioSelectThreeStarter(this));
            }
        } else if (id == R.id.card_audio_merge) {
            if (AndroidUtils.isClickAllowed()) {
                AppUtils.showInterstitialAd(this.activity, new AudioSelectTwoStarter(this));
            }
        } else if (id == R.id.card_my_creation) {
            if (AndroidUtils.isClickAllowed()) {
                // Opens the creations screen directly, with no ad call.
                AndroidUtil.start(this.activity, MyCreationActivity.class);
            }
        }
    }
}
