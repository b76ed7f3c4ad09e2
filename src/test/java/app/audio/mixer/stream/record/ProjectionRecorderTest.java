/*
 * Tests recording the decks' internal audio end to end. The settings dialog switches the record
 * type, a song is loaded into deck 0, and the record button asks for screen-capture consent. A
 * refusal starts nothing. A projection token built by consent lets RecordService record
 * RecordHost's two-second tone, and the resulting WAV must reach the library. RecordHost supplies
 * the microphone, audio service and storage. The hooks keep the library scanner idle and undo the
 * record type, service proxy and audio engine, so later tests start without them.
 */
package app.audio.mixer.stream.record;

import static app.audio.mixer.stream.record.RecordHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.activity.SettingActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.service.RecordService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.time.Duration;

import app.audio.mixer.stream.AudioEngine;
import app.core.mix.library.MusicLibrary;
import app.misc.RecordPreferences;
import app.mix.dialog.RecordingSettingDialog;
import app.privacy.AndroidUtils;
import app.util.AppUtils;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class ProjectionRecorderTest {

    @Before
    public void idleLibrary() {
        RecordHost.idleLibrary(true);
    }

    @After
    public void settle() {
        // The test switches the record type to 1 through the dialog, so it is put back here.
        RecordPreferences.getInstance().putInt("key_record_type", 0);
        // Drops the proxy acceptAudioPolicies installed, so a later test does not meet it.
        ReflectionHelpers.setStaticField(android.media.AudioManager.class, "sService", null);
        AudioEngine.getInstance().stopAll();
        // The decks are stopped before the singleton is dropped, so the next test gets a fresh
        // engine.
        AudioEngine.instance = null;
        RecordHost.idleLibrary(false);
    }

    /** The consent screen's answer: a projection token the system grants. */
    static Intent consent() throws Exception {
        // IMediaProjection is a hidden interface and is loaded by name.
        Class<?> api = Class.forName("android.media.projection.IMediaProjection");
        Binder token = new Binder();
        // The proxy answers asBinder with the token and boolean calls with true. Other primitive
        // calls get their zero value, taken from a fresh one-element array: an int call gets 0.
        // Object and void calls get null.
        Object projection = Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (p, m, a) ->
                m.getName().equals("asBinder") ? token : m.getReturnType() == boolean.class ? true
                        : m.getReturnType().isPrimitive() && m.getReturnType() != void.class
                        ? Array.get(Array.newInstance(m.getReturnType(), 1), 0) : null);
        // Attaching the proxy lets a queryLocalInterface on the token return it in-process, with
        // no binder transaction.
        token.attachInterface((IInterface) projection, api.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    static Intent startedRecording(Application app) {
        // Drains started services until a record-internal start turns up, dropping the others.
        // Returns null when there is none.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (RecordService.ACTION_RECORD_INTERNAL.equals(i.getAction())) return i;
        }
        return null;
    }

    @Test
    public void internalAudioRecordsTheDecksAfterScreenCaptureConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.READ_MEDIA_AUDIO");
        RecordPreferences.getInstance().putInt("key_record_format", 0);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Resets the click debounce so the preference click is not swallowed.
        AndroidUtils.lastClickTime = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.preference_record_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            // Row 1 of the dialog's list picks record type 1, which the next line checks.
            if (f instanceof RecordingSettingDialog) ((RecordingSettingDialog) f).recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        }
        assertEquals(1, RecordPreferences.getInstance().getRecordType());

        RecordHost.acceptAudioPolicies();
        // 2000 ms of tone gives 88200 frames.
        RecordHost.feedTone(2000);
        RecordHost.sharedStorage();
        File song = RecordHost.writeWav(new File(app.getExternalFilesDir(null), "song.wav"), 1000);
        // Gives the shadow player a 1000 ms duration for the file so it can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityAudioLibrary.startForOutput(activity, 10001);
        AudioItem item = new AudioItem();
        item.path = song.getPath();
        // Answers the library pick with the song, which loads it into a deck.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("KEY_AUDIO_ITEM", item));
        assertTrue(waitFor(() -> AudioEngine.getInstance().getChannel(0).isActive()));

        activity.findViewById(R.id.record_layout).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1111, ask.requestCode);
        // Refusing consent must start no recording service.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(startedRecording(app));

        activity.findViewById(R.id.record_layout).performClick();
        ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, consent());
        Intent start = startedRecording(app);
        // The started service is created and given its command by hand, since Robolectric only
        // records the start.
        Robolectric.buildService(RecordService.class, start).create().startCommand(0, 1);
        assertTrue(waitFor(RecordHost::toneDone));
        assertTrue(activity.recordIcon.isSelected());
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.record_time)).getText().toString());
        activity.findViewById(R.id.record_layout).performClick();
        assertFalse(AudioEngine.getInstance().getEngine().isRecording());

        File output = new File(AppUtils.getDjMusicPath("Output"));
        assertTrue(waitFor(() -> MusicLibrary.getInstance().audioItems.stream().anyMatch(i -> output.getPath().equals(i.folder))));
        assertEquals(1, output.list().length);
        assertTrue(output.listFiles()[0].getName().endsWith(".wav"));
        // 44 header bytes plus 2 s of 44.1 kHz stereo 16-bit audio: 44 + 2·44100·4 = 352844 bytes.
        // The file holds exactly the tone, and the reads that returned 0 after it added nothing.
        assertEquals(44 + 2 * 44100 * 4, output.listFiles()[0].length());
    }
}
