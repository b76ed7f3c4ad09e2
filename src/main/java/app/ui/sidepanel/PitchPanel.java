/*
 * Drives one deck's tempo controls: a compact layout with the BPM and a pitch button, and an
 * expanded layout with a seek bar, reset, OK and a music toggle. The deck's PitchControl holds the
 * tempo as a normalized value in which 0.5 is neutral, and the seek bar mirrors it as progress
 * divided by getMax(). Seek bar drags, reset and sync write that value, then refresh the bar and
 * the reset button's selection. setBpm supplies the track's base BPM, which the labels multiply by
 * the converted tempo factor and which unlocks the BPM dialog. Sync sets this deck's tempo so its
 * effective BPM matches the other deck's.
 */
package app.ui.sidepanel;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.view.CustomSeekBar;

import androidx.core.widget.ImageViewCompat;

import app.base.Logger;
import app.base.ToastUtils;
import app.privacy.AndroidUtils;
import app.mix.dialog.BpmSettingDialog;
import app.audio.effect.SpeedEffect;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.audio.mixer.stream.PitchControl;
import app.util.AppUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class PitchPanel extends SidePanelBase<MainActivity> implements View.OnClickListener, CustomSeekBar.SeekBarChangeListener {

    public final Deck deck;
    /**
     * Same object as deck.effects; every tempo read and write in this panel goes through it.
     */
    public final PitchControl pitchControl;

    public final TextView syncButton;
    public View layoutPrimary;
    public View layoutSecondary;
    public final TextView bpm2View;
    public final TextView bpmView;
    public final CustomSeekBar pitchSeekBar;
    public ImageView musicButton;
    public final TextView resetButton;
    /**
     * Base BPM of the loaded track as last passed to setBpm; zero until then.
     */
    public float bpm;
    /**
     * bpm multiplied by the current tempo factor, recomputed by updateBpmLabels.
     */
    public float tempoBpm;
    /**
     * Latched true by the first setBpm call and never cleared here; clicks on the BPM labels are
     * ignored until then.
     */
    public boolean hasBpm;

    public PitchPanel(MainActivity context, ViewGroup parent, boolean left) {
        super(context, left);
        deck = AudioEngine.getInstance().getChannel(left ? 0 : 1);
        pitchControl = deck.effects;

        layoutPrimary = parent.findViewById(R.id.layout_1);
        layoutPrimary.setVisibility(View.VISIBLE);

        layoutSecondary = parent.findViewById(R.id.layout_2);
        layoutSecondary.setVisibility(View.GONE);
        layoutSecondary.setOnTouchListener(ConsumeTouchListener.instance);

        syncButton = context.findViewById(left ? R.id.pitch_btn_sync_left : R.id.pitch_btn_sync_right);
        syncButton.setOnClickListener(this);

        TextView pitchButton = layoutPrimary.findViewById(R.id.btn_pitch);
        pitchButton.setOnClickListener(this);

        musicButton = layoutSecondary.findViewById(R.id.btn_music);
        // Selected means the music toggle is off, so the selection is kept as the inverse of
        // pitchControl.isEnabled().
        musicButton.setSelected(!pitchControl.isEnabled());
        musicButton.setOnClickListener(this);

        bpm2View = layoutPrimary.findViewById(R.id.bpm2);
        bpmView = layoutSecondary.findViewById(R.id.bpm);
        bpmView.setOnClickListener(this);
        bpm2View.setOnClickListener(this);
        TextView okButton = layoutSecondary.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        resetButton = layoutSecondary.findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);

        pitchSeekBar = layoutSecondary.findViewById(R.id.seekbar_pitch);
        // These bounds are set on the bar only; the tempo is still derived from progress divided
        // by getMax(), not from them.
        pitchSeekBar.rangeStart = -12;
        pitchSeekBar.rangeEnd = 12;
        pitchSeekBar.setOnSeekBarChangeListener(this);

        // The right deck swaps in its own backgrounds and colors, while the left deck keeps the
        // layout's defaults.
        if (!left) {
            pitchButton.setBackgroundResource(R.drawable.pitch_bg_reset_selector_right);
            pitchButton.setTextColor(context.getResources().getColorStateList(R.color.pitch_text_color_selector_right));
            musicButton.setBackgroundResource(R.drawable.pitch_bg_reset_selector_right);
            ImageViewCompat.setImageTintList(musicButton, context.getResources().getColorStateList(R.color.pitch_text_color_selector_right));
            resetButton.setBackgroundResource(R.drawable.pitch_bg_reset_selector_right);
            resetButton.setTextColor(context.getResources().getColorStateList(R.color.pitch_text_color_selector_right));
            int color = context.getResources().getColor(R.color.theme_color_right);
            bpm2View.setTextColor(color);
            bpmView.setTextColor(color);
            okButton.setBackgroundResource(R.drawable.pitch_bg_reset_selector_right);
            okButton.setTextColor(context.getResources().getColorStateList(R.color.pitch_text_color_selector_right));
        }
        updateResetState();

        // Restores the thumb from the stored tempo, so a normalized tempo of 0.5 puts it at half
        // of getMax().
        pitchSeekBar.setProgress((int) (pitchControl.getTempo() * pitchSeekBar.getMax()));
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Switching layouts returns early, so the updateResetState call at the end is skipped
        // because the tempo has not changed.
        if (id == R.id.btn_pitch) {
            layoutPrimary.setVisibility(View.GONE);
            layoutSecondary.setVisibility(View.VISIBLE);
            return;
        } else if (id == R.id.btn_ok) {
            layoutPrimary.setVisibility(View.VISIBLE);
            layoutSecondary.setVisibility(View.GONE);
            return;
        } else if (id == R.id.btn_music) {
            // The toggle flips first and its new state is read back, so enabled is true when the
            // button ends up unselected, and effect slots 7 and 5 are switched together.
            musicButton.setSelected(!musicButton.isSelected());
            boolean enabled = !musicButton.isSelected();
            pitchControl.setEffectEnabled(7, enabled);

            SpeedEffect tempoEffect = (SpeedEffect) pitchControl.getEffect(5);
            tempoEffect.applyEnabled(enabled);

        } else if (id == R.id.pitch_btn_sync_left || id == R.id.pitch_btn_sync_right) {
            boolean syncSuccess;
            {
                PitchControl controller = pitchControl;
                // The controller's sessionId serves as the deck index, and (index + 1) % 2 picks
                // the other of the two decks: 0 gives 1, and 1 gives 0.
                int deckIndex = controller.sessionId;
                Deck otherDeck = AudioEngine.getInstance().getChannel((deckIndex + 1) % 2);
                Deck currentDeck = AudioEngine.getInstance().getChannel(controller.sessionId);
                float currentBpm = (currentDeck.audioItem != null ? currentDeck.audioItem.bpm : 0);
                float otherBpm = (otherDeck.audioItem != null ? otherDeck.audioItem.bpm : 0);
                // A missing item or a non-positive BPM on either deck aborts the sync and leaves
                // the tempo untouched.
                if (currentBpm <= 0 || otherBpm <= 0) {
                    syncSuccess = false;
                } else {
                    float tempoP = otherDeck.effects.getTempo();
                    float tempo = SpeedEffect.convertTempo(tempoP);
                    // The other deck's playing BPM divided by this track's base BPM gives the
                    // factor needed here; for example, the other deck at factor 1.0 and 128 BPM
                    // against a 120 BPM track gives about 1.067.
                    float currentTempo = tempo * otherBpm / currentBpm;
                    float position;
                    // Maps the factor back to the normalized tempo, splitting 0.5 to 2.0 at 1.0
                    // into two halves: 0.75 becomes 0.25, 1.5 becomes 0.75, and factors outside
                    // the range clamp to 0 or 1.
                    if (currentTempo < 0.5f) {
                        // 当currentTempo小于0.5f时，直接返回0f。
                        position = 0f;
                    } else if (currentTempo < 1f) {
                        // 当currentTempo在[0.5f, 1f)之间时进行线性插值。
                        position = ToastUtils.inverseLerp(0.5f, 1f, currentTempo) / 2f;
                    } else if (currentTempo < 2f) {
                        // 当currentTempo在[1f, 2f)之间时进行线性插值。
                        position = ToastUtils.inverseLerp(1f, 2f, currentTempo) / 2f + 0.5f;
                    } else {
                        // 当currentTempo大于等于2f时，直接返回1f。
                        position = 1f;
                    }

                    if (Logger.enabled) {
                        Log.e("BassEffectManager", "syncTempo otherTempoP:" + tempoP + " otherTempo:" + tempo);
                        Log.e("BassEffectManager", "syncTempo otherBpm:" + otherBpm + " currentBpm:" + currentBpm);
                        Log.e("BassEffectManager", "syncTempo tempo:" + currentTempo + " tempoP:" + position);
                    }
                    controller.setTempo(position);
                    syncSuccess = true;
                }
            }

            if (!syncSuccess) return;
            // Both widgets are re-read from pitchControl after setTempo, so they show the value it
            // holds.
            musicButton.setSelected(!pitchControl.isEnabled());
            pitchSeekBar.setProgress((int) (pitchControl.getTempo() * pitchSeekBar.getMax()));
        } else if (id == R.id.btn_reset) {
            // 0.5 is the neutral value that updateResetState tests for, so the reset button ends
            // up unselected.
            pitchControl.setTempo(0.5f);
            pitchSeekBar.setProgress((int) (pitchControl.getTempo() * pitchSeekBar.getMax()));
        } else if (id == R.id.bpm || id == R.id.bpm2) {
            // Clicks are rate-limited by isClickAllowed and ignored until setBpm has run, and an
            // empty deck gets a toast instead of the dialog.
            if (!AndroidUtils.isClickAllowed() || !hasBpm) return;
            if (deck.audioItem == null) {
                ToastUtils.showToast(activity, R.string.bpm_tap_error_0);
                return;
            }
            float tempoP = pitchControl.getTempo();
            float tempo = SpeedEffect.convertTempo(tempoP);
            AudioItem audioItem = deck.audioItem;
            // The dialog receives the base BPM, the item's original BPM and the current tempo
            // factor under the keys BpmSettingDialog reads.
            float bpm = this.bpm;
            float originalBpm = audioItem != null ? audioItem.originalBpm : bpm;
            Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_LEFT", left);
            bundle.putFloat("KEY_BPM_VALUE", bpm);
            bundle.putFloat("KEY_BPM_INIT_VALUE", originalBpm);
            bundle.putFloat("KEY_TEMPO_VALUE", tempo);
            BpmSettingDialog dialog = new BpmSettingDialog();
            dialog.setArguments(bundle);
            dialog.show(activity.getSupportFragmentManager(), null);
            return;
        } else {
            return;
        }
        updateResetState();
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write the tempo, as progress divided by max; other calls only refresh
        // the labels.
        if (fromUser) {
            float seekBar2Value = (float) progress / seekBar.getMax();
            pitchControl.setTempo(seekBar2Value);
            updateResetState();
        }
        updateBpmLabels();
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }

    public final void updateBpmLabels() {
        float tempo = SpeedEffect.convertTempo(pitchControl.getTempo());
        tempoBpm = bpm * tempo;
        // Below 1 BPM, which includes the zero before setBpm, both labels show 0.0 instead of a
        // formatted value.
        if (tempoBpm < 1f) {
            bpmView.setText("0.0");
            bpm2View.setText("0.0");
        } else {
            String bpmStr = AppUtils.formatVersion(tempoBpm);
            bpmView.setText(bpmStr);
            bpm2View.setText(bpmStr);
        }
    }

    public void setBpm(float value) {
        if (!hasBpm) {
            hasBpm = true;
        }
        bpm = value;
        updateBpmLabels();
    }

    public final void updateResetState() {
        // The button is selected whenever the tempo differs from 0.5 by isFloatEqual's test.
        resetButton.setSelected(!AndroidUtils.isFloatEqual(pitchControl.getTempo(), 0.5f));
    }
}
