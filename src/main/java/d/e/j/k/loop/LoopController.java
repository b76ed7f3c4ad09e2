/*
 * Manages a beat loop for one deck. startLoop anchors the loop start at the current position
 * rounded down to a multiple of 500 and places the end 500 times a note division's weight later.
 * setPosition, as the playback timer's position listener, seeks back to the start once playback
 * reaches the end. stepLoop moves to a neighbouring division and resetLoop clears the loop. Every
 * change is dispatched to LoopStateListeners along with this controller's stepIndex.
 */
package d.e.j.k.loop;

import android.util.Log;

import app.audio.system.CallbackList;
import app.audio.system.PlaybackTimer;
import app.base.Logger;
import app.config.NoteDivisionTable;

public class LoopController implements PlaybackTimer.PositionListener {
    public static final int DEFAULT_MODE = 0;
    public final LoopState loopState;
    public final CallbackList<LoopStateListener> listeners;
    public final PlayerControls controls;
    public final PlaybackTimer ticker;
    public final int stepIndex;
    public boolean pendingSeek;

    public LoopController(int stepIndex, PlayerControls controls) {
        this.stepIndex = stepIndex;
        this.controls = controls;
        this.loopState = new LoopState();
        // Index 9 is also the value reset() restores.
        this.loopState.loopIndex = 9;
        this.ticker = new PlaybackTimer(15L, this);
        this.listeners = new CallbackList<>();
    }

    @Override
    public void setPosition(int position) {
        LoopState state = this.loopState;
        // Jump back to the loop start once the end is reached
        if (state.loopActive && position >= state.loopEndTime) {
            this.controls.applyPosition(state.loopStartTime, false);
        }
    }

    public final void resetLoop() {
        // Polling stops by clearing the ticker's running flag.
        this.ticker.running = false;
        LoopState state = this.loopState;
        state.loopActive = false;
        // -1 marks an unset time, which lets startLoop choose a new start on its next call.
        state.loopStartTime = -1;
        state.loopEndTime = -1;
        this.notifyLoopStateChanged();
    }

    public void reset() {
        this.loopState.loopIndex = 9;
        this.resetLoop();
    }

    public void startLoop(int index) {
        if (!this.controls.isEnabled()) return;
        LoopState State = this.loopState;
        // Selecting the division that is already looping switches the loop off.
        if (State.loopActive && State.loopIndex == index) {
            this.resetLoop();
            return;
        }
        // The range check comes after the toggle, so an active loop can always be switched off.
        if (index < 0 || index >= NoteDivisionTable.noteDivisions.length) return;
        // An existing start is kept, so changing division while looping keeps the start and only
        // moves the end.
        if (State.loopStartTime < 0) {
            State.loopStartTime = this.snapPosition();
        }
        // Example: start 4000 with weight 2 gives an end of 5000; with weight 0.5 it gives 4250.
        int estimatedEndPosition = (int) ((float) this.loopState.loopStartTime + 500.0f * NoteDivisionTable.noteDivisions[index].weight);
        // The loop is accepted only when the end is below the deck's getRawPosition value;
        // otherwise nothing is dispatched, though loopStartTime stays set.
        if (estimatedEndPosition < this.controls.player.getRawPosition()) {
            State.loopEndTime = estimatedEndPosition;
            State.loopIndex = index;
            State.loopActive = true;
            // The ticker starts polling immediately only when pendingSeek is set.
            if (this.pendingSeek) {
                this.ticker.startPolling(0L);
            }
            this.notifyLoopStateChanged();
        }
    }

    public void stepLoop(int direction) {
        int nextStep;
        // 0 steps to the previous index and 1 to the next; any other value, or a step past either
        // end, does nothing.
        if (direction == 0) {
            nextStep = this.loopState.loopIndex - 1;
            if (nextStep < 0) return;
        } else if (direction == 1) {
            nextStep = this.loopState.loopIndex + 1;
            if (nextStep >= NoteDivisionTable.noteDivisions.length) return;
        } else return;
        this.startLoop(nextStep);
    }

    /**
     * Returns the highest index i with position >= 500 * weight[i], scanning from the top. For
     * example, position 1200 skips an index of weight 4 (2000) and returns an index of weight 2
     * (1000); any position below 500 gives -1.
     */
    public final int indexForPosition(int position) {
        if (position < 500) return -1;
        for (int i = NoteDivisionTable.noteDivisions.length - 1; i >= 0; --i) {
            if (position < (float) 500 * NoteDivisionTable.noteDivisions[i].weight) continue;
            return i;
        }
        return -1;
    }

    @Override
    public int getPosition() {
        return this.controls.getPosition();
    }

    public final int snapPosition() {
        // Integer division rounds down to a multiple of 500: 1740 becomes 1500.
        return this.controls.getPosition() / 500 * 500;
    }

    public final void notifyLoopStateChanged() {
        if (Logger.enabled) {
            Log.e("loopdebug", "notifyLoopStateChanged :" + this.loopState);
        }
        // Listeners receive the live loopState object rather than a snapshot.
        this.listeners.dispatch(new LoopStateNotifier(this));
    }

    public interface LoopStateListener {
        void onLoopStateChanged(int loopIndex, LoopState loopState);
    }
}
