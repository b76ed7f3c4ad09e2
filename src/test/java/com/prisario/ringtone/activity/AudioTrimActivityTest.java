package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prisario.ringtone.entity.Audio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import app.audio.dao.AudioQueryDao;
import app.audio.library.TestMediaStore;
import app.privacy.AndroidUtils;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioTrimActivityTest {

    @Before
    public void setUp() {
        RingtoneTestFiles.setUp();
    }

    static AudioTrimActivity open(File file, int ms) {
        RingtoneTestFiles.publish(file, "Song", ms);
        RingtoneTestFiles.scan();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioTrimActivity.class);
        intent.putExtra("audio", AudioQueryDao.getInstance().findByPath(file.getPath()));
        return Robolectric.buildActivity(AudioTrimActivity.class, intent).setup().get();
    }

    static DialogFragment topDialog(AudioTrimActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) dialog = (DialogFragment) f;
        }
        return dialog;
    }

    /** Length in ms of a 16-bit PCM WAV, from its header. */
    static int wavMillis(File f) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(22);
            int channels = Short.reverseBytes(in.readShort());
            int rate = Integer.reverseBytes(in.readInt());
            in.seek(40);
            long bytes = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            return (int) (bytes * 1000 / (rate * 2L * channels));
        }
    }

    @Test
    public void cutsTheSelectionToTheCutFolderAndOpensTheResult() throws Exception {
        File song = RingtoneTestFiles.wav(RingtoneTestFiles.music("Song.wav"), 44100, 1, 5000);
        AudioTrimActivity activity = open(song, 5000);
        TestMediaStore.idleUntil(() -> activity.waveView.getSoundFile() != null);
        assertNotNull(activity.waveView.getSoundFile());
        assertEquals(5000, activity.audio.duration);

        activity.waveView.setLeftClipPosition(1000, true);
        activity.waveView.setRightClipPosition(3500, true);
        assertEquals(1000, activity.clipInfo.leftClipPosition);
        assertEquals(3500, activity.clipInfo.rightClipPosition);

        activity.findViewById(R.id.save).performClick();
        DialogFragment save = topDialog(activity);
        ((EditText) save.getDialog().findViewById(R.id.save_edit)).setText("Clip");
        save.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        File clip = new File(AndroidUtils.getCutDirectory(), "Clip.wav");
        TestMediaStore.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(clip.exists());
        assertEquals(2500, wavMillis(clip), 30);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(clip.getPath(), ((Audio) result.getParcelableExtra("audio")).data);
        assertNotNull(AudioQueryDao.getInstance().findByPath(clip.getPath()));
    }

    @Test
    public void anUnreadableFileIsRefused() throws Exception {
        File bad = RingtoneTestFiles.music("Broken.ogg");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write(new byte[4096]);
        }
        AudioTrimActivity activity = open(bad, 3000);
        TestMediaStore.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());
    }
}
