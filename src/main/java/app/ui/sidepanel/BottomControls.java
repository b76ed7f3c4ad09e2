/*
 * Drives one deck's bottom button row (add music, play/pause, set cues, hold-to-call cues and
 * effect reset) and, on the left instance only, the crossfade bar. The constructor resolves deck 0
 * or 1, binds the buttons inside the side-specific bottom layout, and reads a per-deck flag that
 * keeps the add-music button shining. syncSeekBar sets the bar from the engine's tempo field
 * scaled by the bar maximum. onProgressChanged sends user drags to setCrossfade as a 0..1
 * fraction. Reset clears effects through the tool panel and then refreshes whichever effect panels
 * exist.
 */
package app.ui.sidepanel;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.view.CrossFadeSeekBar;
import com.prisario.mix.view.CustomSeekBar;
import com.prisario.mix.view.ShineImageView;

import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.misc.RecordPreferences;
import app.privacy.AndroidUtils;
import app.util.AppUtils;
import d.e.j.k.loop.HoldTouchListener;
import d.e.j.k.loop.LoopMarkers;

import music.mixer.audio.effect.dj.mixer.R;

public class BottomControls extends SidePanelBase<MainActivity> implements View.OnClickListener, CustomSeekBar.SeekBarChangeListener {
    public final Deck channel;
    /**
     * This is the deck's fadeControl, shared with CueHoldListener, which acts on its noMarker.
     */
    public final LoopMarkers cueController;
    public CrossFadeSeekBar crossFadeSeekBar;
    public ShineImageView addMusicButton;
    public ImageView playPauseButton;
    public TextView setCuesButton;
    public ImageView callCuesButton;
    public TextView resetButton;
    /**
     * Reset reads eqController, fxPanel and eqPanel from here, so it must be set; the two panels
     * may be null.
     */
    public ToolPanel toolPanel;

    public BottomControls(final MainActivity mainActivity, final View view, final boolean left, final ToolPanel toolPanel) {
        super(mainActivity, left);
        this.toolPanel = toolPanel;
        final AudioEngine instance = AudioEngine.getInstance();
        final int deckIndex = !left ? 1 : 0;
        this.channel = instance.getChannel(deckIndex);
        this.cueController = this.channel.fadeControl;
        final View bottomLayout = view.findViewById(left ? R.id.bottom_layout_left : R.id.bottom_layout_right);
        this.addMusicButton = bottomLayout.findViewById(R.id.add_music);
        this.playPauseButton = bottomLayout.findViewById(R.id.play_pause);
        this.setCuesButton = bottomLayout.findViewById(R.id.set_cues);
        this.callCuesButton = bottomLayout.findViewById(R.id.call_cues);
        this.resetButton = bottomLayout.findViewById(R.id.reset);
        // Holding call-cues goes through HoldTouchListener to CueHoldListener, which toggles the
        // marker on press and clears it on release.
        this.callCuesButton.setOnTouchListener(new HoldTouchListener(new CueHoldListener(this), null));
        // The flag defaults to true, so the button shines until onItemChanged first sees a loaded
        // item for this deck.
        if (RecordPreferences.getInstance().getBoolean("key_show_add_music_shine_" + deckIndex, true)) {
            this.addMusicButton.setShine(true);
        }
        this.addMusicButton.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.setCuesButton.setOnClickListener(this);
        this.resetButton.setOnClickListener(this);
        // Only the left instance finds and listens to the crossfade bar; on the right it stays
        // null, and every later bar step is skipped.
        if (left) {
            (this.crossFadeSeekBar = view.findViewById(R.id.seekbar_cross)).setOnSeekBarChangeListener(this);
        }
        if (this.crossFadeSeekBar != null) {
            final CrossFadeSeekBar crossFadeSeekBar = this.crossFadeSeekBar;
            final int leftColor = mainActivity.getResources().getColor(R.color.theme_color_left);
            final int rightColor = mainActivity.getResources().getColor(R.color.theme_color_right);
            if (crossFadeSeekBar.leftArrow != null) {
                crossFadeSeekBar.leftArrow.setColorFilter(leftColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (crossFadeSeekBar.rightArrow != null) {
                crossFadeSeekBar.rightArrow.setColorFilter(rightColor, PorterDuff.Mode.SRC_ATOP);
            }
            crossFadeSeekBar.invalidate();
            this.crossFadeSeekBar.bringToFront();
            // Starts the bar at the engine's current value.
            this.syncSeekBar();
        }
    }

    /**
     * A loaded item clears this deck's shine flag for good and enables play, set-cue and call-cue.
     * Null disables those three but leaves add-music enabled and the flag untouched. The key index
     * (!left ? 1 : 0) equals the constructor's deckIndex.
     */
    public void onItemChanged(final AudioItem item) {
        if (item != null) {
            RecordPreferences.getInstance().putBoolean2("key_show_add_music_shine_" + (!this.left ? 1 : 0), false);
            this.addMusicButton.setShine(false);
            this.playPauseButton.setEnabled(true);
            this.setCuesButton.setEnabled(true);
            this.callCuesButton.setEnabled(true);
            return;
        }
        this.playPauseButton.setEnabled(false);
        this.setCuesButton.setEnabled(false);
        this.callCuesButton.setEnabled(false);
    }

    public void syncSeekBar() {
        if (this.crossFadeSeekBar != null) {
            // Example: a tempo of 0.25 with a max of 100 sets progress 25.
            this.crossFadeSeekBar.setProgress((int)(AudioEngine.getInstance().tempo * this.crossFadeSeekBar.getMax()));
            this.crossFadeSeekBar.updateArrowAnimation();
            this.crossFadeSeekBar.invalidate();
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.add_music:
                // Throttled taps are ignored; otherwise the library opens through an
                // AudioLibraryLauncher handed to the interstitial call.
                if (AndroidUtils.isClickAllowed()) {
                    AppUtils.showInterstitialAd(this.activity, new AudioLibraryLauncher(this));
                    break;
                }
                break;
            case R.id.play_pause:
                this.channel.togglePlay();
                break;
            case R.id.reset:
                // Effects are reset first, then whichever of the fx panel and the EQ bands exist
                // are refreshed.
                this.toolPanel.eqController.resetEffects();
                if (this.toolPanel.fxPanel != null) {
                	this.toolPanel.fxPanel.refresh();
                }
                if (this.toolPanel.eqPanel != null) {
                	final EqPanel eqPanel = this.toolPanel.eqPanel;
                	for (EqPanel.EqBand eqBand : eqPanel.bands) {
                		eqBand.refresh();
                	}
                    break;
                }
                break;
            case R.id.set_cues:
            	final LoopMarkers cueController = this.cueController;
            	// Sets noMarker to the current position.
            	cueController.setMarkerToPosition(cueController.noMarker, true);
            	break;
        }
    }

    /**
     * Only changes flagged by fromUser on the crossfade bar reach the engine. The 1.0f forces
     * float division: progress 30 of max 100 gives 0.3.
     */
    @Override
    public void onProgressChanged(final CustomSeekBar seekBar, final int progress, final boolean fromUser) {
        if (seekBar == this.crossFadeSeekBar && fromUser) {
            final float crossfade = progress * 1.0f / seekBar.getMax();
            AudioEngine.getInstance().setCrossfade(crossfade);
        }
    }

    @Override
    public void onStartTrackingTouch(final CustomSeekBar customSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(final CustomSeekBar customSeekBar) {
    }
}
