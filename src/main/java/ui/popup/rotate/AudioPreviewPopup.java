/*
 * A dialog that previews a single audio item, with a play/pause button, a seek bar, and
 * current-time and total-time labels. onViewCreated binds the views and wires the seek bar.
 * Playback lives in playbackController, a PlayerPresenter that setPlaying(true) creates.
 * setPlaying(false) and onClose tear it down the same way: they remove this popup from the
 * presenter's listeners, stop the presenter and null the field. When the user drags the seek bar,
 * the player seeks and the presenter's timer is asked for an update. PreviewPlayClickListener
 * reads playbackController at click time to toggle playback.
 */
package ui.popup.rotate;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.music.view.SeekBar;
import com.lb.library.configuration.ConfigurationConstraintLayout;

import app.base.DateUtils;
import app.base.ResUtils;
import app.config.listener.ConfigAware;
import app.util.AppUtils;
import app.audio.library.ActivityDialogBase;
import app.audio.system.CallbackList;
import app.audio.system.MusicPlayer;
import app.audio.system.Player;
import app.audio.system.PlayerPresenter;
import app.popup.AnchorPopup;
import app.privacy.AndroidUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioPreviewPopup extends ActivityDialogBase implements PlayerPresenter.PresenterListener, ConfigAware {
    public final AudioItem audioItem;
    public TextView currentTimeView;
    /**
     * Null until setPlaying(true) and null again after teardown; the seek listener checks for null
     * before seeking.
     */
    public PlayerPresenter playbackController;
    public ImageView playButton;
    public SeekBar progressBar;

    public AudioPreviewPopup(BaseDJMusicActivity baseDJMusicActivity, AudioItem audioItem2) {
        super(baseDJMusicActivity, false);
        this.audioItem = audioItem2;
        inflateContent();
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_audio_preview;
    }

    @Override
    public Drawable getBackground() {
        // A color of 0 is fully transparent, so only the layout's own drawing shows.
        return new ColorDrawable(0);
    }

    @Override
    public void onViewCreated(View view) {
        ((TextView) view.findViewById(R.id.dialog_music_total_time)).setText(DateUtils.formatDuration((long) this.audioItem.length));
        TextView textView = (TextView) view.findViewById(R.id.dialog_music_curr_time);
        this.currentTimeView = textView;
        textView.setText(DateUtils.formatDuration(0));
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_music_play);
        this.playButton = imageView;
        imageView.setOnClickListener(new PreviewPlayClickListener(this));
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.dialog_music_progress);
        this.progressBar = seekBar;
        // The activity theme color is used both inside the progress drawable and for the thumb, so
        // the bar matches the host screen.
        int activityThemeColor = AppUtils.getActivityThemeColor(this.activity);
        this.progressBar.setProgressDrawable(AndroidUtils.createProgressDrawable(872415231, activityThemeColor, 8));
        this.progressBar.setThumbColor(activityThemeColor);
        this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onSeekFinished(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // The label follows every progress change, whether it comes from the user or from
                // code. Only user changes (z true) seek, and only while a presenter exists.
                AudioPreviewPopup.this.currentTimeView.setText(DateUtils.formatDuration(i));
                if (z && AudioPreviewPopup.this.playbackController != null) {
                    PlayerPresenter playerPresenter = AudioPreviewPopup.this.playbackController;
                    ((MusicPlayer) playerPresenter.player).seekTo(i, false);
                    playerPresenter.timer.postUpdate();
                }
            }
        });
        // audioItem.length serves both as the total-time label and as the seek bar maximum, so
        // progress values, seeks and the current-time label all share its unit.
        this.progressBar.setMax(this.audioItem.length);
        ((ConfigurationConstraintLayout) view.findViewById(R.id.preview_content_view)).setOnAttachChangeListener(this);
    }

    // Gravity.TOP | Gravity.LEFT
    @Override
    public int getGravity() {
        return 51;
    }

    @Override
    public int[] getLocation(View view) {
        return AnchorPopup.getAnchorLocation(window, view);
    }

    @Override
    public int getWidth() {
        // The width is 70% of the screen width but never less than 300dp. For example, on a 1080px
        // screen at density 3, 0.7 × 1080 = 756 is below 900, so 900px is used.
        return Math.max((int) (((float) ResUtils.getScreenWidth(this.activity)) * 0.7f), AndroidUtils.dpToPx(this.activity, 300.0f));
    }

    @Override
    public void onClose() {
        PlayerPresenter playerPresenter = this.playbackController;
        // Unregisters first, then stops the presenter. Dropping the reference afterwards makes
        // later seek-bar drags skip seeking.
        if (playerPresenter != null) {
            playerPresenter.listeners.items.remove(this);
            this.playbackController.stop();
            this.playbackController = null;
        }
    }

    /**
     * Starting builds a fresh presenter, adds this popup to its listeners only if it is not
     * already there, loads the item's path into the player, records the item as current and posts
     * a timer update. Stopping does the same teardown as onClose.
     */
    public void setPlaying(View view, boolean playing) {
        if (playing) {
            this.playbackController = new PlayerPresenter();
            CallbackList callbackList = this.playbackController.listeners;
            if (!callbackList.items.contains(this)) {
                callbackList.items.add(this);
            }
            PlayerPresenter playerPresenter = this.playbackController;
            AudioItem item = this.audioItem;
            Player player = playerPresenter.player;
            ((MusicPlayer) player).setDataSource(item.path, true);
            playerPresenter.currentItem = item;
            playerPresenter.timer.postUpdate();
            return;
        }
        PlayerPresenter playerPresenter = this.playbackController;
        if (playerPresenter != null) {
            playerPresenter.listeners.items.remove(this);
            this.playbackController.stop();
            this.playbackController = null;
        }
    }
}
