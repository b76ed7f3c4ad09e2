/*
 * Restores the normal layout when a crossfade finishes, undoing TranslateStartAction: the control
 * panel returns, the album view leaves translating mode and the mask is hidden. The activity's
 * players are then updated with the mixer's current deck and the crossfade's outgoing deck.
 */
package app.audio.mixer.automix;

import android.view.View;

import com.prisario.mix.activity.ActivityAutoMixer;

import app.audio.system.CallbackList;

public final class TranslateEndAction implements CallbackList.Action {
    public final AutoMixer.Crossfade state;

    public TranslateEndAction(AutoMixer.Crossfade state) {
        this.state = state;
    }

    @Override
    public final void accept(Object target) {
        AutoMixer.Crossfade state = this.state;
        ActivityAutoMixer mixer = (ActivityAutoMixer) (SleepListener) target;
        mixer.controlPanel.setVisibility(View.VISIBLE);
        mixer.albumView.setTranslating(false);
        mixer.translateMaskView.setVisibility(View.GONE);
        mixer.updatePlayers(state.getMixer().currentDeck, state.from);
    }
}
