/*
 * Binds one deck's boost toggle, volume bar and visualizer to its channel, picking deck 0 or 1
 * from left. The constructor sets the toggle from effect 4's enabled flag and the bar from the
 * channel volume scaled by the bar maximum. onBoostChanged keeps the loudness effect and the
 * stored flag in step. onProgressChanged turns user drags into a 0..1 channel volume. pulse
 * replays the visualizer animation using the master gain as its level.
 */
package app.ui.sidepanel;

import android.view.View;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.view.CustomSeekBar;
import com.prisario.mix.view.SelectBox;
import com.prisario.mix.view.VolumeSeekBar;
import com.prisario.mix.view.visualizer.VisualizerView;
import com.prisario.mix.view.visualizer.VisualizerViewBase;

import app.audio.effect.BaseEffect;
import app.audio.effect.EqualizerSettings;
import app.audio.effect.LoudnessEffect;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.audio.mixer.stream.PitchControl;

import music.mixer.audio.effect.dj.mixer.R;

public class SoundControls extends SidePanelBase<MainActivity> implements SelectBox.OnSelectChangedListener,
		CustomSeekBar.SeekBarChangeListener {
	public final Deck mixer;
	public final PitchControl effects;
	public VisualizerView visualizerView;
	public final VolumeSeekBar volumeSeekBar;

	public SoundControls(final MainActivity mainActivity, final View view, final boolean left) {
		super(mainActivity, left);
		// Left uses deck 0 and right uses deck 1; effects is that deck's effect chain.
		this.mixer = AudioEngine.getInstance().getChannel(!left ? 1 : 0);
		this.effects = this.mixer.effects;
		final SelectBox selectBox = view.findViewById(left ? R.id.sound_boost_left : R.id.sound_boost_right);
		selectBox.setOnSelectChangedListener(this);
		(this.volumeSeekBar = (VolumeSeekBar) view
				.findViewById((left ? R.id.seekbar_sound_left : R.id.seekbar_sound_right))).setAnimatorDrawableColor(
				this.activity.getResources().getColor(left ? R.color.theme_color_left : R.color.theme_color_right));
		this.volumeSeekBar.rangeStart = 0;
		this.volumeSeekBar.rangeEnd = 10;
		this.volumeSeekBar.setOnSeekBarChangeListener(this);
		this.visualizerView = (VisualizerView) view
				.findViewById((left ? R.id.sound_visualizer_left : R.id.sound_visualizer_right));
		selectBox.setSelected(this.effects.getEffectEnabled(4, false));
		// Example: a channel volume of 0.6 with a max of 10 gives progress 6.
		this.volumeSeekBar.setProgress((int) (this.volumeSeekBar.getMax() * this.mixer.channelVolume));
	}

	public void pulse(EqualizerSettings equalizerSettings) {
		final VisualizerViewBase visualizer = this.visualizerView;
		final float level = equalizerSettings.masterGain;
		// Cancels any running animation before its values are changed and it is restarted.
		if (visualizer.animator.isRunning()) {
			visualizer.animator.cancel();
		}
		// restart the fade-out from full strength at the new level
		visualizer.animationFraction = 1.0f;
		visualizer.level = level;
		visualizer.animator.setFloatValues(1.0f, 0.0f);
		visualizer.animator.start();
	}

	/**
	 * Acts only when changed is set. The loudness effect is flipped and refreshed only on a real
	 * change, but the enabled flag is always written.
	 */
	public void onBoostChanged(final SelectBox selectBox, final boolean changed, final boolean enabledRequested) {
		if (changed) {
			final PitchControl effects = this.effects;
			// The cast requires effect 4 to be a LoudnessEffect.
			final BaseEffect effect = (LoudnessEffect) effects.getEffect(4);
			if (effect.enabled != enabledRequested) {
				effect.enabled = enabledRequested;
				effect.refresh();
			}
			effects.setEffectEnabled(4, enabledRequested);
		}
	}

	@Override
	public void onProgressChanged(final CustomSeekBar seekBar, final int progress, final boolean fromUser) {
		// Only changes flagged by fromUser set the volume: progress 5 of max 10 gives 0.5.
		if (fromUser) {
			final float volume = progress * 1.0f / seekBar.getMax();
			this.mixer.setChannelVolume(volume);
		}
	}

	@Override
	public void onStartTrackingTouch(final CustomSeekBar customSeekBar) {
	}

	@Override
	public void onStopTrackingTouch(final CustomSeekBar customSeekBar) {
	}
}
