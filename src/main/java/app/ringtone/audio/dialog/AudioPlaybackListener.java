/*
 * Callbacks for play state, current audio and progress; AudioListFragment registers with
 * PlayerManager to receive them.
 */
package app.ringtone.audio.dialog;

import com.prisario.ringtone.entity.Audio;

public interface AudioPlaybackListener {
    void onPlayStateChanged(boolean isPlaying);

    void onAudioChanged(Audio audio);

    void onPlaybackProgress(int duration, int position);
}
