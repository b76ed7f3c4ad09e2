/*
 * Switches the auto-mixer screen into its transition layout when a crossfade begins: the album
 * view enters translating mode, the control panel is hidden but keeps its layout space, and the
 * mask view is shown.
 */
package app.audio.mixer.automix;

import android.view.View;

import com.prisario.mix.activity.ActivityAutoMixer;

import app.audio.system.CallbackList;

public final class TranslateStartAction implements CallbackList.Action {
    public final AutoMixer.Crossfade state;

    public TranslateStartAction(AutoMixer.Crossfade crossfade) {
        this.state = crossfade;
    }

    @Override
    public final void accept(Object target) {
        ActivityAutoMixer mixer = (ActivityAutoMixer) (SleepListener) target;
        mixer.albumView.setTranslating(true);
        mixer.controlPanel.setVisibility(View.INVISIBLE);
        mixer.translateMaskView.setVisibility(View.VISIBLE);
    }
}
