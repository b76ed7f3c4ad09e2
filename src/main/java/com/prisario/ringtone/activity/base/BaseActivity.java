/*
 * Base for this app's screens. It keeps each live activity in the shared AudioList, applies the
 * current theme to the view tree, and on restart carries out a ringtone assignment left pending on
 * RingtoneSetter. setupActivity registers the activity and onDestroy unregisters it, so the list
 * holds only activities that have not been destroyed. The pending id, flags and default choice are
 * read into locals and cleared before the work goes to the IO executor. The refresh, event and tag
 * callbacks are empty defaults for subclasses.
 */
package com.prisario.ringtone.activity.base;

import android.provider.Settings;
import android.view.View;

import app.privacy.AndroidUtils;
import app.ringtone.audio.dialog.Refreshable;
import app.ringtone.player.AudioList;
import app.ringtone.RingtoneSetTask;
import app.ringtone.RingtoneSetter;
import app.style.Theme;
import app.style.ThemeManager;
import app.style.ThemeViewCallback;
import d.f.b.thread.AppConfig;

public abstract class BaseActivity extends com.prisario.mix.base.BaseActivity implements Refreshable, ThemeViewCallback {
    @Override
    public void setupActivity() {
        applySystemBarStyle(ThemeManager.getInstance().getStyle());
        AudioList audioList = AudioList.getInstance();
        // The contains check keeps the list free of duplicates if setupActivity runs more than
        // once for the same activity.
        if (!audioList.activities.contains(this))
            audioList.activities.add(this);
    }

    @Override
    public void onDestroy() {
        AudioList.getInstance().activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Runs a pending ringtone assignment once the write-settings permission has been granted.
        if (RingtoneSetter.pendingAudioId == 0) return;
        if (AndroidUtils.isMarshmallowOrLater() && Settings.System.canWrite(this)) {
            int audioId = RingtoneSetter.pendingAudioId;
            int typeFlags = RingtoneSetter.pendingTypeFlags;
            boolean setAsDefault = RingtoneSetter.pendingSetAsDefault;
            // The pending fields are cleared before the task is queued, so a later restart does
            // not run the same assignment again.
            RingtoneSetter.pendingAudioId = 0;
            RingtoneSetter.pendingTypeFlags = 0;
            RingtoneSetter.pendingSetAsDefault = false;
            AppConfig.getIoExecutor().execute(new RingtoneSetTask(typeFlags, audioId, this, setAsDefault));
        } else {
            // Only the id is reset here; because an id of 0 returns early at the top, the leftover
            // type flags and default flag are ignored until new values are stored.
            RingtoneSetter.pendingAudioId = 0;
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isSystemBarStyleEnabled() {
        return true;
    }

    @Override
    public void applySystemBarStyle(Theme theme) {
        // The theme is applied to this activity's view tree before the superclass styles the
        // system bars.
        ThemeManager.getInstance().applyToTree(rootView, theme, this);
        super.applySystemBarStyle(theme);
    }

    @Override
    public void onEvent(Object event) {
    }

    @Override
    public boolean onTagMatched(Theme theme, Object tag, View view) {
        return false;
    }
}
