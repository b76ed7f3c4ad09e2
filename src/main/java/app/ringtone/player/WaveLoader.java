/*
 * A worker task for the cutter. run decodes the file into an ImageCurve, with this object as the
 * decoder's listener, and posts the result to AudioTrimActivity.onWaveLoaded on the main thread
 * unless loading was cancelled.
 */
package app.ringtone.player;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;

import app.audio.parser.ImageCurve;
import app.audio.parser.SoundFile;
import app.base.MainHandler;

/**
 * Loads the cutter's sound and its level curve on a worker thread (the decoder is picked by file
 * extension) and hands them to the activity on the main thread; null means the file could not be
 * read. Setting cancelled makes the decoder stop.
 */
public class WaveLoader implements SoundFile.DecodeListener, Runnable {
    public final AudioTrimActivity activity;
    public final Audio audio;
    /**
     * volatile, so a cancel set on one thread is seen by the worker and by the posted runnable.
     */
    public volatile boolean cancelled;

    public WaveLoader(AudioTrimActivity activity, Audio audio) {
        this.activity = activity;
        this.audio = audio;
    }

    @Override
    public void run() {
        final ImageCurve curve = ImageCurve.loadCurve(audio.data, this);
        // A cancel that comes during decoding posts nothing.
        if (cancelled) {
            return;
        }
        MainHandler.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because a cancel can arrive between posting
                // and running.
                if (!cancelled) {
                    activity.onWaveLoaded(curve);
                }
            }
        });
    }
}
