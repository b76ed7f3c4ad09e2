/*
 * Exercises the settings screen row by row. Each test opens a fresh activity and clicks a row by
 * id, draining the main looper where a dialog or delayed work follows. It then checks stored
 * preferences, started intents, toasts and the row's tip text. Dialog contents are reached by
 * walking the dialog's view tree or the fragment manager. The locale test changes LanguageHelper's
 * static systemLocale and restores it in a finally block.
 */
package com.prisario.mix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import androidx.fragment.app.Fragment;

import app.core.mix.util.TimeFormatter;
import app.language.LanguageHelper;
import app.misc.RecordPreferences;
import app.update2.UpdateReminder;
import app.privacy.AndroidUtils;
import app.mix.dialog.RecordingSettingDialog;
import com.prisario.appwall.display.GiftActivity;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Each call builds a new activity through the full setup cycle, so it reads whatever
     * preferences and locale are current at that moment.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    @Test
    public void timeModeRowStoresModeAndResetsDeckCache() {
        SettingActivity activity = open();
        activity.findViewById(R.id.preference_time_mode).performClick();
        // The time-mode dialog is posted, so the looper must be idled before the dialog can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Setting timeMode to 0 first means the later -1 shows that the click reset it, rather
        // than it already being -1.
        TimeFormatter.timeMode = 0;
        // Position 2 and id 2 pick the third entry; the test then expects 2 stored under
        // "time_mode" and the tip text for mode 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, RecordPreferences.getInstance().resolvePreferences().getInt("time_mode", 0));
        assertEquals(-1, TimeFormatter.timeMode);
        assertEquals(activity.getTimeModeText(2), activity.timeModeItem.tipsView.getText().toString());
    }

    @Test
    public void rowsOpenWallShareStoreToggleReminderAndCheckUpdateReportsNone() {
        SettingActivity activity = open();
        activity.findViewById(R.id.preference_hot_app).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GiftActivity.class.getName(), next.getComponent().getClassName());

        activity.findViewById(R.id.preference_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.preference_rate_for_us).performClick();
        // The store intent is started from the application, not the activity, so it is read from
        // the application's queue.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));
        assertEquals(activity.getString(R.string.gift_feedback_tip), ShadowToast.getTextOfLatestToast());
        // Two clicks on the same row toggle the hidden flag on and then back off.
        activity.findViewById(R.id.preference_hide_update_reminder).performClick();
        assertTrue(UpdateReminder.getInstance().isUpdateReminderHidden());
        activity.findViewById(R.id.preference_hide_update_reminder).performClick();
        assertFalse(UpdateReminder.getInstance().isUpdateReminderHidden());

        activity.findViewById(R.id.preference_check_update).performClick();
        // The update check finishes only after delayed work, so three seconds of looper time are
        // run before the toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.app_update_not_available)));
    }

    @Test
    public void recordFormatRowStoresFormatAndEnglishRowSwitchesLocale() {
        SettingActivity activity = open();
        // Clearing lastClickTime and idling a second puts the clock well past it before the first
        // click.
        AndroidUtils.lastClickTime = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.preference_record_format).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecordingSettingDialog dialog = null;
        // The loop keeps the last RecordingSettingDialog found, and the assertion below fails if
        // none is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecordingSettingDialog) dialog = (RecordingSettingDialog) f;
        }
        assertNotNull(dialog);
        // Position 0 must be laid out for findViewHolderForAdapterPosition to return a holder;
        // clicking it is expected to select format 0, which is shown as the WAV tip.
        dialog.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, RecordPreferences.getInstance().getRecordFormat());
        assertEquals(activity.getString(R.string.pref_recording_format_wav), activity.recordFormatItem.tipsView.getText().toString());

        // A copy of the application configuration with a French locale is passed to
        // LanguageHelper, so the activity opened next reports "fr".
        Configuration french = new Configuration(activity.getApplication().getResources().getConfiguration());
        french.setLocale(Locale.FRENCH);
        Locale system = LanguageHelper.systemLocale;
        try {
            LanguageHelper.onApplicationConfigurationChanged(activity.getApplication(), french);
            activity = open();
            assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
            activity.findViewById(R.id.preference_use_english).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(LanguageHelper.useEnglish());
            // A freshly opened activity shows the English switch; the earlier activity is reused
            // for the second click, which turns the switch back off.
            assertEquals("en", open().getResources().getConfiguration().locale.getLanguage());
            activity.findViewById(R.id.preference_use_english).performClick();
            assertFalse(LanguageHelper.useEnglish());
        } finally {
            LanguageHelper.systemLocale = system;
        }
    }

    /**
     * Searches the view tree depth-first and returns the first ListView found, or null when there
     * is none.
     */
    private static android.view.View findList(android.view.View v) {
        if (v instanceof ListView) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = findList(g.getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }
}
