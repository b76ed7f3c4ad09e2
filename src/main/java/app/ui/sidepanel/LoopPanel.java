/*
 * Loop controls for one deck. A current-loop label has arrows to browse lengths in
 * NoteDivisionTable, six shortcut buttons start fixed lengths, and IN/OUT buttons set a loop by
 * hand. The panel listens to the channel's gainControl LoopController, and onLoopStateChanged
 * redraws the label, highlight and start/end times. Buttons either call controller methods or edit
 * loopState fields directly and then call notifyLoopStateChanged. loopIndex is the browsed length,
 * which can differ from the controller's until the next state change overwrites it.
 */
package app.ui.sidepanel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mix.activity.MainActivity;

import app.base.DateUtils;
import app.config.NoteDivisionTable;
import app.audio.mixer.stream.AudioEngine;
import d.e.j.k.loop.LoopController;
import d.e.j.k.loop.LoopSegment;
import d.e.j.k.loop.LoopState;

import music.mixer.audio.effect.dj.mixer.R;

public class LoopPanel extends PanelBase<MainActivity> implements
        View.OnClickListener, LoopController.LoopStateListener {

    public final LoopController loopController;

    public final TextView currentLoopView;
    public final TextView loop8Button;
    public final TextView loop4Button;
    public final TextView loop2Button;
    public final TextView loop1Button;
    public final TextView loop12Button;
    public final TextView loop14Button;
    public final TextView loopInButton;
    public final TextView loopOutButton;

    /**
     * The browsed index into noteDivisions; -1 only until the constructor's first
     * onLoopStateChanged call replaces it.
     */
    public int loopIndex = -1;


    public LoopPanel(MainActivity activity, ViewGroup parent, boolean left) {
        super(activity, parent, left ? R.layout.activity_main_tool_loop_layout_left : R.layout.activity_main_tool_loop_layout_right, left);

        // Left deck is channel 0 and right is channel 1; the same number is passed to the first
        // onLoopStateChanged call.
        int channel = left ? 0 : 1;
        loopController = AudioEngine.getInstance().getChannel(channel).gainControl;
        // The contains check stops duplicate registration on the controller's listener list.
        if (!loopController.listeners.items.contains(this)) {
            loopController.listeners.items.add(this);
        }

        // Arrow buttons to navigate between loops
        view.findViewById(R.id.arrow_left).setOnClickListener(this);
        view.findViewById(R.id.arrow_right).setOnClickListener(this);

        // Loop info
        this.currentLoopView = view.findViewById(R.id.current_loop);

        this.loop8Button = view.findViewById(R.id.loop_8);
        this.loop4Button = view.findViewById(R.id.loop_4);
        this.loop2Button = view.findViewById(R.id.loop_2);
        this.loop1Button = view.findViewById(R.id.loop_1);
        this.loop12Button = view.findViewById(R.id.loop_1_2);
        this.loop14Button = view.findViewById(R.id.loop_1_4);

        this.loopInButton = view.findViewById(R.id.loop_in);
        this.loopOutButton = view.findViewById(R.id.loop_out);

        currentLoopView.setOnClickListener(this);
        loop8Button.setOnClickListener(this);
        loop4Button.setOnClickListener(this);
        loop2Button.setOnClickListener(this);
        loop1Button.setOnClickListener(this);
        loop12Button.setOnClickListener(this);
        loop14Button.setOnClickListener(this);
        loopInButton.setOnClickListener(this);
        loopOutButton.setOnClickListener(this);

        // Renders the current state once so the panel is correct before the first change event.
        onLoopStateChanged(channel, loopController.loopState);
    }

    public void dispose() {
        loopController.listeners.items.remove(this);
    }


    @Override
    public void onLoopStateChanged(int mixerChannel, LoopState loopState) {

        // Update the loop menu
        loopIndex = loopState.loopIndex;

        // New loop
        LoopSegment loop = NoteDivisionTable.noteDivisions[loopIndex];
        // loopState.loopIndex indexes noteDivisions directly, so it must be a valid index whenever
        // a state change arrives.
        currentLoopView.setText("Loop:" + loop.label);

        // Change loop button color
        int index;
        // Highlights apply only while a loop runs; passing -1 clears all six shortcut buttons.
        if (loopState.loopActive) {
            currentLoopView.setSelected(true);
            loopOutButton.setSelected(true);
            index = loopState.loopIndex;
        }
        else {
            currentLoopView.setSelected(false);
            loopOutButton.setSelected(false);
            index = -1;
        }
        highlightLoop(index);

        // Start/End of loop
        loopInButton.setText("IN " + DateUtils.formatDuration(Math.max(0, loopState.loopStartTime)));
        // Negative times, such as -1 for an unset end, are shown as 0.
        loopOutButton.setText("OUT " + DateUtils.formatDuration(Math.max(0, loopState.loopEndTime)));
    }


    // ---------------- BUTTONS LISTENER --------------

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

            // While a loop is active (label selected) the arrow steps the running loop with
            // stepLoop(0), or stepLoop(1) on the right; otherwise it only moves the browsed label,
            // kept within 0 and length - 1.
            case R.id.arrow_left:
                if (currentLoopView.isSelected()) {
                    loopController.stepLoop(0);
                }
                else if (loopIndex > 0) {
                    loopIndex--;
                    LoopSegment loopShift = NoteDivisionTable.noteDivisions[loopIndex];
                    currentLoopView.setText("Loop:" + loopShift.label);
                }
                break;

            case R.id.current_loop:
                // Starts a loop of the browsed length.
                loopController.startLoop(loopIndex);
                break;

            case R.id.arrow_right:
                if (currentLoopView.isSelected()) {
                    loopController.stepLoop(1);
                }
                else if (loopIndex < NoteDivisionTable.noteDivisions.length - 1) {
                    loopIndex++;
                    LoopSegment loopShift = NoteDivisionTable.noteDivisions[loopIndex];
                    currentLoopView.setText("Loop:" + loopShift.label);
                }
                break;

            case R.id.loop_8:
                // Fixed noteDivisions indices 9, 8, 7, 6, 5 and 4 map to loop_8 down to loop_1_4;
                // highlightLoop uses the same pairs, so both must change together.
                loopController.startLoop(9);
                break;

            case R.id.loop_4:
                loopController.startLoop(8);
                break;

            case R.id.loop_2:
                loopController.startLoop(7);
                break;

            case R.id.loop_1:
                loopController.startLoop(6);
                break;

            case R.id.loop_1_2:
                loopController.startLoop(5);
                break;

            case R.id.loop_1_4:
                loopController.startLoop(4);
                break;

            case R.id.loop_in: {
                LoopController loop = loopController;
                // IN and OUT do nothing while the controller's controls are disabled.
                if (!loop.controls.isEnabled()) break;

                if (loop.loopState.loopActive) {
                    // With a loop active, IN moves the start to the snapped position plus 500 and
                    // picks the length index from end minus new start; for example, end 4000 and
                    // snap 1000 give start 1500 and length 2500, and if no index fits, the loop is
                    // reset.
                    int newTime = loop.snapPosition() + 500;
                    int lastLoop = loop.indexForPosition(loop.loopState.loopEndTime - newTime);
                    if (lastLoop == -1) {
                        loop.resetLoop();
                        break;
                    }
                    loop.loopState.loopIndex = lastLoop;
                    loop.loopState.loopStartTime = newTime;
                }
                else {
                    // With no active loop, IN clears the end to -1 and records only the start,
                    // waiting for OUT.
                    loop.loopState.loopEndTime = -1;
                    loop.loopState.loopStartTime = loop.snapPosition();
                }

                loop.notifyLoopStateChanged();
                break;
            }

            case R.id.loop_out: {
                LoopController loop = loopController;
                if (!loop.controls.isEnabled()) break;

                // OUT on an active loop ends it.
                if (loop.loopState.loopActive) {
                    loop.resetLoop();
                    break;
                }

                // OUT needs a recorded start; start 1000 and snap 3000 give a length of 2000, and
                // only if indexForPosition finds an index does the loop become active with its end
                // at the snapped position.
                if (loop.loopState.loopStartTime >= 0) {
                    int amount = loop.snapPosition() - loop.loopState.loopStartTime;
                    int newIndex = loop.indexForPosition(amount);
                    if (newIndex != -1) {
                        loop.loopState.loopEndTime = loop.snapPosition();
                        loop.loopState.loopIndex = newIndex;
                        loop.loopState.loopActive = true;

                        // When pendingSeek is set, the ticker is started with 0 before listeners
                        // are told of the new loop.
                        if (loop.pendingSeek) {
                            loop.ticker.startPolling(0L);
                        }

                        loop.notifyLoopStateChanged();
                    }
                }
                break;
            }
        }
    }

    /**
     * Selects the shortcut whose fixed index matches; any other value, including -1, clears all
     * six.
     */
    public final void highlightLoop(int index) {

        loop8Button.setSelected(index == 9);
        loop4Button.setSelected(index == 8);
        loop2Button.setSelected(index == 7);
        loop1Button.setSelected(index == 6);
        loop12Button.setSelected(index == 5);
        loop14Button.setSelected(index == 4);
    }
}
