/*
 * Opens ActivityAudioItemSelect for a newly created playlist set, passing the library activity's
 * landscape flag. The cast needs the dialog's activity to be ActivityAudioLibrary, which
 * CreatePlaylistTask checks before posting this.
 */
package app.mix.dialog;

import com.prisario.mix.activity.ActivityAudioItemSelect;
import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.data.AudioItemSet;

public final class OpenAudioSelectTask implements Runnable {
    public final DialogNewPlaylist owner;
    public final AudioItemSet items;

    public OpenAudioSelectTask(DialogNewPlaylist dialog, AudioItemSet audioItemSet) {
        owner = dialog;
        items = audioItemSet;
    }

    @Override
    public final void run() {
        DialogNewPlaylist dialog = owner;
        AudioItemSet set = items;
        ActivityAudioItemSelect.start(dialog.activity, set, ((ActivityAudioLibrary) dialog.activity).landscape);
    }
}
