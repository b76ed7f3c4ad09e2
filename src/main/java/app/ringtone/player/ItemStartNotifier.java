/*
 * Tells every listener of the task that conversion of one Audio is starting; it is posted just
 * before ConvertTask runs for that item.
 */
package app.ringtone.player;

import com.prisario.ringtone.entity.Audio;

public class ItemStartNotifier implements Runnable {
    public final TranscodeTask manager;
    public final Audio audio;

    public ItemStartNotifier(TranscodeTask manager, Audio audio) {
        this.manager = manager;

        this.audio = audio;
    }

    @Override
    public void run() {
        for (TranscodeTask.TranscodeListener l : manager.listeners) {
            l.onItemStart(manager, audio);
        }
    }
}
