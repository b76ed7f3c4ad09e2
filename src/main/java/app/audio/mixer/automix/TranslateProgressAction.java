package app.audio.mixer.automix;

import com.prisario.mix.activity.ActivityAutoMixer;

import app.audio.system.CallbackList;

/**
 * Forwards crossfade progress to the album view as is, with no clamping.
 */
public final class TranslateProgressAction implements CallbackList.Action {
    public final AutoMixer.Crossfade state;
    public final float progress;

    public TranslateProgressAction(AutoMixer.Crossfade crossfade, float f) {
        this.state = crossfade;
        this.progress = f;
    }

    @Override
    public final void accept(Object target) {
        float progress = this.progress;
        ((ActivityAutoMixer) (SleepListener) target).albumView.setTranslateProgress(progress);
    }
}
