/*
 * Tests the preview screen for one 2000 ms clip. The clip is written, published and scanned, then
 * loaded from the database and passed in the intent. The tests set it as the alarm, notification
 * and call sound, share it, and use the toolbar menu to open the outputs and home screens.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.appcompat.widget.Toolbar;
import com.prisario.mix.activity.HomeActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.io.File;
import java.io.InputStream;
import app.audio.dao.AudioQueryDao;
import app.privacy.AndroidUtils;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioPreviewActivityTest {
    File clip;
    AudioPreviewActivity activity;

    @Before
    public void setUp() throws Exception {
        RingtoneTestFiles.setUp();
        clip = RingtoneTestFiles.wav(new File(AndroidUtils.getCutDirectory(), "Clip.wav"), 8000, 1, 2000);
        RingtoneTestFiles.publish(clip, "Clip", 2000);
        RingtoneTestFiles.scan();
        activity = Robolectric.buildActivity(AudioPreviewActivity.class,
                new Intent().putExtra("audio", AudioQueryDao.getInstance().findByPath(clip.getPath()))).setup().get();
        // The seek bar's max equals the clip length in ms, so a max of 2000 shows the audio has
        // loaded.
        WavFixture.waitFor(() -> activity.progressSeekBar.getMax() == 2000);
    }

    @Test
    public void setAsAlarmNotificationAndRingtoneEachBecomesItsDefault() {
        RingtoneTestFiles.allowWriteSettings(true);
        Uri media = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, activity.audio.id);
        // Each triple is a button, a RingtoneManager type, and the audioType expected in the
        // database: 2, 4 and 8. Because the check is exact equality, after alarm (2) the
        // notification click must give 4, not 2 | 4 = 6, so each click replaces the value.
        for (int[] choice : new int[][]{{R.id.set_alarm, RingtoneManager.TYPE_ALARM, 2},
                {R.id.set_notification, RingtoneManager.TYPE_NOTIFICATION, 4}, {R.id.set_call, RingtoneManager.TYPE_RINGTONE, 8}}) {
            activity.findViewById(choice[0]).performClick();
            WavFixture.waitFor(() -> AudioQueryDao.getInstance().findByPath(clip.getPath()).audioType == choice[2]);
            assertEquals(media, RingtoneManager.getActualDefaultRingtoneUri(activity, choice[1]));
        }
    }

    @Test
    public void shareSendsTheFileThenTheMenuOpensOutputAndHome() throws Exception {
        activity.findViewById(R.id.set_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared URI must resolve through the content resolver to the whole file, byte for
        // byte in length.
        try (InputStream in = activity.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(clip.length(), in.readAllBytes().length);
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_output, 0);
        assertEquals(AudioOutputActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.menu_home, 0);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The home action also finishes the preview screen.
        assertTrue(activity.isFinishing());
    }
}
