/*
 * Side tool bar for one deck: four tabs, Loop, EQ, Cues and FX, swap sub-panels into one content
 * box, and an AlbumRotatePanel fills it when no tab is selected. The bar listens to the channel's
 * loop state, cue markers and effect flags, and colours each tab's text with the theme colour
 * while that feature is in use. Sub-panels are built on a tab's first click and kept for later
 * clicks. dispose unregisters the bar's listeners and disposes the album panel and any sub-panel
 * already created.
 */
package app.ui.sidepanel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mix.activity.MainActivity;

import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.audio.mixer.stream.PitchControl;
import app.privacy.AndroidUtils;
import d.e.j.k.loop.BeatItem;
import d.e.j.k.loop.LoopController;
import d.e.j.k.loop.LoopMarkers;
import d.e.j.k.loop.LoopState;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * 左右两边的工具面板，切换Loop、EQ、Cues和FX子面板
 */
public class ToolPanel extends PanelBase<MainActivity>
        implements View.OnClickListener, LoopController.LoopStateListener, LoopMarkers.MarkersListener, PitchControl.EffectListener {

    public final LoopController loopController;
    public final LoopMarkers cueController;
    public final PitchControl eqController;

    public final ViewGroup contentBoxView;
    public final int activeColor;
    public final int inactiveColor;

    public final TextView loopButton;
    public final TextView eqButton;
    public final TextView cuesButton;
    public final TextView fxButton;

    public LoopPanel loopPanel;
    public EqPanel eqPanel;
    public CuesPanel cuesPanel;
    public FxPanel fxPanel;

    public final AlbumRotatePanel subPanelController;


    public ToolPanel(MainActivity activity, ViewGroup parent, boolean left) {
        // Passes a view already in the parent, chosen by side, instead of a layout resource as the
        // sub-panels do.
        super(activity, parent, parent.findViewById(left ? R.id.activity_tool_layout_left : R.id.activity_tool_layout_right), left);
        contentBoxView = view.findViewById(left ? R.id.container_child_left : R.id.container_child_right);

        // The album panel shares contentBoxView with the sub-panels and is detached while a tab is
        // shown.
        subPanelController = new AlbumRotatePanel(activity, contentBoxView, left);

        // Tab text uses primary_color when idle and this side's theme colour when its feature is
        // active.
        inactiveColor = activity.getResources().getColor(R.color.primary_color);
        activeColor = activity.getResources().getColor(left ? R.color.theme_color_left : R.color.theme_color_right);

        Deck channel = AudioEngine.getInstance().getChannel(left ? 0 : 1);
        loopController = channel.gainControl;
        // Each of the three contains checks stops this bar registering twice on the shared channel
        // controllers.
        if (!loopController.listeners.items.contains(this)) {
            loopController.listeners.items.add(this);
        }

        // Loop cue
        cueController = channel.fadeControl;
        if (!cueController.listeners.contains(this)) {
            cueController.listeners.add(this);
        }

        // Equalizer effects
        eqController = channel.effects;
        if (!eqController.listeners.items.contains(this)) {
            eqController.listeners.items.add(this);
        }

        loopButton = view.findViewById(R.id.btn_loop);
        eqButton = view.findViewById(R.id.btn_eq);
        cuesButton = view.findViewById(R.id.btn_cues);
        fxButton = view.findViewById(R.id.btn_fx);

        loopButton.setOnClickListener(this);
        eqButton.setOnClickListener(this);
        cuesButton.setOnClickListener(this);
        fxButton.setOnClickListener(this);

        if (!left) {
            loopButton.setBackgroundResource(R.drawable.tool_button_bg_selector_right);
            eqButton.setBackgroundResource(R.drawable.tool_button_bg_selector_right);
            cuesButton.setBackgroundResource(R.drawable.tool_button_bg_selector_right);
            fxButton.setBackgroundResource(R.drawable.tool_button_bg_selector_right);
        }

        // 初始化按钮颜色
        loopButton.setTextColor(loopController.loopState.loopActive ? activeColor : inactiveColor);
        cuesButton.setTextColor(cueController.hasMarkers() ? activeColor : inactiveColor);
        // Reuses the flag listener with the current flags to set the initial EQ and FX colours.
        onIntChanged(eqController, eqController.getEffectFlags());
    }

    /**
     * Must be called when the bar is dropped, since the channel controllers otherwise keep the bar
     * registered as a listener.
     */
    public void dispose() {

        loopController.listeners.items.remove(this);
        cueController.listeners.remove(this);
        eqController.listeners.items.remove(this);

        subPanelController.dispose();

        // Dispose all child views
        if (loopPanel != null) loopPanel.dispose();
        if (eqPanel != null) eqPanel.dispose();
        if (cuesPanel != null) cuesPanel.dispose();
        if (fxPanel != null) fxPanel.dispose();
    }


    // --------- EVENT LISTENERS  

    @Override
    public void onLoopStateChanged(int mixerChannel, LoopState loopState) {
        loopButton.setTextColor(loopState.loopActive ? activeColor : inactiveColor);
    }

    @Override
    public void onIntChanged(PitchControl target, int mask) {

        // Flag value 1 marks EQ active; mask & 6 tests the 2 and 4 bits for FX, so mask 4 lights
        // FX and mask 1 lights only EQ.
        eqButton.setTextColor(AndroidUtils.hasFlag(mask, 1) ? activeColor : inactiveColor);
        fxButton.setTextColor((mask & 6) == 0 ?
                inactiveColor : activeColor);
    }

    @Override
    public void onFloatChanged(PitchControl target, float mask) {

    }

    @Override
    public void onMarkersChanged(LoopMarkers loopMarkers, List<BeatItem> markers, BeatItem noMarker) {

        // Reads hasMarkers from the controller rather than the passed list.
        cuesButton.setTextColor(cueController.hasMarkers() ? activeColor : inactiveColor);
    }


    @Override
    public void onClick(View v) {

        // Clicking the tab already selected deselects it and brings the album panel back.
        if (v.isSelected()) {
            v.setSelected(false);
            subPanelController.attachView(true);
            return;
        }

        // Leaves exactly the clicked tab selected and the other three cleared.
        loopButton.setSelected(v == loopButton);
        eqButton.setSelected(v == eqButton);
        cuesButton.setSelected(v == cuesButton);
        fxButton.setSelected(v == fxButton);

        // Show selected sub-panel
        subPanelController.attachView(false);

        // Reaching here the album panel has been detached; each branch reuses its sub-panel or
        // builds it once for this side.
        PanelBase subPanel = null;
        if (v == loopButton) {
            if (loopPanel == null) {
                loopPanel = new LoopPanel(activity, contentBoxView, left);
            }
            subPanel = loopPanel;
        }
        else if (v == eqButton) {
            if (eqPanel == null) {
                eqPanel = new EqPanel(activity, contentBoxView, left);
            }
            subPanel = eqPanel;
        }
        else if (v == cuesButton) {
            if (cuesPanel == null) {
                cuesPanel = new CuesPanel(activity, contentBoxView, left);
            }
            subPanel = cuesPanel;
        }
        else if (v == fxButton) {
            if (fxPanel == null) {
                fxPanel = new FxPanel(activity, contentBoxView, left);
            }
            subPanel = fxPanel;
        }
        else {
            // A view that is not one of the four tabs returns after every tab was deselected and
            // the album panel detached.
            return;
        }

        // The chosen sub-panel is attached, then activity.onReady is called.
        subPanel.attachView(true);
        activity.onReady();
    }
}
