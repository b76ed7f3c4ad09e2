/*
 * Passes a crossfade's progress value to the album view of the auto-mixer activity, which must be
 * the target, so the transition drawing follows the timer.
 */
package app.audio.mixer.automix;

import com.prisario.mix.activity.ActivityAutoMixer;

import app.audio.system.CallbackList;

public final class TranslateProgressAction implements CallbackList.Action {
    public final AutoMixer.Crossfade state;
    public final float progress;

    public TranslateProgressAction(AutoMixer.Crossfade crossfade, float progress) {
        this.state = crossfade;
        this.progress = progress;
    }

    @Override
    public final void accept(Object target) {
        ((ActivityAutoMixer) target).albumView.setTranslateProgress(this.progress);
    }
}
