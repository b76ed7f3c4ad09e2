/*
 * Lets the user set the BPM of the left or right deck's track. The bpm field holds the track's
 * base BPM, while the title shows it multiplied by the deck tempo. The halve and double buttons, a
 * four-tap counter kept in BpmSettingPreviewView, and reset all go through updateBpm. Tap results
 * come back through onBpmTapResult, which divides out the tempo. Apply writes the base BPM to the
 * deck channel's audio item and to the matching PitchPanel of the host MainActivity.
 */
package app.mix.dialog;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.view.BpmSettingPreviewView;

import app.util.AppUtils;
import ui.base.BaseDialogFragment;
import app.audio.mixer.stream.AudioEngine;
import app.ui.sidepanel.PitchPanel;
import app.privacy.AndroidUtils;
import app.base.ColorUtil;
import app.base.ResUtils;
import app.base.ToastUtils;
import music.mixer.audio.effect.dj.mixer.R;

public class BpmSettingDialog extends BaseDialogFragment
        implements BpmSettingPreviewView.OnBpmTapResultListener, View.OnClickListener {
    public static final int ZERO = 0;
    /**
     * Set in onDismiss so that tap results arriving after the dialog closes are dropped.
     */
    public boolean dismissed = false;
    public float tempo;
    public boolean isLeft;
    public float initialBpm;
    public TextView plusButton;
    public TextView minusButton;
    public TextView tapButton;
    public TextView applyButton;
    public TextView resetButton;
    public TextView titleView;
    public BpmSettingPreviewView bpmPreview;
    public float bpm;

    /**
     * Derives the title, the reset state and the halve/double states from one value. Example: bpm
     * 100 at tempo 1.2 shows 120 BPM. Halving would give 60, above 30, so minus stays enabled;
     * doubling gives 240, not below 200, so plus is disabled. A shown value under 1, as with bpm
     * 0, appears as a dash. Reset is enabled only while bpm differs from initialBpm.
     */
    public final void updateBpm(float bpm){
        this.bpm = bpm;
        float bpmValue = tempo * bpm;

        String value = (bpmValue < 1) ? "-" : AppUtils.formatVersion(bpmValue);
        titleView.setText(value+   " BPM");
        resetButton.setSelected(initialBpm != this.bpm);
        resetButton.setEnabled(resetButton.isSelected());
        minusButton.setEnabled((bpmValue / 2) > 30);
        plusButton.setEnabled((bpmValue * 2) < 200);
    }
    @Override
    public void onClick(View view) {
        if (minusButton == view) {
            // Halving or doubling discards any tap series in progress.
            bpmPreview.reset();
            updateBpm((this.bpm / 2));
        } else if (plusButton == view) {
            bpmPreview.reset();
            updateBpm((this.bpm * 2));
        } else if (tapButton == view) {
            BpmSettingPreviewView preview = bpmPreview;
            preview.removeCallbacks(preview.blinkRunnable);
            // Taps are ignored while the preview's blink animator is running.
            if (preview.blinkAnimator == null) {
                int count = preview.blinkIndex;
                // The first tap, or a tap after a completed series, restarts the count and takes
                // the series start time from now.
                if (count == 0 || count >= 4) {
                    preview.lastTapTime = SystemClock.elapsedRealtime();
                    preview.blinkIndex = 0;
                }
                // Four taps span three beat intervals. Taps spanning 1.5 s give 3 / 1.5 * 60 = 120
                // BPM.
                if (++preview.blinkIndex >= 4) {
                    // BPM from the time taken by the last four taps
                    float tapBpm = 3.0F / ((SystemClock.elapsedRealtime() - preview.lastTapTime) / 1000.0F) * 60.0F;
                    // A result above 300 BPM is reported as code 2 and the series is reset,
                    // without repainting the lines.
                    if (tapBpm > 300.0F) {
                        BpmSettingPreviewView.OnBpmTapResultListener listener = preview.tapListener;
                        if (listener != null) {
                            listener.onBpmTapResult(2, tapBpm);
                        }
                        preview.reset();
                        return;
                    }
                    BpmSettingPreviewView.OnBpmTapResultListener listener = preview.tapListener;
                    if (listener != null) {
                        listener.onBpmTapResult(0, tapBpm);
                    }
                } else {
                    // Before the fourth tap, blinkRunnable is queued again (it was removed at the
                    // top), so it runs 2 s after the latest tap unless another tap comes.
                    preview.postDelayed(preview.blinkRunnable, 2000L);
                }
                // Lights one line per tap counted so far and leaves the rest in the normal color,
                // all at full alpha.
                for (int i = 0; i < 4; i++) {
                    preview.linePaints[i].setAlpha(255);
                    preview.linePaints[i].setColor(i < preview.blinkIndex ? preview.lineSelectedColor : preview.lineNormalColor);
                }
                preview.postInvalidate();
            }
        } else if (view == resetButton) {
            bpmPreview.reset();
            float value = initialBpm;
            updateBpm(value );
        } else if (view == applyButton) {
            dismissAllowingStateLoss();
            float realBpm = bpm;
            // Channel 0 is the left deck and 1 the right; when the channel has no item, only the
            // panel is updated.
            AudioItem audioItem = AudioEngine.getInstance().getChannel(isLeft ? 0 : 1).audioItem;
            if (audioItem != null) {
                audioItem.bpm = realBpm;
            }
            // The host must be MainActivity. The chosen PitchPanel is flagged as having a BPM,
            // takes the new value and refreshes its labels.
            MainActivity activity = (MainActivity) BpmSettingDialog.this.activity;
            PitchPanel panel = isLeft ? activity.leftPitch : activity.rightPitch;
            if (!panel.hasBpm) {
                panel.hasBpm = true;
            }
            panel.bpm = realBpm;
            panel.updateBpmLabels();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Missing arguments act as an empty bundle: right deck, BPM 0, initial BPM equal to that
        // BPM, and tempo 1.
        if (bundle == null) bundle = new Bundle();
        isLeft = bundle.getBoolean("KEY_LEFT", false);
        float bpm = bundle.getFloat("KEY_BPM_VALUE", 0);
        initialBpm = bundle.getFloat("KEY_BPM_INIT_VALUE", bpm);
        tempo = bundle.getFloat("KEY_TEMPO_VALUE", 1);
        // A non-positive tempo falls back to 1, keeping the shown product and the division in
        // onBpmTapResult meaningful.
        if (tempo <= 0) tempo = 1;
        View view = inflater.inflate(R.layout.dialog_bpm_setting, parent, false);
        minusButton = view.findViewById(R.id.bpm_setting_minus);
        tapButton = view.findViewById(R.id.bpm_setting_tap);
        plusButton = view.findViewById(R.id.bpm_setting_plus);
        titleView = view.findViewById(R.id.bpm_setting_title);
        resetButton = view.findViewById(R.id.bpm_setting_reset);
        applyButton = view.findViewById(R.id.bpm_setting_apply);
        bpmPreview = view.findViewById(R.id.bpm_setting_bpm_preview);
        bpmPreview.setOnBpmTapResultListener(this);
        int color = ResUtils.getColor(activity, isLeft ? R.color.theme_color_left : R.color.theme_color_right);
        // Uses the left or right deck color. The halve and double buttons get a state list built
        // from it and from a copy with alpha 0x66.
        int blendColor = ColorUtils.setAlphaComponent(color, 0x66);
        minusButton.setTextColor(ColorUtil.createColorStateList(color, blendColor));
        tapButton.setTextColor(color);
        plusButton.setTextColor(ColorUtil.createColorStateList(color, blendColor));
        titleView.setTextColor(color);
        applyButton.setTextColor(color);

        bpmPreview.setLineSelectedColor(color);
        ColorStateList resetColor = ResUtils.getColorStateList(
                activity, isLeft ? R.color.pitch_text_color_selector_left : R.color.pitch_text_color_selector_right);
        resetButton.setTextColor(resetColor);
        minusButton.setOnClickListener(this);
        tapButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        updateBpm((bpm ));
        return view;
    }

    @Override
    public void onBpmTapResult(int result, float bpm) {
        if (dismissed) return;
        // Codes 1 and 2 show error toasts; the tap counter sends 2 for results above 300 BPM. Any
        // other code carries a tapped BPM that includes the tempo, so it is divided by tempo to
        // get the base value.
        if (result == 1) {
            ToastUtils.showToast(activity, R.string.bpm_tap_error_2);
        } else if (result == 2) {
            ToastUtils.showToast(activity, R.string.bpm_tap_error_1);
        } else {
            if (tempo <= 0) tempo = 1;
            updateBpm( (bpm / tempo));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed = true;
        super.onDismiss(dialog);
    }

    @Override
    public Drawable createBackground() {
        return AppCompatResources.getDrawable(activity, R.drawable.shape_bpm_setting_bg);
    }

    @Override
    public int getLayoutWidth(Configuration configuration) {
        // Fixed width of 260 dp.
        return AndroidUtils.dpToPx(activity, 260);
    }
}
