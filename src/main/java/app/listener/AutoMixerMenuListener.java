/*
 * Toolbar menu handler for the auto mixer screen that opens its settings activity when the setting
 * item is chosen.
 */
package app.listener;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.activity.ActivityAutoMixer;
import com.prisario.mix.activity.ActivityAutoMixerSetting;

import java.util.Objects;

import music.mixer.audio.effect.dj.mixer.R;

public final class AutoMixerMenuListener implements Toolbar.OnMenuItemClickListener {
    public final ActivityAutoMixer activity;

    public AutoMixerMenuListener(ActivityAutoMixer activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ActivityAutoMixer host = this.activity;
        Objects.requireNonNull(host);
        int id = item.getItemId();
        if (id == R.id.menu_setting) {
            // The settings screen starts with the requestLandscape extra set to true; other item
            // ids start nothing, but every click still returns true as consumed.
            Intent intent = new Intent(host, ActivityAutoMixerSetting.class);
            intent.putExtra("requestLandscape", true);
            host.startActivity(intent);
        }
        return true;
    }
}
