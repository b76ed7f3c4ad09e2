/*
 * Shows six cue-point slots for one deck (left uses channel 0, right channel 1) and a clear/done
 * button whose selected state is an edit mode. The panel registers as a listener on the channel's
 * LoopMarkers, and every marker change, or a press of the clear button, reruns onMarkersChanged.
 * That method rebinds each slot to the marker at its index, or to a shared default beat when the
 * list is shorter. Each CueSlot gets press and release through a HoldTouchListener, and dispose
 * must be called to unregister the panel.
 */
package app.ui.sidepanel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.activity.MainActivity;

import app.base.DateUtils;
import app.config.DefaultBeatHolder;
import app.audio.mixer.stream.AudioEngine;
import app.privacy.AndroidUtils;
import d.e.j.k.loop.BeatItem;
import d.e.j.k.loop.HoldListener;
import d.e.j.k.loop.HoldTouchListener;
import d.e.j.k.loop.LoopMarkers;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * 显示Cue的按钮
 */
public class CuesPanel extends PanelBase<MainActivity>
        implements View.OnClickListener, LoopMarkers.MarkersListener {

    /**
     * Layout ids of the six slots; their count sets how many CueSlot objects the constructor
     * builds.
     */
    public static final int[] cueIds = new int[] {
            R.id.cues_1,
            R.id.cues_2,
            R.id.cues_3,
            R.id.cues_4,
            R.id.cues_5,
            R.id.cues_6,
    };
    /**
     * One background per slot, picked by slot index in bind; onMarkersChanged loops over this
     * array's length and calls cueSlots.get(i), so it must not be longer than cueIds.
     */
    public static final int[] cueBackgrounds = new int[] {
            R.drawable.cues_bg_1_selector,
            R.drawable.cues_bg_2_selector,
            R.drawable.cues_bg_3_selector,
            R.drawable.cues_bg_4_selector,
            R.drawable.cues_bg_5_selector,
            R.drawable.cues_bg_6_selector,
    };

    public final LoopMarkers cueController;
    public final TextView clearButton;
    public final List<CueSlot> cueSlots;


    public CuesPanel(MainActivity activity, ViewGroup parent, boolean left) {
        super(activity, parent, left ? R.layout.activity_main_tool_cues_layout_left : R.layout.activity_main_tool_cues_layout_right, left);

        // Cue markers come from the channel's fadeControl field: the left panel uses channel 0 and
        // the right panel uses channel 1.
        cueController = AudioEngine.getInstance().
                getChannel(left ? 0 : 1).
                fadeControl;
        // The contains check keeps a second panel for the same side from registering twice, which
        // would run onMarkersChanged twice per change.
        if (!cueController.listeners.contains(this)) {
            cueController.listeners.add(this);
        }

        clearButton = view.findViewById(R.id.clear);
        // Only the right-hand panel swaps the clear button's background and text colours; the left
        // panel keeps the layout's own.
        if (!left) {
            clearButton.setBackgroundResource(R.drawable.cues_clear_bg_selector_right);
            clearButton.setTextColor(activity.getResources().getColorStateList(R.color.cues_clear_text_color_selector_right));
        }
        clearButton.setOnClickListener(this);
        // The selected state of this button is the edit-mode flag read by CueSlot.bind and onHold,
        // and it starts off.
        clearButton.setSelected(false);

        cueSlots = new ArrayList<>();
        for (int t = 0; t < cueIds.length; ++t) {
            CueSlot slot = new CueSlot(view.findViewById(cueIds[t]));
            cueSlots.add(slot);
        }
        // Binds the slots once at construction, so they show the current markers before any change
        // event arrives.
        onMarkersChanged(cueController, cueController.markers, cueController.noMarker);
    }

    /**
     * Removes this panel from the shared LoopMarkers listener list; without it the controller
     * keeps calling onMarkersChanged on a dropped panel.
     */
    public void dispose() {
        cueController.listeners.remove(this);
    }

    @Override
    public void onClick(View v) {
        // Flips edit mode, then rebinds every slot so delete icons and disabled empty slots match
        // the new mode.
        clearButton.setSelected(!clearButton.isSelected());
        onMarkersChanged(cueController, cueController.markers, cueController.noMarker);
    }


    @Override
    public void onMarkersChanged(LoopMarkers loopMarkers, List<BeatItem> markers, BeatItem noMarker) {

        // With no markers the button is disabled and edit mode is forced off, so an empty panel
        // cannot stay in edit mode; the label reads "done" while editing and "clear" otherwise.
        clearButton.setEnabled(cueController.hasMarkers());
        if (!clearButton.isEnabled()) clearButton.setSelected(false);
        clearButton.setText(clearButton.isSelected() ? R.string.done : R.string.clear);

        for (int i = 0; i < cueBackgrounds.length; i++) {
            // A short list falls back to the default beat; with two markers, slots 0 and 1 get
            // markers[0] and markers[1], and slots 2 to 5 all get the same
            // DefaultBeatHolder.defaultBeat object.
            BeatItem cue = AndroidUtils.isIndexOutOfBounds(markers, i) ? DefaultBeatHolder.defaultBeat : markers.get(i);
            cueSlots.get(i).bind(cue, i);
        }
    }

    /**
     * One cue button, remembering the BeatItem and index it was last bound to so onHold can act on
     * them.
     */
    public class CueSlot implements HoldListener {

        public View root;
        public TextView nameView;
        public TextView timeView;
        public ImageView deleteButton;

        public int index;
        public BeatItem cue;

        public CueSlot(View root) {

            this.root = root;
            this.nameView = root.findViewById(R.id.name);
            this.timeView = root.findViewById(com.google.android.material.R.id.time);
            this.deleteButton = root.findViewById(R.id.delete);

            // Routes press and release on the whole slot view to onHold.
            root.setOnTouchListener(new HoldTouchListener(this, null));
        }

        public void bind(BeatItem cue, int index) {

            this.cue = cue;
            this.index = index;

            // The modulo keeps any index inside the six backgrounds.
            root.setBackgroundResource(cueBackgrounds[index % cueBackgrounds.length]);

            nameView.setText(cue.label);
            boolean editMode = clearButton.isSelected();

            // A position of 0 or more is a set cue, which is selected, shows black text and its
            // time, and shows the delete icon only in edit mode; a negative position is unset,
            // hides the time, and in edit mode is disabled with 0x80-alpha white text.
            if (cue.position >= 0) {
                root.setSelected(true);
                root.setEnabled(true);
                nameView.setTextColor(0xFF000000);
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(DateUtils.formatDuration(cue.position));
                deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
            }
            else {
                timeView.setVisibility(View.GONE);
                root.setSelected(false);
                root.setEnabled(!editMode);
                nameView.setTextColor(editMode ? 0x80FFFFFF : 0xFFFFFFFF);
                deleteButton.setVisibility(View.GONE);
            }
        }


        @Override
        public boolean onHold(View ignore, boolean down) {

            boolean editMode = clearButton.isSelected();

            // When the button is released
            if (!down) {
                // The release branch runs in either mode and always returns false.
                cueController.clearMarker(cue);
                return false;
            }

            if (editMode) {
                // In edit mode a press deletes the cue by setting its position to -1; if none are
                // left, edit mode ends, otherwise this slot is rebound, and notifyListeners then
                // refreshes every registered listener.
                cue.position = -1;
                if (!cueController.hasMarkers()) {
                    clearButton.setSelected(false);
                    clearButton.setEnabled(false);
                    clearButton.setText(R.string.clear);
                }
                else {
                    bind(cue, index);
                }
                cueController.notifyListeners();
                return false;
            }

            // No position?
            if (cue.position == -1) {
                // The slot updates and edit mode ends only when setMarkerToPosition reports
                // success; on failure nothing changes.
                if (cueController.setMarkerToPosition(cue, false)) {
                    root.setSelected(true);
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(DateUtils.formatDuration(cue.position));
                    clearButton.setEnabled(true);
                    clearButton.setSelected(false);
                    clearButton.setText(R.string.clear);
                }
                return false;
            }

            // Toggle function
            return cueController.toggleMarker(cue);
        }
    }
}
