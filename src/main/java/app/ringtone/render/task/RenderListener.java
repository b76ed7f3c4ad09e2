/*
 * Receives a render task's prepare, progress and outcome events, plus finishCurrent() once the
 * task is done.
 */
package app.ringtone.render.task;

import com.prisario.ringtone.entity.Audio;

public interface RenderListener {

    void notifyComplete(Audio audio);

    void finishCurrent();

    void notifyError(Audio audio, int errorCode);

    void notifyCancelled(Audio audio);

    void notifyProgress(Audio audio, int progress);

    void notifyPrepared(Audio audio);

}
