/*
 * A render job that also receives its processor's state callbacks, where start() prepares it
 * before execute() runs.
 */
package app.ringtone.render.task;

import com.prisario.audio.AudioProcessor;
import com.prisario.ringtone.entity.Audio;

public interface RenderTask<P extends AudioProcessor> extends AudioProcessor.OnStateListener {
    boolean start();

    Audio getAudio();

    void release();

    void cancel();

    void execute();
}
