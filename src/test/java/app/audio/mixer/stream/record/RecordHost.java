/*
 * Shadows AudioRecord so a recording reads a generated tone instead of a microphone, and prepares
 * the host around it. feedTone sets how many frames the tone lasts. native_read_in_byte_array
 * hands them out across reads on the recording thread, and toneDone tells the test when all are
 * consumed. acceptAudioPolicies, sharedStorage and writeWav prepare the audio service, the storage
 * layout and an input file. idleLibrary and waitFor keep the main looper moving between test
 * steps.
 */
package app.audio.mixer.stream.record;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.IAudioService;
import android.os.Environment;
import android.os.Looper;

import app.audio.scan2.AudioScanner;
import app.core.mix.library.MusicLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a recording: a microphone that hands over a 440 Hz stereo tone of a given
 * length and then stays silent (Robolectric's own ShadowAudioRecord answers getMinBufferSize with a
 * mono size, 22050 bytes for 44.1 kHz stereo 16-bit, which AudioRecord itself then rejects as no
 * multiple of the 4-byte frame), and shared
 * storage laid out as on a device.
 */
@Implements(AudioRecord.class)
public class RecordHost {

    /**
     * volatile because the recording thread counts it down while the test thread polls toneDone.
     */
    private static volatile long left;
    /**
     * Keeps the sine's phase running across reads.
     */
    private static long written;

    public static boolean toneDone() {
        return left == 0;
    }

    public static void feedTone(int millis) {
        // 2000 ms at 44100 frames per second gives 88200 frames.
        left = 44100L * millis / 1000;
        written = 0;
    }

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        // A quarter second of 16-bit audio, a whole number of frames: for 44.1 kHz stereo,
        // 2·2·11025 = 44100 bytes, a multiple of the 4-byte frame.
        return 2 * channelCount * (sampleRate / 4);
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
        // Each stereo 16-bit frame is 4 bytes, so only whole frames fit and the rest of size is
        // left unfilled.
        int frames = (int) Math.min(left, size / 4);
        if (frames == 0) {
            // Once the tone is used up, each read sleeps 2 ms and returns no bytes, so the
            // recorder keeps running but gains no audio.
            try {
                Thread.sleep(2);
            } catch (InterruptedException ignored) {
            }
            return 0;
        }
        for (int f = 0; f < frames; f++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * written++ / 44100.0));
            for (int c = 0; c < 2; c++) {
                // The same sample goes to both channels, low byte first, as little-endian PCM.
                data[offset + f * 4 + c * 2] = (byte) s;
                data[offset + f * 4 + c * 2 + 1] = (byte) (s >> 8);
            }
        }
        left -= frames;
        return frames * 4;
    }

    /**
     * The audio service's part of playback capture: AudioRecord.Builder registers the capture's
     * audio policy through the static AudioManager.registerAudioPolicyStatic, which reaches
     * Robolectric's stub service (ShadowAudioManager takes only the instance registerAudioPolicy),
     * and that answers no registration id. Every other call goes to the service as before.
     */
    public static void acceptAudioPolicies() {
        // The stub service is fetched before it is replaced, so the proxy can forward to it.
        IAudioService service = ReflectionHelpers.callStaticMethod(AudioManager.class, "getService");
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", Proxy.newProxyInstance(
                IAudioService.class.getClassLoader(), new Class<?>[]{IAudioService.class}, (p, m, a) ->
                        m.getName().equals("registerAudioPolicy") ? "capture" : m.invoke(service, a)));
    }

    /**
     * Shared storage laid out as on a device: the public Music folder under the external storage
     * root (Robolectric keeps them in two unrelated temp folders), which the media store's
     * RELATIVE_PATH is taken from.
     */
    public static void sharedStorage() {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The external storage root becomes the Music folder's parent, so Music sits directly
        // under it.
        ShadowEnvironment.setExternalStorageDirectory(music.getParentFile().toPath());
    }

    /** A silent 16-bit stereo 44.1 kHz WAV file of the given length. */
    public static byte[] wav(int millis) {
        // 1000 ms gives 44100·4 = 176400 data bytes. The buffer starts zeroed, so all samples are
        // silence.
        int data = 44100 * millis / 1000 * 4;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        return b.array();
    }

    public static File writeWav(File file, int millis) throws IOException {
        // Parent folders are created first, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), wav(millis));
        return file;
    }

    /**
     * The library's scanner stays busy until its RescanRunnable, posted 6 s after each scan, puts
     * it back to idle. A test that ends before that leaves it busy for the next one, whose main
     * looper no longer holds that runnable: before a test the scanner is put back to idle, after
     * one the looper runs on until the scanner is idle.
     */
    public static void idleLibrary(boolean before) {
        AudioScanner scanner = MusicLibrary.getInstance().scanner;
        if (scanner == null) {
            return;
        }
        if (before) {
            // Before a test, the state is set straight to idle, since the runnable that would do
            // it is gone.
            scanner.scanState.set(0);
        } else {
            waitFor(() -> {
                // Each check moves app time 7 s, past the 6 s delay, so the pending RescanRunnable
                // runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
                return scanner.scanState.get() == 0;
            });
        }
    }

    /**
     * Runs the main looper until the condition holds, while the app's other threads do their work;
     * the fake clock stays where it is (a step in app time is the test's to take). A minute of
     * real time is only the deadline for a condition that never comes.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long deadline = System.nanoTime() + Duration.ofMinutes(1).toNanos();
        // Idles once first, so work already posted runs before the first read.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs what the final step posted, before the condition is read again.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

}
