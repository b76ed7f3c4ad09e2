/*
 * Shows the two auto-mix timing settings, transfer duration and end time, as rows whose summaries
 * are read from RecordPreferences and formatted as seconds. Clicking a row opens an
 * AutoMixTimeDialog with that row's preference key in its arguments. A DurationChangedEvent with
 * that key makes onEvent reread only the matching summary.
 */
package com.prisario.mix.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.view.PreferenceItemView;

import app.base.ResUtils;
import app.language.LanguageHelper;
import app.mix.dialog.AutoMixTimeDialog;
import app.listener.AutoMixerSettingBackListener;
import app.misc.RecordPreferences;
import app.privacy.AndroidUtils;

import java.util.Locale;

import music.mixer.audio.effect.dj.mixer.R;

public class ActivityAutoMixerSetting extends BaseDJMusicActivity implements View.OnClickListener{
    @Override
    public void onEvent(Object event) {
        if (event instanceof AutoMixTimeDialog.DurationChangedEvent) {
            AutoMixTimeDialog.DurationChangedEvent ev=(AutoMixTimeDialog.DurationChangedEvent) event;
            if ("auto_mix_transfer_duration".equals(ev.key)) {
                updateTransferDurationSummary();
            }else if ("auto_mix_end_time".equals(ev.key)) {
                updateEndTimeSummary();
            }
        }
    }

    public void updateEndTimeSummary() {
        // The update is skipped while the row field is still null. If resolvePreferences returns
        // null, the 30000 default is shown.
        if (endTimeItem!=null) {
            int value=30000;
            SharedPreferences sp= RecordPreferences.getInstance().resolvePreferences();
            if (sp!=null) {
                value=sp.getInt("auto_mix_end_time",30000);
            }
            endTimeItem.setSummeryOn(formatDuration(ActivityAutoMixerSetting.this,value));
        }
    }

    public void updateTransferDurationSummary() {
        if (transferDurationItem!=null) {
            // Same pattern as the end time summary with a 10000 default, so a missing preferences
            // object shows 10.0 seconds.
            int defaultValue=10000;
            SharedPreferences sp=RecordPreferences.getInstance().resolvePreferences();
            if (sp!=null) {
                defaultValue=sp.getInt("auto_mix_transfer_duration",10000);
            }
            transferDurationItem.setSummeryOn(formatDuration(ActivityAutoMixerSetting.this,defaultValue));
        }
    }

    public static String formatDuration(Context context, int milliseconds) {
        // The locale decides the decimal separator: English when LanguageHelper.useEnglish is
        // true, otherwise the system locale.
        Locale locale = LanguageHelper.useEnglish()?LanguageHelper.englishLocale:LanguageHelper.systemLocale;
        float seconds = milliseconds / 1000.0F;
        // Milliseconds become seconds with one decimal. 10000 gives 10.0, and 1250 gives 1.25,
        // which %.1f rounds half up to 1.3 (1,3 in a comma locale). The localized seconds word
        // follows after a space.
        String secondsStr = String.format(locale, "%.1f", seconds);
        return new StringBuilder().append(secondsStr).append(" ").append(context.getString(R.string.seconds)).toString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_auto_mixer_settings;
    }

    @Override
    public void initView(View contentView, Bundle bundle) {
        if (!landscape) {
            View placeholder=contentView.findViewById(R.id.status_bar_space);
            ResUtils.applyStatusBarSpace(placeholder);
        }
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.auto_mix);
        toolbar.setNavigationOnClickListener(new AutoMixerSettingBackListener(this));
        transferDurationItem = contentView.findViewById(R.id.preference_auto_mix_transfer_duration);
        // Each summary is filled right after its row is found, because the update methods do
        // nothing while the field is null.
        updateTransferDurationSummary();
        endTimeItem = contentView.findViewById(R.id.preference_auto_mix_end_time);
        updateEndTimeSummary();
        transferDurationItem.setOnClickListener(this);
        endTimeItem.setOnClickListener(this);
    }

    public PreferenceItemView transferDurationItem, endTimeItem;

    @Override
    public void onClick(View view) {
        // Clicks that AndroidUtils.isClickAllowed rejects are dropped before any dialog is made.
        if (!AndroidUtils.isClickAllowed()) {
            return;
        }
        // dialog stays null for any other view, so nothing opens. PREFERENCE_KEY carries the same
        // key string that onEvent later matches.
        AutoMixTimeDialog dialog=null;
        Bundle args=new Bundle();
        if (transferDurationItem==view) {
            dialog=new AutoMixTimeDialog();
            args.putString("PREFERENCE_KEY","auto_mix_transfer_duration");
        }else if (endTimeItem == view) {
            dialog=new AutoMixTimeDialog();
            args.putString("PREFERENCE_KEY","auto_mix_end_time");
        }
        if (dialog!=null) {
            dialog.setArguments(args);
            dialog.show(ActivityAutoMixerSetting.this.getSupportFragmentManager(),null);
        }
    }
}
