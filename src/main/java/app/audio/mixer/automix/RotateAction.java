/*
 * Shows the mixer's combined play state on screen: the play button is selected and the album art
 * rotates only while at least one deck plays. The state is read when the action runs, not when it
 * is created.
 */
package app.audio.mixer.automix;

import com.prisario.mix.activity.ActivityAutoMixer;

import app.audio.system.CallbackList;

public final class RotateAction implements CallbackList.Action {
    public final AutoMixer autoMixer;

    public RotateAction(AutoMixer autoMixer) {
        this.autoMixer = autoMixer;
    }

    @Override
    public final void accept(Object target) {
        boolean playing = this.autoMixer.isPlaying();
        ActivityAutoMixer mixer = (ActivityAutoMixer) (SleepListener) target;
        mixer.playPauseButton.setSelected(playing);
        mixer.albumView.setRotateEnable(playing);
    }
}
