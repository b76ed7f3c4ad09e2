/*
 * Shared setup and checks for the render tests. prepare clears AudioList and RenderTaskManager
 * state and resets the media store before each test. wav writes a short square-wave file into the
 * app's files folder and registers its length with the shadow MediaPlayer. audio wraps such a file
 * as an Audio entity. decode and durationMs read a rendered file back through AudioCodec, so a
 * test can check its samples and length. waitFor and pause move the main looper: the first until a
 * condition holds, the second by one second of app time.
 */
package com.prisario.ringtone.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.prisario.audio.AudioCodec;
import com.prisario.ringtone.entity.Audio;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.audio.library.TestMediaStore;
import app.ringtone.player.AudioList;
import app.ringtone.render.task.RenderTaskManager;

/** Test audio and waiting helpers shared by the ringtone render tests. */
public final class WavFixture {
    public static final int RATE = 8000;

    private WavFixture() {
    }

    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.POST_NOTIFICATIONS");
        // The host keeps public media folders outside the external storage root; a device does not.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile().toPath());
        // Clears AudioList's list, sets both of its indexes to -1 and drops RenderTaskManager's
        // instance, so no state from a previous test carries over.
        AudioList.getInstance().audios.clear();
        AudioList.getInstance().insertPosition = -1;
        AudioList.getInstance().replaceIndex = -1;
        RenderTaskManager.instance = null;
        TestMediaStore.freshProcess();
        return app;
    }

    /** Mono 16-bit WAV at RATE Hz holding a constant-level square wave of the given amplitude. */
    public static File wav(String name, int millis, int amplitude) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "in");
        dir.mkdirs();
        File file = new File(dir, name);
        // 8000 * 1500 / 1000 gives 12000 frames of 2 bytes each, mono.
        int frames = RATE * millis / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeHeader(out, frames * 2);
        for (int i = 0; i < frames; i++) {
            // The sign flips every 10 frames: a square wave with a 20-frame period, 400 Hz at 8000
            // Hz, at constant level.
            int v = (i / 10) % 2 == 0 ? amplitude : -amplitude;
            // Low byte first, then high byte; the masks give the two's-complement bytes of
            // negative values.
            out.write(v & 0xff);
            out.write((v >> 8) & 0xff);
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        // Lets a shadow MediaPlayer on this path report millis as its duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        return file;
    }

    /**
     * Writes the 44-byte PCM header for mono 16-bit at RATE: RIFF size 36 + dataBytes, byte rate
     * RATE*2, block align 2.
     */
    private static void writeHeader(ByteArrayOutputStream out, int dataBytes) {
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + dataBytes, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, RATE, 4);
        le(out, RATE * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, dataBytes, 4);
    }

    /**
     * Writes the low n bytes of v, least significant first: v = 16 with n = 4 writes 16, 0, 0, 0.
     */
    private static void le(ByteArrayOutputStream out, int v, int n) {
        for (int i = 0; i < n; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }

    public static Audio audio(int id, File file, int millis) {
        Audio audio = new Audio();
        audio.id = id;
        // The title is the file name with every ".wav" taken out.
        audio.title = file.getName().replace(".wav", "");
        audio.data = file.getAbsolutePath();
        audio.duration = millis;
        audio.extension = "wav";
        return audio;
    }

    /**
     * Runs the main looper's due work until the condition holds, while the app's threads do theirs.
     * The app's clock stands still meanwhile, so no track plays on and no delayed rescan falls due
     * while waiting; a minute of real time is only the deadline for a failure.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time; idle() runs only work already due and leaves the app's
        // clock where it is.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs work that became due while it was being
        // met.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out on a phone-sized area so its rows exist. */
    public static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Lets a second of app time pass, as between two taps of a user. */
    public static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Decodes a file with the app's codec and gives {sample rate, channels, frames}, plus its samples. */
    public static short[] decode(String path, int[] info) {
        // The handle is released in finally, on the failing-open path as well.
        long h = AudioCodec.create(false);
        try {
            if (!AudioCodec.openDecoder(h, path)) {
                throw new AssertionError("cannot decode " + path + ": " + AudioCodec.getErrorCode(h));
            }
            int rate = AudioCodec.getParami(h, AudioCodec.KEY_SAMPLE_RATE);
            int ch = AudioCodec.getParami(h, AudioCodec.KEY_CHANNELS);
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            // The buffer holds 4096 frames of 16-bit samples across all channels. read returns
            // frames, so n * 2 * ch bytes are kept per call, and a result of 0 or less ends the
            // loop.
            byte[] buf = new byte[4096 * 2 * ch];
            int n;
            while ((n = AudioCodec.read(h, buf, 4096)) > 0) {
                pcm.write(buf, 0, n * 2 * ch);
            }
            byte[] bytes = pcm.toByteArray();
            short[] samples = new short[bytes.length / 2];
            for (int i = 0; i < samples.length; i++) {
                // Rebuilds little-endian 16-bit samples; the signed high byte carries the sign
                // through the shift.
                samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
            }
            info[0] = rate;
            info[1] = ch;
            // Samples are interleaved, so frames are samples per channel: 24000 stereo samples
            // make 12000 frames.
            info[2] = samples.length / ch;
            return samples;
        } finally {
            AudioCodec.release(h);
        }
    }

    public static int durationMs(String path) {
        int[] info = new int[3];
        decode(path, info);
        // 12000 frames at 8000 Hz give 1500 ms; the long multiply keeps long files from
        // overflowing.
        return (int) (info[2] * 1000L / info[0]);
    }
}
