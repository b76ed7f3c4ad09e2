/*
 * Opens the main activity, shows the sampler panels and checks that the default pack labels the
 * first left pad and the ninth right pad. Tapping one pad on each side must leave a playing BASS
 * channel for that pad's sample. tearDown stops all engine output so channels do not carry into
 * other tests.
 */
package app.ui.sidepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prisario.mix.activity.MainActivity;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.audio.mixer.stream.AudioEngine;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class SamplerPanelTest {

    @After
    public void tearDown() {
        AudioEngine.getInstance().stopAll();
    }

    @Test
    public void padsPlayTheDefaultPackSamples() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling for 500 ms lets the activity's delayed main-thread work finish before the samples
        // button is tapped and the pads are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.samples).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView left = activity.leftSamples.view.findViewById(R.id.samples_1);
        TextView right = activity.rightSamples.view.findViewById(R.id.samples_9);
        assertEquals("Horn", left.getText().toString());
        assertEquals("Boing", right.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(activity.getString(R.string.more_samplers), activity.leftSamples.titleView.getText().toString());
        left.performClick();
        right.performClick();
        // Each sampler maps a sample's asset path to its channel handle; the entries are read
        // after the taps, and null would mean that pad never made a channel.
        Integer horn = activity.leftSamples.sampler.handles.get("sampler/audio_2.mp3");
        Integer boing = activity.rightSamples.sampler.handles.get("sampler/audio_6.mp3");
        assertNotNull(horn);
        assertNotNull(boing);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(horn));
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(boing));
    }
}
