/*
 * Robolectric tests of the trim screen that run a file through selection, editing and save to the
 * preview screen. open() publishes and scans a file so the audio DAO can return its record as the
 * "audio" extra. saveAs() fills the save dialog and returns the saved path taken from the started
 * preview intent. The tests then check durations, either from the WAV header or through
 * WavFixture, and check samples. Files are written as WAV, as MP3 through AudioCodec, as bare AAC
 * frames, or as zeros for the refused case.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prisario.audio.AudioCodec;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.model.soundclip.TimeEditText;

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
import java.nio.file.Files;
import java.util.Arrays;

import app.audio.dao.AudioQueryDao;
import app.privacy.AndroidUtils;
import app.ringtone.dialog.FadeSettingDialog;
import app.ringtone.dialog.TrimVolumeDialog;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioTrimActivityTest {

    @Before
    public void setUp() {
        RingtoneTestFiles.setUp();
    }

    /**
     * Publishing and scanning must come first; findByPath only returns a record for a file the
     * scan has indexed.
     */
    static AudioTrimActivity open(File file, int ms) {
        RingtoneTestFiles.publish(file, "Song", ms);
        RingtoneTestFiles.scan();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioTrimActivity.class);
        intent.putExtra("audio", AudioQueryDao.getInstance().findByPath(file.getPath()));
        return Robolectric.buildActivity(AudioTrimActivity.class, intent).setup().get();
    }

    /**
     * Idles the main looper first so pending fragment transactions are committed; returns the last
     * DialogFragment in the manager's list, or null if none is shown.
     */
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
        // RandomAccessFile reads big-endian, so reverseBytes turns the little-endian header fields
        // into values. Channels are at offset 22, the sample rate follows at 24, and the data size
        // at 40 is masked to an unsigned value. The 2 is the byte width of a 16-bit sample; for
        // 44100 Hz mono, 220500 bytes give 220500 * 1000 / 88200 = 2500 ms.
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
        // The waveform's sound file is decoded off the main thread, so the markers are set only
        // once it exists.
        WavFixture.waitFor(() -> activity.waveView.getSoundFile() != null);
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
        // peekNextStartedActivity leaves the intent in place, so it is still there for
        // getNextStartedActivity to read below.
        WavFixture.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(clip.exists());
        // Markers at 1000 and 3500 ms select 2500 ms, which the header must report within 30 ms.
        assertEquals(2500, wavMillis(clip), 30);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(clip.getPath(), ((Audio) result.getParcelableExtra("audio")).data);
        // The saved clip must also be indexed, since a lookup by its path has to find a record.
        assertNotNull(AudioQueryDao.getInstance().findByPath(clip.getPath()));
    }

    static String saveAs(AudioTrimActivity activity, String name) {
        activity.findViewById(R.id.save).performClick();
        DialogFragment save = topDialog(activity);
        ((EditText) save.getDialog().findViewById(R.id.save_edit)).setText(name);
        save.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Saving finishes asynchronously; the started preview intent marks the end, and its
        // "audio" extra holds the saved path.
        WavFixture.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), result.getComponent().getClassName());
        return ((Audio) result.getParcelableExtra("audio")).data;
    }

    static AudioTrimActivity openSelected(File song) {
        AudioTrimActivity activity = open(song, 5000);
        WavFixture.waitFor(() -> activity.waveView.getSoundFile() != null);
        activity.waveView.setLeftClipPosition(1000, true);
        activity.waveView.setRightClipPosition(3500, true);
        return activity;
    }

    @Test
    public void deleteModeKeepsTheRestAndInsertModeAddsThePickedSound() throws Exception {
        File song = RingtoneTestFiles.wav(RingtoneTestFiles.music("Song.wav"), 44100, 1, 5000);
        File bell = RingtoneTestFiles.wav(RingtoneTestFiles.music("Bell.wav"), 44100, 1, 2000);
        RingtoneTestFiles.publish(bell, "Bell", 2000);

        AudioTrimActivity delete = openSelected(song);
        delete.findViewById(R.id.mode_delete).performClick();
        // The test expects mode 2 after pressing the delete button.
        assertEquals(2, delete.modeView.getCurrentMode());
        // Delete mode keeps everything outside the selection: 5000 - (3500 - 1000) = 2500 ms.
        assertEquals(2500, WavFixture.durationMs(saveAs(delete, "Rest")), 30);

        AudioTrimActivity insert = openSelected(song);
        insert.findViewById(R.id.mode_insert).performClick();
        Intent pick = shadowOf(insert).getNextStartedActivity();
        assertEquals(AudioSelectForTrimActivity.class.getName(), pick.getComponent().getClassName());
        Audio picked = AudioQueryDao.getInstance().findByPath(bell.getPath());
        // The picked Bell is returned as if chosen in the picker; mixTrack is set asynchronously,
        // so the wait comes before the save.
        shadowOf(insert).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("audio", picked));
        WavFixture.waitFor(() -> insert.audio.mixTrack != null);
        // Insert mode adds the 2000 ms Bell to the 5000 ms song, so 7000 ms are expected.
        assertEquals(7000, WavFixture.durationMs(saveAs(insert, "Inserted")), 30);
    }

    @Test
    public void twoCutsSavedBackToBackAreBothInTheOutputList() throws Exception {
        File song = RingtoneTestFiles.wav(RingtoneTestFiles.music("Song.wav"), 44100, 1, 5000);
        saveAs(openSelected(song), "First");
        saveAs(openSelected(song), "Second");
        // Saving twice in a row must leave two entries in the output screen's list, not one
        // replacing the other.
        assertEquals(2, AudioOutputActivityTest.fragment(AudioOutputActivityTest.open().get()).adapter.getItemCount());
    }

    @Test
    public void fadeVolumeAndSpeedFromTheDialogsShapeTheSavedSamples() throws Exception {
        File song = RingtoneTestFiles.wav(RingtoneTestFiles.music("Song.wav"), 44100, 1, 5000);
        AudioTrimActivity activity = openSelected(song);

        activity.findViewById(R.id.audio_editor_fade).performClick();
        DialogFragment fade = topDialog(activity);
        ((FadeSettingDialog) fade).fadeInSeekBar.setProgress(10);
        fade.getView().findViewById(R.id.save).performClick();
        activity.findViewById(R.id.audio_editor_volume).performClick();
        DialogFragment volume = topDialog(activity);
        ((TrimVolumeDialog) volume).volumeSeekBar.setProgress(50);
        ((TrimVolumeDialog) volume).speedSeekBar.setProgress(40);
        volume.getView().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects volume progress 50 to give 0.5 and speed progress 40 to give 1.25.
        assertEquals(0.5f, activity.volume, 0.001f);
        assertEquals(1.25f, activity.speed, 0.001f);

        int[] info = new int[3];
        short[] out = WavFixture.decode(saveAs(activity, "Soft"), info);
        // info[0] times info[1] gives samples per second across all channels, so rate / 50 spans
        // the first 20 ms and rate / 4 the last 250 ms.
        int rate = info[0] * info[1];
        // All of the sped-up clip is saved, also what SoundTouch still held at the end of input.
        assertEquals(2000, info[2] * 1000L / info[0], 20);
        // The fade-in keeps the opening 20 ms quiet, with a peak under 200.
        assertTrue(peak(out, 0, rate / 50) < 200);
        // The end of the clip is past the fade, so its peak reflects the halved volume, about 2000
        // within 150.
        assertEquals(2000, peak(out, out.length - rate / 4, out.length), 150);
    }

    /**
     * Returns the largest absolute sample in [from, to), or 0 for an empty span.
     */
    static int peak(short[] samples, int from, int to) {
        int max = 0;
        for (int i = from; i < to; i++) max = Math.max(max, Math.abs(samples[i]));
        return max;
    }

    @Test
    public void opensAnMp3MadeFromTheWavAndCutsItsFrames() throws Exception {
        File wav = RingtoneTestFiles.wav(RingtoneTestFiles.music("Tone.wav"), 44100, 1, 5000);
        File song = RingtoneTestFiles.music("Song.mp3");
        // The first 44 bytes are the WAV header and are skipped, so only PCM reaches the encoder;
        // with 16-bit mono data, (length - 44) / 2 is the frame count.
        byte[] pcm = Files.readAllBytes(wav.toPath());
        long h = AudioCodec.create(true);
        AudioCodec.setParami(h, AudioCodec.KEY_SAMPLE_RATE, 44100);
        AudioCodec.setParami(h, AudioCodec.KEY_CHANNELS, 1);
        AudioCodec.setParami(h, AudioCodec.KEY_BIT_RATE, 128000);
        assertTrue(AudioCodec.openEncoder(h, song.getPath(), 2));
        assertTrue(AudioCodec.write(h, Arrays.copyOfRange(pcm, 44, pcm.length), (pcm.length - 44) / 2));
        // Flush comes before close and release, so buffered frames are written before the handle
        // is freed.
        AudioCodec.flush(h);
        AudioCodec.close(h);
        AudioCodec.release(h);

        AudioTrimActivity activity = openSelected(song);
        assertEquals("MP3", activity.waveView.getSoundFile().getFormatName());
        assertEquals(5000, activity.waveView.getSoundFile().getDuration(), 100);
        String clip = saveAs(activity, "Ring");
        // The clip keeps the source's .mp3 extension and takes the typed name, in the cut
        // directory.
        assertEquals(new File(AndroidUtils.getCutDirectory(), "Ring.mp3").getPath(), clip);
        // The same 2500 ms selection is checked with a wider 60 ms tolerance than the WAV cases.
        assertEquals(2500, WavFixture.durationMs(clip), 60);
    }

    @Test
    public void timeButtonsAndTypedTimesMoveTheMarkersWithinTheTrack() throws Exception {
        AudioTrimActivity activity = openSelected(RingtoneTestFiles.wav(RingtoneTestFiles.music("Song.wav"), 44100, 1, 5000));
        // Each button moves its marker by 100 ms: 1000 becomes 900 and 3500 becomes 3600.
        activity.findViewById(R.id.audio_editor_start_minus).performClick();
        activity.findViewById(R.id.audio_editor_end_plus).performClick();
        assertEquals(900, activity.clipInfo.leftClipPosition);
        assertEquals(3600, activity.clipInfo.rightClipPosition);

        TimeEditText start = activity.findViewById(R.id.audio_editor_start_time);
        TimeEditText end = activity.findViewById(R.id.audio_editor_end_time);
        // 9 s lies past the 5 s track, so the end marker is limited to the track's duration.
        end.setText("00:09.0");
        end.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.waveView.getDuration(), activity.clipInfo.rightClipPosition);
        start.setText("00:02.5");
        start.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2500, activity.clipInfo.leftClipPosition);
        // "2.5" lacks the mm:ss.s form, so an input error is shown, the marker stays at 2500 ms
        // and the field is restored to its previous text.
        start.setText("2.5");
        start.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2500, activity.clipInfo.leftClipPosition);
        assertEquals("00:02.5", start.getText().toString());
    }

    @Test
    public void opensAnAacShorterThanASecond() throws Exception {
        File song = RingtoneTestFiles.music("Short.aac");
        // 20 ADTS frames of 64 bytes, 44100 Hz mono: 464 ms.
        byte[] frame = new byte[64];
        byte[] header = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 64 >> 3, 0x1F, (byte) 0xFC};
        System.arraycopy(header, 0, frame, 0, header.length);
        try (FileOutputStream out = new FileOutputStream(song)) {
            for (int i = 0; i < 20; i++) out.write(frame);
        }
        AudioTrimActivity activity = open(song, 464);
        // The wait also ends if the activity refuses the file and finishes, so a refusal fails the
        // next assertion instead of waiting forever.
        WavFixture.waitFor(() -> activity.waveView.getSoundFile() != null || activity.isFinishing());
        assertNotNull(activity.waveView.getSoundFile());
        assertEquals("AAC", activity.waveView.getSoundFile().getFormatName());
        assertEquals(464, activity.waveView.getSoundFile().getDuration());
    }

    @Test
    public void anUnreadableFileIsRefused() throws Exception {
        File bad = RingtoneTestFiles.music("Broken.ogg");
        // A file of 4096 zero bytes cannot be decoded, so the screen must finish with the
        // invalid-file toast.
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write(new byte[4096]);
        }
        AudioTrimActivity activity = open(bad, 3000);
        WavFixture.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());
    }
}
