/*
 * Runs an AudioMixer as a render task, writing to the path start() chose and reporting to the
 * shared RenderTaskManager.
 */
package app.ringtone.render.task;

import android.content.Context;

import com.prisario.audio.AudioMixer;
import com.prisario.ringtone.entity.Audio;

public class MixTask extends MergeProcessor<AudioMixer> {

    public MixTask(Context context, Audio audio) {
        super(context, RenderTaskManager.getInstance(), new AudioMixer(null), audio);
    }

    @Override
    public void execute() {
        processor.process(outputPath);
    }
}
