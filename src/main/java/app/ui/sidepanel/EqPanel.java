/*
 * Shows five equalizer sliders for one deck and writes user changes into the channel's effects.
 * The constructor builds an EqBand for each layout item, labels it with its band frequency and
 * sets it from the stored gain. A drag goes to onProgressChanged, which finds the band through a
 * tag on the seek bar. It then turns progress into a 0..1 gain, applies and saves it, and updates
 * that band's value text.
 */
package app.ui.sidepanel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.view.CustomSeekBar;

import app.base.ToastUtils;
import app.audio.effect.EqualizerEffect;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.PitchControl;
import app.privacy.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class EqPanel extends PanelBase<MainActivity> implements CustomSeekBar.SeekBarChangeListener {

    /**
     * The channel's effects object; band gains are read from it in refresh and written through its
     * first effect in onProgressChanged.
     */
    public final PitchControl equalizer;
    public List<EqBand> bands;

    public static final int[] bandIds = new int[]{
            R.id.item_1,
            R.id.item_2,
            R.id.item_3,
            R.id.item_4,
            R.id.item_5
    };

    public EqPanel(MainActivity activity, ViewGroup parent, boolean left) {
        super(activity, parent, left ?
                R.layout.activity_main_tool_eq_layout_left : R.layout.activity_main_tool_eq_layout_right, left);

        equalizer = AudioEngine.getInstance().getChannel(left ? 0 : 1).effects;
        bands = new ArrayList<>();
        for (int i = 0; i < bandIds.length; i++) {
            View v = view.findViewById(bandIds[i]);
            EqBand band = new EqBand(v, i);
            // Each band is set from the stored gain before it is listed; setProgress here is not
            // from the user, so onProgressChanged ignores it.
            band.refresh();
            bands.add(band);
        }
    }


    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags are written back, so refresh and other programmatic updates do not
        // re-save the gain.
        if (!fromUser) return;

        // Progress 75 on a max of 100 gives 0.75; the clamp below keeps the stored gain within
        // 0..1.
        float tmp = (float) progress / (float) seekBar.getMax();
        // The index was stored under R.id.seek_bar_index by the EqBand constructor, so one
        // listener serves all five bars.
        int bandIndex = (int) seekBar.getTag(R.id.seek_bar_index);

        float value = androidx.core.math.MathUtils.clamp(tmp, 0.0F, 1.0F);
        ((EqualizerEffect) equalizer.getEffect(0)).setBandGain(bandIndex, value);
        // The gain is saved under "equalizer_" plus the index, for example "equalizer_2".
        equalizer.putFloatPref("equalizer_" + bandIndex, value);
        equalizer.notifyEffectChanged(true);
        // The label uses the unclamped fraction, mapped with the -15 and 15 bounds that refresh
        // also uses.
        if (!AndroidUtils.isIndexOutOfBounds(bands, bandIndex)) {
            bands.get(bandIndex).valueView.setText(String.valueOf(ToastUtils.formatGain(-15, 15, tmp)));
        }
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
    }


    public class EqBand {

        public int bandIndex;
        public CustomSeekBar seekBar;
        public TextView valueView;

        public EqBand(View view, int index) {

            bandIndex = index;
            valueView = view.findViewById(R.id.equalizer_item_value);
            seekBar = view.findViewById(R.id.equalizer_item_seek);
            seekBar.setOnSeekBarChangeListener(EqPanel.this);
            seekBar.setTag(R.id.seek_bar_index, index);

            // Only the right-hand panel recolours the value text, progress and thumb with the
            // right theme colour.
            if (!left) {
                int color = activity.getResources().getColor(R.color.theme_color_right);
                valueView.setTextColor(color);
                seekBar.setProgressColor(color);
                seekBar.setThumbDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.seekbar_thumb_sound_selector_right, null));
            }

            TextView textValue = view.findViewById(R.id.equalizer_item_text);
            // Values of 1000 and up are shown in thousands with integer division: 250 gives
            // "250HZ", 1000 gives "1KHZ" and 1500 also gives "1KHZ".
            int rawFreq = EqualizerEffect.bandFrequencies[index % EqualizerEffect.bandFrequencies.length];
            String freq = rawFreq < 1000 ? String.valueOf(rawFreq) :
                    String.valueOf(rawFreq / 1000) + "K";
            textValue.setText(freq + "HZ");
        }


        /**
         * Converts the stored 0..1 gain back to progress; 0.5 on a max of 100 gives 50, and the
         * cast truncates any fraction.
         */
        public void refresh() {

            float tmp = equalizer.getEqualizerBand(bandIndex);
            int progress = (int) (seekBar.getMax() * tmp);
            seekBar.setProgress(progress);
            valueView.setText(String.valueOf(ToastUtils.formatGain(-15, 15, tmp)));
        }
    }
}
