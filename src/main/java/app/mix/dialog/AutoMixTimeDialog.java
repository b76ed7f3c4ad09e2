/*
 * Edits one auto-mix duration, in milliseconds, with a seek bar. The PREFERENCE_KEY argument picks
 * which duration, defaulting to auto_mix_transfer_duration, and sets the title and starting value.
 * Bar positions are converted to and from milliseconds with the same 1000–60000 bounds everywhere,
 * and the label is refreshed on each move. OK saves the value to RecordPreferences and posts a
 * DurationChangedEvent through the music library.
 */
package app.mix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mix.activity.ActivityAutoMixerSetting;
import com.prisario.music.view.SeekBar;

import ui.base.BaseDialogFragment;
import app.core.mix.library.MusicLibrary;
import app.misc.RecordPreferences;
import app.style.Theme;
import app.privacy.AndroidUtils;
import app.base.ToastUtils;
import music.mixer.audio.effect.dj.mixer.R;

public class AutoMixTimeDialog extends BaseDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public SeekBar durationSeekBar;
    public TextView valueText;
    public String preferenceKey;

    @Override
    public void onClick(View view) {
        // Both buttons close the dialog. Only OK then converts the final bar position, saves it
        // under preferenceKey and announces it.
        dismissAllowingStateLoss();
        if (view.getId() == R.id.dialog_button_ok) {
            int value = ToastUtils.fractionToValue(1000, 60000, 1f * durationSeekBar.getProgress() / durationSeekBar.getMax());
            RecordPreferences.getInstance().putInt(preferenceKey, value);
            MusicLibrary.getInstance().post(new DurationChangedEvent(preferenceKey, value));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        preferenceKey = args != null ? args.getString("PREFERENCE_KEY", "auto_mix_transfer_duration") : "auto_mix_transfer_duration";
        View view = inflater.inflate(R.layout.dialog_auto_mix_time_setting, null);
        // An unknown key keeps the layout's title and starts at 10000 ms without reading
        // preferences. The two known keys read their saved value, defaulting to 10000 ms and 30000
        // ms.
        int defaultValue = 10000;
        TextView titleText = view.findViewById(R.id.dialog_title);
        if ("auto_mix_transfer_duration".equals(preferenceKey)) {
            titleText.setText(R.string.auto_mix_transfer_duration);
            defaultValue = RecordPreferences.getInstance().getInt(preferenceKey, 10000);
        } else if ("auto_mix_end_time".equals(preferenceKey)) {
            titleText.setText(R.string.auto_mix_end_time);
            defaultValue = RecordPreferences.getInstance().getInt(preferenceKey, 30000);
        }
        valueText = view.findViewById(R.id.dialog_seek_text);
        durationSeekBar = view.findViewById(R.id.dialog_seek_bar);
        // Gives the bar 590 steps across the 1000–60000 range. The starting progress is the stored
        // value turned back into a fraction of that max.
        durationSeekBar.setMax(590);
        durationSeekBar.setOnSeekBarChangeListener(this);
        durationSeekBar.setProgress((int) (durationSeekBar.getMax() * ToastUtils.valueToFraction(1000.0F, 60000.0F, defaultValue)));
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSeekFinished(SeekBar seekBar) {

    }

    @Override
    public boolean onTagMatched(Theme theme, Object tag, View view) {
        // Views tagged dialogSeekBar get the theme's debug color for thumb and progress, and a
        // translucent track color chosen by dark mode. Returning true marks the tag as handled;
        // other tags fall through to the base class.
        if ("dialogSeekBar".equals(tag)) {
            int radius = AndroidUtils.dpToPx(view.getContext(), 2);
            int purHex = theme.isDarkMode() ? 0x1A000000 : 0x33FFFFFF;
            int enableHex = theme.getDebugColor();
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(enableHex);
            seekBar.mBgPaint.setColor(purHex);
            seekBar.setProgressColor(enableHex);
            return true;
        }
        return super.onTagMatched(theme, tag, view);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Uses the same bounds as onClick, so the label shows the value OK would save for this
        // position.
        int value = ToastUtils.fractionToValue(1000, 60000, 1f * progress / seekBar.getMax());
        valueText.setText(ActivityAutoMixerSetting.formatDuration(activity, value));
    }

    /**
     * Posted after a save. key tells listeners which duration changed, and duration holds the new
     * value in milliseconds.
     */
    public static class DurationChangedEvent {
        public String key;
        public int duration;

        public DurationChangedEvent(String key, int duration) {
            this.key = key;
            this.duration = duration;
        }
    }
}
