/*
 * Drives the render screen end to end under Robolectric and checks the audio it actually writes.
 * The helpers build intents for a two-file merge (type 1) or a batch convert (type 3), run the
 * activity, and wait until it hands off to the preview screen and the shared RenderTaskManager
 * queue is idle again. holdWorkers blocks the IO executor so renders stay queued while a test
 * cancels, recreates or backgrounds them. Each test then decodes the result and checks its length
 * and RMS loudness, or checks that files, database rows and service state match what the user
 * chose.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.prisario.mix.activity.HomeActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.service.RenderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.audio.dao.AudioQueryDao;
import app.privacy.AndroidUtils;
import d.f.b.thread.AppConfig;
import app.ringtone.dialog.CancelTaskDialog;
import app.ringtone.render.task.MergeProcessor;
import app.ringtone.render.task.RenderTaskManager;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioRenderActivityTest {

    /**
     * Builds a type-1 intent from two 8000 Hz WAV fixtures of 2000 and 3000 ms. gains must hold at
     * least two values, one per source, or the loop throws. Fades are 0 and the overall volume is
     * 1, so only the item gains change loudness. playMode and interval are passed through
     * unchanged.
     */
    private static Intent merge(Application app, String name, int playMode, float interval, float... gains) throws Exception {
        ArrayList<AudioSource> list = new ArrayList<>();
        int[] lengths = {2000, 3000};
        for (int i = 0; i < 2; i++) {
            File f = WavFixture.wav("m" + i + ".wav", lengths[i], 8000);
            AudioSource source = new AudioSource(f.getAbsolutePath(), gains[i]);
            // duration and pts are both set to the fixture length, so the render sees each part's
            // full span.
            source.duration = lengths[i];
            source.pts = lengths[i];
            list.add(source);
        }
        Intent intent = new Intent(app, AudioRenderActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("audioSourceList", list);
        intent.putExtra("fileName", name);
        intent.putExtra("fadeIn", 0f);
        intent.putExtra("fadeOut", 0f);
        intent.putExtra("volume", 1f);
        intent.putExtra("playMode", playMode);
        intent.putExtra("intervalTime", interval);
        return intent;
    }

    /** A batch convert of count 4-second WAVs, named q0, q1, ... */
    static Intent convert(Application app, int count) throws Exception {
        ArrayList<AudioSource> sources = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        float[] volumes = new float[count];
        for (int i = 0; i < count; i++) {
            File f = WavFixture.wav("q" + i + ".wav", 4000, 8000);
            // The 0 and 4000 arguments match the fixture's whole 4000 ms, so each output should
            // keep that length.
            sources.add(new AudioSource(f.getAbsolutePath(), 0, 4000, 1f));
            names.add("q" + i);
            volumes[i] = 1f;
        }
        Intent intent = new Intent(app, AudioRenderActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("audioSourceList", sources);
        intent.putExtra("filenames", names);
        intent.putExtra("volumes", volumes);
        intent.putExtra("formatType", 1);
        return intent;
    }

    /**
     * Starts the activity and polls until it launches AudioPreviewActivity and finishes itself. It
     * returns the Audio passed in the "audio" extra. Because it also waits for the queue to empty,
     * a second render in the same test never queues behind the first.
     */
    private static Audio render(Intent intent) {
        AudioRenderActivity activity = Robolectric.buildActivity(AudioRenderActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda store the started intent, since lambdas can only
        // capture effectively final locals.
        WavFixture.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AudioPreviewActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The worker hands the queue on after it has told the screen.
        WavFixture.waitFor(() -> RenderTaskManager.getInstance().current == null);
        return next[0].getParcelableExtra("audio");
    }

    /** Keeps the app's IO workers busy until the latch opens (a minute at most), so queued renders wait. */
    private static CountDownLatch holdWorkers() {
        CountDownLatch busy = new CountDownLatch(1);
        // Three blocking tasks are queued; the tests rely on them occupying the executor's
        // workers, so render tasks submitted later wait behind them.
        for (int i = 0; i < 3; i++) {
            AppConfig.getIoExecutor().execute(() -> {
                try {
                    // The timed await releases the worker anyway if a test fails before counting
                    // the latch down.
                    busy.await(1, TimeUnit.MINUTES);
                } catch (InterruptedException ignored) {
                }
            });
        }
        return busy;
    }

    /**
     * Returns the RMS of interleaved samples between two times. Milliseconds become array indexes
     * as rate * ms / 1000 * channels; for example 8000 Hz mono from 300 to 1700 ms covers indexes
     * 2400 to 13600. If fromMs equals toMs, the division is 0/0 and the result is NaN.
     */
    private static double rms(short[] samples, int channels, int rate, int fromMs, int toMs) {
        double sum = 0;
        int from = rate * fromMs / 1000 * channels, to = rate * toMs / 1000 * channels;
        for (int i = from; i < to; i++) {
            sum += (double) samples[i] * samples[i];
        }
        return Math.sqrt(sum / (to - from));
    }

    @Test
    public void mergeModesSetTheLengthAndItemVolumesScaleTheirPart() throws Exception {
        Application app = WavFixture.prepare();
        Audio direct = render(merge(app, "direct", 0, 0f, 0.5f, 1f));
        int[] info = new int[3];
        short[] samples = WavFixture.decode(direct.data, info);
        // info holds rate, channels and frames per channel, so frames * 1000 / rate is the length:
        // 2000 + 3000 = 5000 ms in mode 0.
        assertEquals(5000, info[2] * 1000 / info[0], 120);
        // Each window sits well inside one part (0–2000 and 2000–5000 ms), away from the join.
        // Gains 0.5 and 1 should then give an RMS ratio near 0.5.
        double first = rms(samples, info[1], info[0], 300, 1700);
        double second = rms(samples, info[1], info[0], 2500, 4500);
        assertEquals(0.5, first / second, 0.08);

        // The expected 4000 ms is 2000 + 3000 − 1000, so mode 2 with interval 1 is expected to
        // overlap the parts by one second.
        Audio overlap = render(merge(app, "overlap", 2, 1f, 1f, 1f));
        assertEquals(4000, WavFixture.durationMs(overlap.data), 120);
    }

    @Test
    public void mixOfTheLongestKeepsTheLongerLengthAndSumsTheTracks() throws Exception {
        Application app = WavFixture.prepare();
        ArrayList<AudioSource> list = new ArrayList<>();
        int[] lengths = {3000, 2000};
        for (int i = 0; i < 2; i++) {
            AudioSource source = new AudioSource(WavFixture.wav("x" + i + ".wav", lengths[i], 6000).getAbsolutePath(), 1f);
            // Only pts is set here; duration stays at whatever the constructor gives.
            source.pts = lengths[i];
            list.add(source);
        }
        Intent intent = new Intent(app, AudioRenderActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("audioSourceList", list);
        intent.putExtra("fileName", "sum");
        Audio mixed = render(intent);
        int[] info = new int[3];
        short[] samples = WavFixture.decode(mixed.data, info);
        // A mix of 3000 and 2000 ms keeps the longer length, 3000 ms.
        assertEquals(3000, info[2] * 1000 / info[0], 120);
        // From 300 to 1700 ms both tracks sound; from 2200 to 2800 ms only the 3000 ms one does. A
        // ratio of 2 means the amplitudes add sample by sample, which happens when both files
        // carry the same waveform in phase.
        double both = rms(samples, info[1], info[0], 300, 1700);
        double one = rms(samples, info[1], info[0], 2200, 2800);
        assertEquals(2.0, both / one, 0.15);
    }

    @Test
    public void cancellingAQueuedRenderLeavesNoFile() throws Exception {
        Application app = WavFixture.prepare();
        // With the workers held, all three converts are still queued when the activity is set up,
        // so the third can be cancelled before it starts.
        CountDownLatch busy = holdWorkers();
        AudioRenderActivity activity = Robolectric.buildActivity(AudioRenderActivity.class, convert(app, 3)).setup().get();
        Audio last = activity.adapter.audioList.get(2);
        assertTrue(RenderTaskManager.getInstance().pendingTasks.containsKey(last));

        CancelTaskDialog dialog = new CancelTaskDialog();
        Bundle args = new Bundle();
        args.putParcelable("audio", last);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), null);
        // Committing the transaction now makes the dialog's view exist before getView is read
        // below.
        activity.getSupportFragmentManager().executePendingTransactions();
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(RenderTaskManager.getInstance().pendingTasks.containsKey(last));
        busy.countDown();

        // The wait needs both conditions: the pending queue must be empty as well as no task being
        // current, or the first two files might not be written yet.
        WavFixture.waitFor(() -> RenderTaskManager.getInstance().current == null
                && RenderTaskManager.getInstance().getPendingCount() == 0);
        assertTrue(new File(activity.adapter.audioList.get(0).data).exists());
        assertTrue(new File(activity.adapter.audioList.get(1).data).exists());
        // The cancelled item must leave neither a file nor a database row behind, while its
        // neighbours keep theirs.
        assertFalse(new File(last.data).exists());
        assertNull(AudioQueryDao.getInstance().findByPath(last.data));
        assertEquals(4000, WavFixture.durationMs(activity.adapter.audioList.get(1).data), 30);
    }

    @Test
    public void aConvertRecreatedWhileRunningStillCountsItsFiles() throws Exception {
        Application app = WavFixture.prepare();
        CountDownLatch busy = holdWorkers();
        ActivityController<AudioRenderActivity> controller = Robolectric.buildActivity(AudioRenderActivity.class, convert(app, 2)).setup();
        // Recreating while the converts are held checks that the new instance still lists both
        // items and still reports both in the "convertNumber" extra.
        controller.recreate();
        AudioRenderActivity activity = controller.get();
        assertEquals(2, activity.adapter.getItemCount());
        busy.countDown();
        Intent[] next = new Intent[1];
        WavFixture.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(2, next[0].getIntExtra("convertNumber", 0));
    }

    @Test
    public void backAndYesStopsTheRenderAndTheQueueAndLeavesNoRow() throws Exception {
        Application app = WavFixture.prepare();
        CountDownLatch busy = holdWorkers();
        AudioRenderActivity activity = Robolectric.buildActivity(AudioRenderActivity.class, convert(app, 2)).setup().get();
        // The list is copied because cancelling may change the adapter's own list.
        ArrayList<Audio> made = new ArrayList<>(activity.adapter.audioList);
        // A row already exists before any render has run, so cancelling must remove rows as well
        // as files.
        assertNotNull(AudioQueryDao.getInstance().findByPath(made.get(1).data));
        activity.onBackPressed();
        ArrayList<View> yes = new ArrayList<>();
        // The confirmation is found by its visible text, because the dialog is created by the back
        // press rather than by the test.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(yes, app.getString(R.string.yes), View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();
        busy.countDown();
        WavFixture.waitFor(() -> RenderTaskManager.getInstance().current == null);
        for (Audio audio : made) {
            assertFalse(new File(audio.data).exists());
            assertNull(AudioQueryDao.getInstance().findByPath(audio.data));
        }
    }

    @Test
    public void aMergeAndAMixKeepTheirOwnRowsAndTheMixRingsByItsMediaId() throws Exception {
        Application app = WavFixture.prepare();
        RingtoneTestFiles.setUp();
        // A merge is rendered first so the output list already has one row when the mix finishes;
        // the later count of 2 shows the mix added its own row instead of replacing it.
        render(merge(app, "Joined", 0, 0f, 1f, 1f));
        CountDownLatch busy = holdWorkers();
        AudioRenderActivity mixing = Robolectric.buildActivity(AudioRenderActivity.class,
                merge(app, "Mixed", 0, 0f, 1f, 1f).putExtra("type", 2)).setup().get();
        // current is read while the workers are held, so it is the mix task that has not yet run.
        MergeProcessor<?> task = (MergeProcessor<?>) RenderTaskManager.getInstance().current;
        busy.countDown();
        Intent[] next = new Intent[1];
        WavFixture.waitFor(() -> (next[0] = shadowOf(mixing).getNextStartedActivity()) != null);
        assertEquals(2, AudioOutputActivityTest.fragment(AudioOutputActivityTest.open().get()).adapter.getItemCount());

        // The system's media scan of the mix is over: it lists the file, then answers the listener
        // the app gave it, from a thread of its own.
        AudioPreviewActivity preview = Robolectric.buildActivity(AudioPreviewActivity.class, next[0]).setup().get();
        // The file is published to the test media store so that the scan callback can carry a real
        // content id.
        long id = RingtoneTestFiles.publish(new File(task.audio.data), "Mixed", 3000);
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        Thread scanner = new Thread(() -> task.storage.onScanCompleted(task.audio.data, uri));
        scanner.start();
        // join makes the off-thread callback finish before the test waits for the preview to pick
        // up the id.
        scanner.join();
        WavFixture.waitFor(() -> preview.audio.id == id);
        RingtoneTestFiles.allowWriteSettings(true);
        preview.findViewById(R.id.set_call).performClick();
        // Setting the ringtone should store the content URI built from the media id, not a file
        // path.
        WavFixture.waitFor(() -> uri.equals(RingtoneManager.getActualDefaultRingtoneUri(preview, RingtoneManager.TYPE_RINGTONE)));
    }

    @Test
    public void renderInTheBackgroundGoesHomeWithTheServiceNotification() throws Exception {
        Application app = WavFixture.prepare();
        Intent intent = merge(app, "later", 1, 0.5f, 1f, 1f);
        CountDownLatch busy = holdWorkers();
        // Only create runs at first, so the service start request the activity makes can be taken
        // and driven by hand.
        ActivityController<AudioRenderActivity> controller = Robolectric.buildActivity(AudioRenderActivity.class, intent).create();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(RenderService.class.getName(), serviceIntent.getComponent().getClassName());
        // startCommand with start id 1 should put the service in the foreground with a
        // notification.
        ServiceController<RenderService> service = Robolectric.buildService(RenderService.class, serviceIntent).create().startCommand(0, 1);
        AudioRenderActivity activity = controller.start().postCreate(null).resume().visible().get();
        assertTrue(RenderService.isRunning);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        WavFixture.pause();
        // Choosing background mode should set RenderService.runInBackground, open HomeActivity and
        // finish this screen while the render carries on.
        activity.findViewById(R.id.doInBackground).performClick();
        assertTrue(RenderService.runInBackground);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        busy.countDown();
        Audio[] done = new Audio[1];
        WavFixture.waitFor(() -> {
            Intent sent;
            // getNextStartedService consumes each request, so every poll drains the queue. Only
            // the completion action is forwarded to the service, with start id 2.
            while ((sent = shadowOf(app).getNextStartedService()) != null) {
                if ("ACTION_COMPlETE_NOTIFICATION".equals(sent.getAction())) {
                    done[0] = RenderTaskManager.getInstance().getCurrentAudio();
                    service.withIntent(sent).startCommand(0, 2);
                }
            }
            return done[0] != null;
        });
        // Handling the completion should make the service stop itself and leave the foreground.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // Mode 1 with interval 0.5 is expected to give 2000 + 3000 + 500 = 5500 ms.
        assertEquals(5500, WavFixture.durationMs(AndroidUtils.getMergeDirectory() + "later.mp3"), 120);
    }
}
