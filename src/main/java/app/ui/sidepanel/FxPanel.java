/*
 * Drives two rotary knobs, bass boost and virtualizer, on one deck's effects object. refresh
 * scales each stored 0..1 strength to its knob's range, and onRotateChanged turns user rotation
 * back into a strength. The right-hand panel swaps in its own indicator drawable, and both sides
 * tint graduations with their theme colour.
 */
package app.ui.sidepanel;

import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;

import com.prisario.mix.activity.MainActivity;
import com.prisario.music.view.RotateStepBar;

import app.base.ColorUtil;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.PitchControl;

import music.mixer.audio.effect.dj.mixer.R;

public class FxPanel extends PanelBase<MainActivity> implements RotateStepBar.OnRotateChangedListener {

    public RotateStepBar bassBar, virtualizeBar;
    public final PitchControl effects;

    public FxPanel(MainActivity activity, ViewGroup parent, boolean left) {
        super(activity, parent, left ? R.layout.activity_main_tool_fx_layout_left : R.layout.activity_main_tool_fx_layout_right, left);

        effects = AudioEngine.getInstance().getChannel(left ? 0 : 1).effects;
        bassBar = view.findViewById(R.id.rotate_step_bar_bass);
        bassBar.setOnRotateChangedListener(this);
        virtualizeBar = view.findViewById(R.id.rotate_step_bar_virtualize);
        virtualizeBar.setOnRotateChangedListener(this);

        // Both knobs get a selected-state colour list built from black and this side's theme
        // colour.
        int color = activity.getResources().getColor(left ? R.color.theme_color_left : R.color.theme_color_right);
        bassBar.setMainGraduationTintList(ColorUtil.createSelectedColorStateList(0xFF000000, color));
        virtualizeBar.setMainGraduationTintList(ColorUtil.createSelectedColorStateList(0xFF000000, color));

        if (!left) {
            bassBar.setIndicatorDrawable(AppCompatResources.getDrawable(activity, R.drawable.fx_rotate_indicator_right));
            virtualizeBar.setIndicatorDrawable(AppCompatResources.getDrawable(activity, R.drawable.fx_rotate_indicator_right));
        }

        // refresh runs after the listeners are attached, and onRotateChanged ignores changes that
        // are not flagged as from the user.
        refresh();
    }


    public void refresh() {

        // A stored bass strength of 0.4 on a knob max of 20 gives progress 8; the int cast
        // truncates.
        bassBar.setProgress((int) (bassBar.getMax() * effects.getBassBoost()));
        virtualizeBar.setProgress((int) (virtualizeBar.getMax() * effects.getVirtualizer()));
    }

    /**
     * A turn by the user sets the knob's effect strength as a 0..1 fraction and saves it.
     */
    @Override
    public void onRotateChanged(RotateStepBar bar, int progress, boolean fromUser) {
        if (!fromUser) return;
        float strength = (float) progress / bar.getMax();
        // The knob is identified by reference, so one listener serves both bars and any other bar
        // is ignored.
        if (bar == bassBar) {
            effects.setBassBoost(strength, true);
        } else if (bar == virtualizeBar) {
            effects.setVirtualizer(strength, true);
        }
    }
}
