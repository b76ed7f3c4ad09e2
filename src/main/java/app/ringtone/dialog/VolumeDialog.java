/*
 * Bottom dialog that edits one volume from 0 to 1 on a 0–100 bar and, on save, writes it to
 * whichever screen hosts it. onCreateView calls the overridable hooks loadArguments and then
 * initSeekBar, and onProgressChanged keeps the volume field equal to progress over the bar's max.
 * On the merge and convert screens, save writes to a list entry and a player. On the mix screen it
 * writes to the short or long track of the player. The other buttons close the dialog or move the
 * bar.
 */
package app.ringtone.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.AudioConvertActivity;
import com.prisario.ringtone.activity.AudioMergeActivity;
import com.prisario.ringtone.activity.AudioMixActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.MySeekBar;

import app.base.ColorUtil;
import app.ringtone.audio.dialog.BaseBottomDialog;
import app.ringtone.player.AudioList;
import app.ringtone.player.AudioPreviewPlayer;
import app.ringtone.player.DualPlayer;
import app.ringtone.player.MergeController;
import app.ringtone.player.PlayerManager;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class VolumeDialog extends BaseBottomDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public ImageView addButton;
    public ImageView subButton;
    public MySeekBar volumeSeekBar;
    public TextView titleView;
    public float volume;
    /**
     * Position in the shared AudioList to change; it is -1 when the argument is absent, which
     * makes save skip the list.
     */
    public int index;
    /**
     * Selects the short or the long track on the mix screen.
     */
    public boolean shortMode;

    public void initSeekBar() {
        volumeSeekBar.setMax((int) 100);
        volumeSeekBar.setProgress((int) (volume * volumeSeekBar.getMax()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onSeekFinished(SeekBar seekBar) {
    }

    public void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            volume = arguments.getFloat("volume");
            index = arguments.getInt("index", -1);
            shortMode = arguments.getBoolean("isShort", false);
        }
        // Clamps to 0 to 1, so 1.3 becomes 1; MixVolumeDialog overrides this with a wider range.
        volume = Math.max(0f, Math.min(1f, volume));
    }

    public void updateVolumeText(int progress) {
        titleView.setText(activity.getString(R.string.current_volume) + ": " + progress + "%");
        addButton.setEnabled(progress != volumeSeekBar.getMax());
        subButton.setEnabled(progress != 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 1f forces float division, so 37 of 100 gives 0.37 rather than 0.
        volume = 1f * progress / seekBar.getMax();
        updateVolumeText(progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initSeekBar, which sets the bar from volume.
        loadArguments();
        View view = inflater.inflate(R.layout.dialog_set_volume, container, false);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        view.findViewById(R.id.reset).setOnClickListener(this);
        titleView = view.findViewById(R.id.title);
        subButton = view.findViewById(R.id.sub);
        addButton = view.findViewById(R.id.add);

        androidx.core.widget.ImageViewCompat.setImageTintList(subButton,ColorUtil.createColorStateList(-1, 0x80ffffff));
        androidx.core.widget.ImageViewCompat.setImageTintList(addButton,ColorUtil.createColorStateList(-1, 0x80ffffff));

        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        volumeSeekBar = view.findViewById(R.id.seekBar);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        initSeekBar();
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.save) {
            dismissAllowingStateLoss();
            if (activity instanceof AudioMergeActivity) {
                AudioMergeActivity mergeActivity = (AudioMergeActivity) activity;
                // The entry is changed in the shared list, and the index is bounds-checked because
                // it comes from the arguments.
                List<Audio> audios = AudioList.getInstance().audios;
                if (index >= 0 && index < audios.size()) {
                    audios.get(index).volume = volume;
                    MergeController controller = mergeActivity.mergeController;
                    // Only the audio currently being previewed needs its playback volume updated
                    if (index == controller.currentIndex) {
                        AudioPreviewPlayer player = controller.player;
                        Audio audio = controller.audios.get(index);
                        float totalVolume = player.volume;
                        // A total volume below 1 scales the entry's volume, and at 1 or above the
                        // entry's volume is used as is. An entry at 0.8 plays at 0.4 with total
                        // 0.5, and at 0.8 with total 2.
                        player.setVolume(totalVolume >= 1.0F ? audio.volume : audio.volume * totalVolume);
                    }
                }
            } else if (activity instanceof AudioConvertActivity) {
                List<Audio> audios = AudioList.getInstance().audios;
                if (index >= 0 && index < audios.size()) {
                    audios.get(index).volume = volume;
                    // On this screen the new volume also goes straight to the PlayerManager
                    // player.
                    PlayerManager.getInstance().player.setVolume(volume);
                }
            } else if (activity instanceof AudioMixActivity) {
                AudioMixActivity mixActivity = (AudioMixActivity) activity;
                if (shortMode) {
                    // The short track's volume is stored on the activity and as the player's
                    // baseVolume. It is then scaled by the mix total as on the merge screen: 0.6
                    // with total 0.5 gives 0.3.
                    mixActivity.shortVolume = volume;
                    DualPlayer dualPlayer = mixActivity.mixer;
                    dualPlayer.baseVolume = volume;
                    float totalVolume = mixActivity.volume;
                    dualPlayer.setSecondaryVolume(totalVolume < 1.0F ? volume * totalVolume : volume);
                } else {
                    // Long track: stored as longVolume and in the player's secondaryVolume field,
                    // then sent through setPrimaryVolume with the same scaling.
                    mixActivity.longVolume = volume;
                    DualPlayer dualPlayer = mixActivity.mixer;
                    dualPlayer.secondaryVolume = volume;
                    float totalVolume = mixActivity.volume;
                    dualPlayer.setPrimaryVolume(totalVolume < 1.0F ? volume * totalVolume : volume);
                }
            }
        } else if (view.getId() == R.id.reset) {
            // Reset moves to the bar's max: 100% here, and 500% in MixVolumeDialog, which raises
            // the max.
            volumeSeekBar.setProgress(volumeSeekBar.getMax());
        } else if (view.getId() == R.id.add) {
            // Add and sub step by one unit and stop at the ends, so the bar stays between 0 and
            // max.
            if (volumeSeekBar.getProgress() >= volumeSeekBar.getMax()) return;
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
        } else if (view.getId() == R.id.sub) {
            if (volumeSeekBar.getProgress() <= 0) return;
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
        }
    }
}
