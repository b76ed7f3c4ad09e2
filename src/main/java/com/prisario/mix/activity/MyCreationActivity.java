/*
 * Screen that routes to the user's saved creations. Taps on the three list rows go through the
 * click-rate gate. Mixer output and beat tracks both open ActivityMyRecording, told apart only by
 * the "folderName" extra ("Output" or "Beat"). Ringtones go to AudioOutputActivity instead.
 */
package com.prisario.mix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.config.DefaultNames;
import app.privacy.AndroidUtils;
import com.prisario.mix.base.BaseActivity;
import com.prisario.ringtone.activity.AudioOutputActivity;
import com.lb.library.AndroidUtil;

import music.mixer.audio.effect.dj.mixer.R;

public class MyCreationActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return music.mixer.audio.effect.dj.mixer.R.layout.activity_my_creation;
    }

    @Override
    public void onClick(View v) {
        // Every case breaks whether or not the click is allowed, so a blocked click does nothing
        // and never falls through to the next row.
        switch (v.getId()) {
            case R.id.item_dj_mixer:
                if (AndroidUtils.isClickAllowed()) {
                    startActivity(new Intent(MyCreationActivity.this, ActivityMyRecording.class).putExtra("folderName", "Output"));
                    break;
                }
                break;
            case R.id.item_ringtone:
                if (AndroidUtils.isClickAllowed()) {
                    AndroidUtil.start(this, AudioOutputActivity.class);
                    break;
                }
                break;
            case R.id.item_beat_music:
                if (AndroidUtils.isClickAllowed()) {
                    startActivity(new Intent(MyCreationActivity.this, ActivityMyRecording.class).putExtra("folderName", "Beat"));
                    break;
                }
                break;
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back_my_creation);
        toolbar.setTitle(R.string.my_creation);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The settings menu is added to the toolbar only when DefaultNames.enabled is set.
        if (DefaultNames.enabled) {
            toolbar.inflateMenu(R.menu.menu_activity_setting);
        }
        // All three rows share this activity as listener; onClick tells them apart by view id.
        view.findViewById(R.id.item_dj_mixer).setOnClickListener(this);
        view.findViewById(R.id.item_ringtone).setOnClickListener(this);
        view.findViewById(R.id.item_beat_music).setOnClickListener(this);
    }
}
