/*
 * Links one deck's spinning album view to its audio channel: rotating the disc seeks the deck and
 * triggers a scratch sample, and tapping a disc with no valid item opens the audio library after
 * an interstitial ad. The constructor picks deck 0 or 1 from left, registers itself for the view's
 * click and rotate callbacks, and restores the per-deck rotation period before use. loadAlbumArt
 * resets the rotation and loads circle-cropped cover art. setRotatePeriod keeps the label, the
 * view's duration and the stored preference in step.
 */
package app.ui.sidepanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.view.RotateAlbumView;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSEncrypt;
import com.un4seen.bass.helper.BassError;
import com.un4seen.bass.helper.BassInitHelper;

import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.audio.mixer.stream.DiscSoundPlayer;
import app.audio.mixer.stream.SamplerTrack;
import app.base.Logger;
import app.base.ResUtils;
import app.misc.RecordPreferences;
import app.prefs.hook.SharedPreferenceHelper;
import app.privacy.AndroidUtils;
import app.util.AppUtils;
import album.image.AlbumDrawableTarget;
import album.image.CircleCropTransform;
import d.e.j.k.audiofocus.ConnectionChecker;
import ui.popup.rotate.RotatePeriodPopup;

import music.mixer.audio.effect.dj.mixer.R;

public class AlbumRotatePanel extends PanelBase<MainActivity> implements View.OnClickListener,
		RotateAlbumView.AlbumRotateListener {
	
	public final Deck channel;
	/**
	 * The index is deckIndex modulo gains.length, which keeps it below that array's length.
	 */
	public final DiscSoundPlayer scratchPlayer;
	public final RotateAlbumView albumView;
	public float rotatePeriod;
	
	/**
	 * Looked up on the activity, not inside this panel's view; its height enters both popup sizes
	 * computed in onClick.
	 */
	public final View bottomLayout;
	public final TextView periodLabel;
	
	public AlbumRotatePanel(final MainActivity mainActivity, final ViewGroup viewGroup, final boolean left) {
        super(mainActivity, viewGroup, viewGroup.findViewById(R.id.play_rotate_layout_root), left);
        final AudioEngine instance = AudioEngine.getInstance();
        final int deckIndex = !left ? 1 : 0;
        this.channel = instance.getChannel(deckIndex);
        this.scratchPlayer = instance.discPlayers[deckIndex % instance.gains.length];
        
        this.bottomLayout = this.activity.findViewById(R.id.bottom_layout);
        this.albumView = this.view.findViewById(R.id.play_rotate);
        this.albumView.setDefaultAlbumResource(R.drawable.rotate_cd_default);
        this.albumView.setLogoResource(left ? R.drawable.rotate_cd_logo_left : R.drawable.rotate_cd_logo_right);
        this.albumView.setIndicatorResource(left ? R.drawable.rotate_cd_indicator_left : R.drawable.rotate_cd_indicator_right);
        this.albumView.setIndicatorHeightFactor(0.7f);
        this.albumView.setOnClickListener(this);
        this.albumView.setOnAlbumRotateListener(this);

        this.periodLabel = this.view.findViewById(R.id.btn_rotate_period);
        this.periodLabel.setOnClickListener(this);
        float periodSeconds = 5.0f;
        // This is the same key setRotatePeriod writes. The 5-second default stands when
        // preferences are unavailable or the key has never been set.
        final String key = "rotate_period_" + (this.left ? 0 : 1);
        final SharedPreferences resolvePreferences = RecordPreferences.getInstance().resolvePreferences();
        if (resolvePreferences != null) {
            periodSeconds = resolvePreferences.getFloat(key, periodSeconds);
        }
        this.setRotatePeriod(periodSeconds, false);
        this.channel.effects.getTempo();
    }

	/**
	 * n is an offset added to the current position. Example: at 1000 with n = -200, the target 800
	 * lies below the raw position, so the deck seeks there and, being above 500, a scratch sound
	 * is triggered. A target at or past the raw position ends the drag, pauses and rewinds to 0,
	 * and n = 0 does nothing.
	 */
	@Override
	public void onRotate(final int n) {
		if (n != 0) {
			final int targetPosition = this.channel.getCurrentPosition() + n;
			if (targetPosition < this.channel.getRawPosition()) {
				this.channel.seekTo(targetPosition);
				if (targetPosition > 500) {
					final DiscSoundPlayer scratchPlayer = this.scratchPlayer;
					// With a valid handle, each rotation event drops the pending message 0 and
					// re-posts it 100 ms out, so it keeps being postponed while events arrive
					// faster than that.
					if (BassError.isHandleValid(scratchPlayer.channelHandle)) {
						scratchPlayer.handler.removeMessages(0);
						scratchPlayer.handler.sendEmptyMessageDelayed(0, 100L);
					} else {
						// play a randomly chosen scratch sample, loading it once
						BassInitHelper.init();
						final String[] discSounds = DiscSoundPlayer.discSounds;
						final String randomItem = discSounds[scratchPlayer.random
								.nextInt(discSounds.length)];
						// Handles are cached per sample name, so each name's stream is created
						// once and then reused.
						Integer value = (Integer) scratchPlayer.sampleHandles
								.get(randomItem);
						int bassStream;
						if (value == null) {
							if (Logger.enabled) {
								Log.e("BassStreamHandler",
										"StreamCreateFileUser :" + randomItem);
							}
							// Names starting with http are first mapped to a local sampler path,
							// and the result then passes through resolveAssetPath.
							bassStream = BASSEncrypt
									.BASS_StreamCreateFile(SamplerTrack
											.resolveAssetPath((randomItem
													.startsWith("http") ? AppUtils
													.getSharedInstance().resolveSamplerPath(
															randomItem)
													: randomItem)), 4);
							BassError
									.checkNoError("ScratchPlayer->loadRawHandle");
							scratchPlayer.sampleHandles.put(randomItem,
									bassStream);
						} else {
							bassStream = value;
						}
						scratchPlayer.channelHandle = bassStream;
						// Playback needs both a valid handle and granted audio focus; otherwise
						// channelHandle still holds the handle, but nothing plays and no message
						// is posted.
						if (BassError.isHandleValid(scratchPlayer.channelHandle)
								&& ConnectionChecker.getInstance()
										.requestAudioFocus()) {
							BASS.BASS_ChannelPlay(
									scratchPlayer.channelHandle, true);
							scratchPlayer.handler.sendEmptyMessageDelayed(0,
									100L);
							BassError.checkNoError("ScratchPlayer->play");
						}
					}
					return;
				}
			} else {
				this.albumView.setInterruptDrag(true);
				if(this.channel.isPlaying()) {
					this.channel.pause();
				}
				this.channel.seekTo(0);
			}
			return;
		}
	}

	/**
	 * Rotation resets to 0, and dragging is allowed only for a non-null item. Nothing loads for a
	 * destroyed activity, because Glide refuses to start a request there.
	 */
	public void loadAlbumArt(final AudioItem audioItem) {
		this.albumView.setRotateDegrees(0.0f);
		this.albumView.setDragEnable(audioItem != null);
		if (audioItem == null) {
			this.albumView.setRotateDegrees(0.0f);
		}
		final RotateAlbumView albumView = this.albumView;
		final Context context = albumView.getContext();
		if (!AppUtils.isActivityDestroyed(context)) {
			// even size, 78% of the screen width
			final int n = (int) (ResUtils.getScreenWidth(context) * 0.78f) / 2 * 2;
			// Example: a 1081 px wide screen gives 843.18, which is cast to 843 and evened to 842
			// for both override dimensions.
			final RequestBuilder<Drawable> request = Glide.with(context)
					.load(audioItem != null ? AppUtils.getAlbumArtUri(audioItem) : "").transform(new CircleCropTransform()).override(n, n)
					.signature(new ObjectKey("loadRotateAlbum"));
			request.into(new AlbumDrawableTarget(albumView));
		}
	}
	
	/**
	 * Zero or negative seconds fall back to 5. Example: 2.5 shows as 2.5S and gives a 2500 ms
	 * rotate duration.
	 */
	public void setRotatePeriod(float seconds, final boolean save) {
		if (seconds <= 0.0f) {
			seconds = 5.0f;
		}
		this.rotatePeriod = seconds;
        this.periodLabel.setText(seconds + "S");
		this.albumView.setRotateDuration((int) (1000.0f * seconds));
		// save true persists the value per deck; the constructor passes false.
		if (save) {
            final SharedPreferenceHelper instance = RecordPreferences.getInstance();
            final String key = "rotate_period_" + (this.left ? 0 : 1);
            final SharedPreferences preferences = instance.resolvePreferences();
            if (preferences != null) {
                preferences.edit().putFloat(key, seconds).apply();
            }
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btn_rotate_period:
			final int n = AndroidUtils.dpToPx(this.activity, 2.0f);
			final int bottomHeight = this.bottomLayout.getHeight();
			// Example: a panel of 600, a bottom bar of 150 and a gap of 4 give 754 * 0.667, cast
			// to 502, as the maximum popup height.
			final int maxHeight = (int) ((this.view.getHeight() + bottomHeight + n) * 0.667f);
			final int halfLabelHeight = this.periodLabel.getHeight() / 2;
			final int dialogHeight = this.view.getBottom() + halfLabelHeight - this.periodLabel.getBottom() + bottomHeight + n;
			new RotatePeriodPopup(this.activity, this, maxHeight, dialogHeight, this.rotatePeriod, this.left).show(this.periodLabel);
			break;
		case R.id.play_rotate:
			// Tapping does nothing when clicks are throttled or when the deck already holds a
			// valid item.
			if (AndroidUtils.isClickAllowed()
					&& !AppUtils.isValidItem(this.channel.audioItem)) {
				// There is one code per side, and RequestCodes.categoryOf maps both to category 0.
				final int requestCode = this.left ? 10001 : 10002;
				AppUtils.showInterstitialAd(this.activity,
						new DelayedLibraryLauncher(
								this, requestCode));
			}
			break;
		}
	}
}
