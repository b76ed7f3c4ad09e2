/*
 * Formats a deck's playback position as a time string, stores it on the album view as the first or
 * second play-time label, then asks the view to redraw. It runs as a callback action whose target
 * must be the auto-mixer activity, so any other listener fails the cast.
 */
package app.audio.mixer.automix;

import com.prisario.mix.activity.ActivityAutoMixer;
import com.prisario.mix.view.TranslateRotateAlbumView;

import app.audio.mixer.stream.Deck;
import app.audio.system.CallbackList;
import app.base.DateUtils;

public final class AlbumTitleAction implements CallbackList.Action {
    public final Deck player;
    public final int time;
    public final int duration;

    public AlbumTitleAction(Deck player, int time, int duration) {
        this.player = player;
        this.time = time;
        this.duration = duration;
    }

    @Override
    public final void accept(Object target) {
        int time = this.time;
        SleepListener action = (SleepListener) target;
        int channel = this.player.channelId;
        TranslateRotateAlbumView albumView = ((ActivityAutoMixer) action).albumView;
        String text = DateUtils.formatDuration(time);
        // Channel 0 writes the first label; every other channel id writes the second.
        if (channel == 0) {
            albumView.firstPlayTimeText = text;
        } else {
            albumView.secondPlayTimeText = text;
        }
        albumView.postInvalidate();
    }
}
