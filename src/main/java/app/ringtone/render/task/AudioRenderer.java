/*
 * Renders an Audio by running an AudioMerger into the output path that start() chose. The
 * two-argument constructor reports to the shared RenderTaskManager, and the other reports to any
 * given listener.
 */
package app.ringtone.render.task;

import android.content.Context;

import com.prisario.audio.AudioMerger;
import com.prisario.ringtone.entity.Audio;

public class AudioRenderer extends MergeProcessor<AudioMerger> {

    public AudioRenderer(Context context, Audio audio) {
        super(context, RenderTaskManager.getInstance(), new AudioMerger(null), audio);
    }

    public AudioRenderer(Context context, RenderListener dispatcher, Audio audio) {
        super(context, dispatcher, new AudioMerger(null), audio);
    }

    @Override
    public void execute() {
        processor.process(outputPath);
    }
}
