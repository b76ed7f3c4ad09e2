/*
 * Loads two Audio files into fresh MediaPlayers for a DualPlayer while holding its lock, so no
 * playback call sees a half-swapped pair. Both are prepared synchronously; the longer one becomes
 * the primary, and the seek step follows the shorter duration. On success, listeners get the pair
 * in primary, secondary order. On any failure, both new players are released and a fixed error
 * code goes through the owner's onError.
 */
package app.ringtone.player;

import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;

import com.prisario.ringtone.entity.Audio;

import app.privacy.AndroidUtils;

public class PrepareTask implements Runnable {
    public final Audio first;
    public final Audio second;
    public final DualPlayer owner;

    public PrepareTask(DualPlayer owner, Audio first, Audio second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        boolean success = true;
        MediaPlayer firstPlayer = null;
        MediaPlayer secondPlayer = null;
        synchronized (owner.lock) {
            try {
                // Releases the previous pair first, which also clears the owner's references.
                owner.releasePlayers();
                firstPlayer = new MediaPlayer();
                secondPlayer = new MediaPlayer();
                firstPlayer.setDataSource(first.data);
                secondPlayer.setDataSource(second.data);
                firstPlayer.prepare();
                secondPlayer.prepare();
                Audio primaryAudio;
                Audio secondaryAudio;
                int dur1 = firstPlayer.getDuration();
                int dur2 = secondPlayer.getDuration();
                primaryAudio = first;
                primaryAudio.duration = dur1;
                secondaryAudio = second;
                secondaryAudio.duration = dur2;
                // Example: durations 20000 and 30000 make the second file primary, with seekStep
                // from 20000; equal durations keep the first file as primary.
                if (dur1 < dur2) {
                    // first is shorter
                    owner.primary = secondPlayer;
                    owner.secondary = firstPlayer;
                    owner.seekStep = AndroidUtils.getSeekStepForDuration(dur1);
                    Audio temp = primaryAudio;
                    primaryAudio = secondaryAudio;
                    secondaryAudio = temp;
                } else {
                    owner.primary = firstPlayer;
                    owner.secondary = secondPlayer;
                    owner.seekStep = AndroidUtils.getSeekStepForDuration(dur2);
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    owner.primaryEnhancer = new LoudnessEnhancer(owner.primary.getAudioSessionId());
                    owner.secondaryEnhancer = new LoudnessEnhancer(owner.secondary.getAudioSessionId());
                }
                owner.notifyListeners(primaryAudio, secondaryAudio);
            } catch (Exception e) {
                success = false;
            } finally {
                if (!success) {
                    owner.releasePlayer(firstPlayer);
                    owner.releasePlayer(secondPlayer);
                    owner.onError(null, 1879048193, 0);
                }
                // Completion and error callbacks are attached to whatever players the owner holds
                // after the attempt, after listeners were notified.
                if (owner.primary != null) {
                    owner.primary.setOnCompletionListener(owner);
                    owner.primary.setOnErrorListener(owner);
                }
                if (owner.secondary != null) {
                    owner.secondary.setOnCompletionListener(owner);
                    owner.secondary.setOnErrorListener(owner);
                }
            }
        }

    }
}
