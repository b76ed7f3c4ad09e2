/*
 * Keeps one deck's waveform header in step with playback: a title, the time text, a WaveView and a
 * WaveProgressView that share markers, samples and position. Callers push state in: showTitle and
 * setWaveBuffer for a new track, setWaveData for cue markers, updateTime on position updates, and
 * onEvent when a track file is renamed. The constructor wires both wave views to report position
 * changes to this panel. On the left panel only, it also binds the button that opens the settings
 * dialog.
 */
package app.ui.sidepanel;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.view.WaveProgressView;
import com.prisario.mix.view.WaveView;

import app.base.DateUtils;
import app.base.FileUtils;
import app.privacy.AndroidUtils;
import app.config.DefaultNames;
import app.mix.dialog.DialogMainSettings;
import app.mix.dialog.DialogMainSettingsNew;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import d.e.j.k.loop.BeatItem;
import app.spectrum.SpectrumData;
import app.mix.event.AudioItemChangedEvent;
import app.misc.RecordPreferences;
import app.core.mix.util.TimeFormatter;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class WavePanel extends SidePanelBase<MainActivity> implements WaveProgressView.OnPositionChangedListener, WaveView.PositionChangedListener {

    public final Deck deck;
    public TextView titleView;
    public TextView durationView;
    public WaveView waveView;
    public WaveProgressView waveProgressView;

    public void onEvent(Object eventData) {
        if (eventData instanceof AudioItemChangedEvent) {
            AudioItemChangedEvent data = (AudioItemChangedEvent) eventData;
            // Only a rename of this deck's current item applies; the new title is the file name of
            // the path without its extension, and both the item and the title view are updated.
            if (data.item.equals(deck.audioItem)) {
                String title = FileUtils.getFileNameWithoutExtension(data.path);
                deck.audioItem.title = title;
                deck.audioItem.path = data.path;
                titleView.setText(title);
            }
        }
    }


    public void setWaveData(List<BeatItem> cuePoints, BeatItem mainCue) {
        WaveProgressView progressView = waveProgressView;
        // Both marker lists are rebuilt from scratch, so an empty cue list clears all markers in
        // both views.
        progressView.markers.clear();
        for (BeatItem marker : cuePoints) {
            // Markers with a negative position are treated as unset and left out of both views.
            if (marker.position >= 0) {
                progressView.markers.add(marker);
            }
        }
        // The main cue's position is copied even when it is negative; only the list entries are
        // filtered.
        progressView.currentMarker.position = mainCue.position;
        progressView.invalidate();

        waveView.markers.clear();
        for (BeatItem marker : cuePoints) {
            if (marker.position >= 0) {
                waveView.markers.add(marker);
            }
        }
        waveView.mainMarker.position = mainCue.position;
        waveView.invalidate();
    }

    public void updateTime(int duration, int position) {
        if (duration > 0) {
            // The position is clamped to the duration for the text only; the views below get the
            // raw position.
            int shown = position > duration ? duration : position;
            // -1 means the mode is not loaded yet. It is then read once from the time_mode
            // preference, defaulting to 0 when no preferences are available, and cached in
            // TimeFormatter.
            if (TimeFormatter.timeMode == -1) {
                SharedPreferences preferences = RecordPreferences.getInstance().resolvePreferences();
                TimeFormatter.timeMode = preferences != null ? preferences.getInt("time_mode", 0) : 0;
            }
            // 0: elapsed only, 1: elapsed and remaining, otherwise elapsed and total
            int mode = TimeFormatter.timeMode;
            String text;
            if (mode == 0) {
                text = DateUtils.formatDuration(shown);
            } else if (mode == 1) {
                // Elapsed time is truncated to whole seconds, except that 2 to 999 ms rounds up to
                // 1000; for example, 1500 gives 1000, 500 gives 1000 and 1 gives 0.
                int elapsed = shown > 1 && shown < 1000 ? 1000 : shown / 1000 * 1000;
                int remaining = duration - elapsed;
                // Less than a second left shows -00:00; for example, a duration of 180500 with an
                // elapsed time of 180000 leaves 500.
                if (remaining < 1000) {
                    text = DateUtils.formatDuration(elapsed) + "/-00:00";
                } else {
                    text = DateUtils.formatDuration(elapsed) + "/-" + DateUtils.formatDuration(remaining);
                }
            } else {
                text = DateUtils.formatDuration(shown) + "/" + DateUtils.formatDuration(duration);
            }
            durationView.setText(text);
        }
        // A pressed view does not have its position overwritten here; this part also runs when the
        // duration is not positive.
        if (!waveProgressView.isPressed()) {
            waveProgressView.setPosition(position);
        }
        if (!waveView.isPressed()) {
            waveView.setPosition(position);
        }
    }

    public void showTitle(AudioItem item) {
        if (item != null) {
            titleView.setText(item.title);
        } else {
            titleView.setText(R.string.music);
            // With no item, both wave views drop their samples and the title falls back to the
            // default string.
            waveView.setSamples(null);
            waveProgressView.setSamples(null);
        }
    }

    public void setWaveBuffer(SpectrumData wave) {
        if (wave.levels != null) {
            waveProgressView.setSamples(wave.levels);
            waveView.setSamples(wave.levels);
        } else {
            // Without levels, the progress view is reset field by field, including its markers and
            // main marker, while the WaveView only loses its samples.
            WaveProgressView progressView = waveProgressView;
            progressView.samples = null;
            progressView.visibleSampleCount = 0;
            progressView.currentMarker.position = 0;
            progressView.markers.clear();
            progressView.invalidate();
            waveView.setSamples(null);
        }
    }

    public WavePanel(MainActivity context, View parent, boolean left) {
        super(context, left);
        deck = AudioEngine.getInstance().getChannel(left ? 0 : 1);

        View topLayout = parent.findViewById(R.id.top_layout_wave);
        int titleId = left ? R.id.title_left : R.id.title_right;
        titleView = topLayout.findViewById(titleId);
        int durationId = left ? R.id.duration_left : R.id.duration_right;
        durationView = topLayout.findViewById(durationId);
        int waveViewId = left ? R.id.waveView_left : R.id.waveView_right;
        waveView = topLayout.findViewById(waveViewId);
        int waveId = left ? R.id.wave_left : R.id.wave_right;
        waveProgressView = topLayout.findViewById(waveId);

        waveView.setPositionChangedListener(this);
        waveProgressView.setPositionChangedListener(this);
        // The progress view takes the WaveView's duration per sample, so both map positions to
        // samples the same way.
        waveProgressView.setDurationPerSample(waveView.getDurationPerSample());

        // Only the left panel binds the settings button, so it gets a single listener; the
        // useNewSettings flag picks which dialog class opens.
        if (left) {
            parent.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AndroidUtils.isClickAllowed()) return;
                    (DefaultNames.useNewSettings ? new DialogMainSettingsNew() : new DialogMainSettings())
                            .show(WavePanel.this.activity.getSupportFragmentManager(), null);
                }
            });
        }
    }

    public int getMaxSampleCount() {
        return waveProgressView.getMaxSampleCount();
    }

}
