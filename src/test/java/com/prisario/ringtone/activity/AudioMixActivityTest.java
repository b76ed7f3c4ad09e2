/*
 * Robolectric tests of the two-track mix screen. open() writes a 3 s and a 2 s WAV, adds both to
 * the shared AudioList and passes that list as the activity's "audioList" extra. It can register
 * an IOException with ShadowMediaPlayer for the short file. One test mixes, saves and follows the
 * render screen to the preview; the other checks that a failed open only shows an error.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.prisario.ringtone.entity.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.ringtone.player.AudioList;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioMixActivityTest {

    /** Opens the mix screen on a 3 s and a 2 s tone; the player may be unable to open the short one. */
    static AudioMixActivity open(boolean shortUnreadable) throws Exception {
        Application app = WavFixture.prepare();
        File a = WavFixture.wav("long.wav", 3000, 6000);
        File b = WavFixture.wav("short.wav", 2000, 6000);
        if (shortUnreadable) {
            // ShadowMediaPlayer throws this exception when a player is given the short file's
            // path, so that track cannot be opened.
            ShadowMediaPlayer.addException(DataSource.toDataSource(b.getAbsolutePath()), new IOException("unreadable"));
        }
        AudioList.getInstance().addAudio(WavFixture.audio(4, a, 3000));
        AudioList.getInstance().addAudio(WavFixture.audio(5, b, 2000));
        Intent intent = new Intent(app, AudioMixActivity.class);
        // The extra is a copy of the singleton's list at this point, so it holds the two tones
        // just added.
        intent.putParcelableArrayListExtra("audioList", new ArrayList<>(AudioList.getInstance().audios));
        return Robolectric.buildActivity(AudioMixActivity.class, intent).setup().get();
    }

    @Test
    public void mixesTheShortestSpanAndOpensTheResult() throws Exception {
        AudioMixActivity mix = open(false);
        // longAudio is set asynchronously after the tracks are read, so the titles are checked
        // only after it appears.
        WavFixture.waitFor(() -> mix.longAudio != null);
        assertEquals("long.wav", mix.longTitle.getText().toString());
        assertEquals("short.wav", mix.shortTitle.getText().toString());

        mix.findViewById(R.id.shortest).performClick();
        assertTrue(mix.shortest.isSelected());
        mix.findViewById(R.id.play_pause).performClick();
        WavFixture.pause();
        assertTrue(mix.mixer.isPlaying());
        mix.findViewById(R.id.play_pause).performClick();

        mix.titleView.setText("both");
        WavFixture.pause();
        androidx.appcompat.widget.Toolbar toolbar = mix.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.menu_save).getActionView().performClick();
        // Saving starts the render activity rather than writing the file here; the test then
        // builds that activity from the same intent.
        Intent render = shadowOf(mix).getNextStartedActivity();
        assertNotNull(render);
        assertEquals(2, render.getIntExtra("type", 0));
        AudioRenderActivity renderActivity = Robolectric.buildActivity(AudioRenderActivity.class, render).setup().get();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda store the intent it found, since a captured local
        // must be effectively final.
        WavFixture.waitFor(() -> (next[0] = shadowOf(renderActivity).getNextStartedActivity()) != null);
        assertEquals(AudioPreviewActivity.class.getName(), next[0].getComponent().getClassName());
        Audio result = next[0].getParcelableExtra("audio");
        assertTrue(result.data.endsWith("Mix/both.mp3"));
        // "shortest" limits the mix to the shorter track, so the result is about 2000 ms (within
        // 120) rather than the 3000 ms of the longer one.
        assertEquals(2000, WavFixture.durationMs(result.data), 120);
    }

    @Test
    public void aTrackThePlayerCannotOpenShowsAnErrorAndTheScreenStays() throws Exception {
        AudioMixActivity mix = open(true);
        // Formatting unknown_error with an empty argument gives the exact text of the toast shown
        // for the failed track.
        String error = mix.getString(R.string.unknown_error, "");
        WavFixture.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mix.isFinishing());
        assertFalse(mix.playPauseView.isSelected());
    }
}
