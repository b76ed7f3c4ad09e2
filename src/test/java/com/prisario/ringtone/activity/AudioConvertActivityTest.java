/*
 * Robolectric tests for the audio conversion flow. The convert screen picks format, sample rate
 * and bitrate; the render screen does the work; the preview screen lists the results with per-row
 * actions. The tests seed the shared AudioList singleton with generated WAV files and pass intents
 * from one screen to the next by hand. They check output names, including a suffix when titles
 * clash, the decoded rate and length of the output, and that a batch keeps its rows after the
 * media store is rescanned. They also cover playback, setting default sounds and renaming from a
 * preview row.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.CustomSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import app.audio.dao.AudioInsertDao;
import app.ringtone.player.PlayerManager;
import app.util.AppUtils;

import app.ringtone.player.AudioList;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioConvertActivityTest {

    /**
     * Selects a spinner item the way a user does: it opens the spinner, then hands the popup's own
     * item at the given index to its selection callback. An index past the end of loadItems
     * throws.
     */
    private static void pick(AudioConvertActivity activity, int spinnerId, int index) {
        CustomSpinner spinner = activity.findViewById(spinnerId);
        WavFixture.pause();
        spinner.performClick();
        spinner.popup.onItemSelected(spinner.popup.loadItems().get(index));
    }

    @Test
    public void convertsToMp3AtTheChosenRateAndListsTheResult() throws Exception {
        Application app = WavFixture.prepare();
        File c = WavFixture.wav("c.wav", 2000, 8000);
        AudioList.getInstance().addAudio(WavFixture.audio(3, c, 2000));

        AudioConvertActivity convert = Robolectric.buildActivity(AudioConvertActivity.class,
                new Intent(app, AudioConvertActivity.class)).setup().get();
        // The activity runs a transcoder on open, and the spinners are only used after it has
        // stopped.
        WavFixture.waitFor(() -> !convert.transcoder.running.get());
        pick(convert, R.id.format_select_sp, 0);
        // These indexes are tied to the list order: index 3 of the sample-rate list must be 22050
        // and index 2 of the bitrate list must be 128000, as the next asserts require.
        pick(convert, R.id.simplerate_select_sp, 3);
        pick(convert, R.id.bitrate_select_sp, 2);
        assertEquals(22050, convert.simpleRate);
        assertEquals(128000, convert.bitrate);

        WavFixture.pause();
        convert.findViewById(R.id.convert_view).performClick();
        Intent render = shadowOf(convert).getNextStartedActivity();
        // Type 3 is the extra the convert screen passes to the render screen for this flow.
        assertEquals(3, render.getIntExtra("type", 0));
        AudioRenderActivity renderActivity = Robolectric.buildActivity(AudioRenderActivity.class, render).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. Polling continues until
        // the render screen has started the next screen.
        WavFixture.waitFor(() -> (next[0] = shadowOf(renderActivity).getNextStartedActivity()) != null);
        assertEquals(ConvertPreviewActivity.class.getName(), next[0].getComponent().getClassName());
        // convertNumber counts the converted tracks, so one source track gives 1.
        assertEquals(1, next[0].getIntExtra("convertNumber", 0));

        ConvertPreviewActivity preview = Robolectric.buildActivity(ConvertPreviewActivity.class, next[0]).setup().get();
        WavFixture.waitFor(() -> preview.previewAdapter.audios != null);
        assertEquals(1, preview.previewAdapter.getItemCount());
        Audio out = preview.previewAdapter.audios.get(0);
        // The output file name is built from a fixed prefix and the source base name, and it lands
        // in the Convert folder as mp3.
        assertTrue(out.data, out.data.endsWith("Convert/Audio Converter_c.mp3"));
        assertEquals(0, out.state);
        int[] info = new int[3];
        WavFixture.decode(out.data, info);
        assertEquals(22050, info[0]);
        // Length in ms is derived as samples × 1000 / rate, with a 120 ms tolerance. For example,
        // 2 s at 22050 Hz is 44100 samples, and 44100 × 1000 / 22050 = 2000.
        assertEquals(2000, info[2] * 1000 / info[0], 120);

        RecyclerView list = preview.findViewById(R.id.recyclerview);
        // View holders exist only after layout, so findViewHolderForAdapterPosition would return
        // null without this step.
        WavFixture.layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The more button shows the row's hidden function layout, which holds the share action.
        row.findViewById(R.id.more_view).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.function_layout).getVisibility());
        row.findViewById(R.id.set_share).performClick();
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertNotNull(share);
        // Share always goes through a system chooser, not straight to one target app.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void twoTracksWithOneTitleGetTwoOutputNames() throws Exception {
        Application app = WavFixture.prepare();
        Audio first = WavFixture.audio(3, WavFixture.wav("c.wav", 2000, 8000), 2000);
        Audio second = WavFixture.audio(4, WavFixture.wav("d.wav", 2000, 8000), 2000);
        // The second track is given the first track's title. Both names below come from "c",
        // although the second file is d.wav, so names follow the title rather than the file name.
        second.title = first.title;
        AudioList.getInstance().addAudio(first);
        AudioList.getInstance().addAudio(second);
        AudioConvertActivity convert = Robolectric.buildActivity(AudioConvertActivity.class,
                new Intent(app, AudioConvertActivity.class)).setup().get();
        WavFixture.waitFor(() -> !convert.transcoder.running.get());
        WavFixture.pause();
        convert.findViewById(R.id.convert_view).performClick();
        Intent render = shadowOf(convert).getNextStartedActivity();
        // When two names clash, the second gets "_1" appended instead of overwriting the first
        // output.
        assertEquals(Arrays.asList("Audio Converter_c", "Audio Converter_c_1"), render.getStringArrayListExtra("filenames"));
    }

    @Test
    public void aBatchOfTwoListsBothAndARescanKeepsThem() throws Exception {
        Application app = WavFixture.prepare();
        RingtoneTestFiles.setUp();
        // The batch is produced by the helper in AudioRenderActivityTest and asked for two
        // outputs.
        AudioRenderActivity render = Robolectric.buildActivity(AudioRenderActivity.class, AudioRenderActivityTest.convert(app, 2)).setup().get();
        Intent[] next = new Intent[1];
        WavFixture.waitFor(() -> (next[0] = shadowOf(render).getNextStartedActivity()) != null);
        ConvertPreviewActivity preview = Robolectric.buildActivity(ConvertPreviewActivity.class, next[0]).setup().get();
        WavFixture.waitFor(() -> preview.previewAdapter.audios != null);
        assertEquals(2, preview.previewAdapter.getItemCount());
        // The two rows must have distinct ids even before any media-store scan.
        assertNotEquals(preview.previewAdapter.audios.get(0).id, preview.previewAdapter.audios.get(1).id);

        // The system lists both files, and the app's own scan runs again.
        for (Audio audio : preview.previewAdapter.audios) {
            RingtoneTestFiles.publish(new File(audio.data), audio.title, 4000);
        }
        RingtoneTestFiles.scan();
        // The rescan must update the existing rows in place: every id becomes positive, and the
        // count stays at two instead of doubling.
        WavFixture.waitFor(() -> preview.previewAdapter.audios.stream().allMatch(audio -> audio.id > 0));
        assertEquals(2, preview.previewAdapter.getItemCount());
    }

    @Test
    public void previewRowPlaysSetsTheSoundsAndRenames() throws Exception {
        RingtoneTestFiles.setUp();
        // The file is written into the app's Convert folder, where converted outputs are kept.
        File out = RingtoneTestFiles.wav(new File(AppUtils.getAppMusicDirectory() + "Convert/", "Tone.wav"), 8000, 1, 2000);
        // The id returned when the file is published becomes the row's id, so the ringtone URIs
        // built below point at this media-store entry.
        Audio audio = WavFixture.audio((int) RingtoneTestFiles.publish(out, "Tone", 2000), out, 2000);
        audio.quality = 6;
        audio.spell = "TONE";
        audio.folder = out.getParent();
        AudioInsertDao.getInstance().insertAll(Arrays.asList(audio));

        // The intent carries only a count and no audio data, so the preview must load the row from
        // the database inserted above.
        ConvertPreviewActivity preview = Robolectric.buildActivity(ConvertPreviewActivity.class,
                new Intent().putExtra("convertNumber", 1)).setup().get();
        WavFixture.waitFor(() -> preview.previewAdapter.audios != null);
        RecyclerView list = preview.findViewById(R.id.recyclerview);
        WavFixture.layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        PlayerManager player = PlayerManager.getInstance();
        // The row image toggles playback: the first click starts this file and the second stops
        // it.
        row.findViewById(R.id.image).performClick();
        WavFixture.waitFor(player::isPlaying);
        assertEquals(out.getPath(), player.getCurrentAudio().data);
        row.findViewById(R.id.image).performClick();
        assertFalse(player.isPlaying());

        // Write-settings permission is granted first, since changing the default sounds needs it.
        RingtoneTestFiles.allowWriteSettings(true);
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.id);
        // Each pair is a row button and the RingtoneManager type whose default that button must
        // change.
        int[][] sets = {{R.id.set_call, RingtoneManager.TYPE_RINGTONE}, {R.id.set_alarm, RingtoneManager.TYPE_ALARM},
                {R.id.set_notification, RingtoneManager.TYPE_NOTIFICATION}};
        for (int[] set : sets) {
            row.findViewById(set[0]).performClick();
            // Each default must become the media-store URI built from this row's id.
            WavFixture.waitFor(() -> uri.equals(RingtoneManager.getActualDefaultRingtoneUri(preview, set[1])));
        }

        row.findViewById(R.id.rename_image).performClick();
        // The main looper is idled so the rename dialog is attached before the fragment list is
        // searched. The loop keeps the last DialogFragment it finds.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rename = null;
        for (Fragment f : preview.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) rename = (DialogFragment) f;
        }
        ((EditText) rename.getDialog().findViewById(R.id.edittext)).setText("Bell");
        rename.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        File renamed = new File(out.getParentFile(), "Bell.wav");
        // Rename moves the file on disk, keeping its .wav extension, and updates the title in the
        // adapter's row.
        WavFixture.waitFor(() -> renamed.exists() && "Bell".equals(preview.previewAdapter.audios.get(0).title));
        assertFalse(out.exists());
    }
}
