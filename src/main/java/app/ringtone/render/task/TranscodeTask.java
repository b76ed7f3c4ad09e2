/*
 * Runs an AudioTranscoder as a render task, writing to the path start() chose and reporting its
 * events to the shared RenderTaskManager.
 */
package app.ringtone.render.task;

import android.content.Context;

import com.prisario.audio.AudioTranscoder;
import com.prisario.ringtone.entity.Audio;

public class TranscodeTask extends MergeProcessor<AudioTranscoder> {

    public TranscodeTask(Context context, Audio audio) {
        super(context, RenderTaskManager.getInstance(), new AudioTranscoder(null), audio);
    }

    @Override
    public void execute() {
        processor.process(outputPath);
    }
}
