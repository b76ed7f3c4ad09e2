/*
 * Mutable loop settings shared by LoopController and its listeners: the selected division index,
 * whether looping is on, and the start and end positions, with -1 meaning unset.
 */
package d.e.j.k.loop;

public class LoopState {
    public int loopIndex;

    //是否循环
    public boolean loopActive;

    public int loopStartTime = -1;
    public int loopEndTime = -1;


    /**
     * Used by LoopController's debug log line.
     */
    @Override
    public String toString() {
        return "LoopState{" +
                "mLooping=" + loopActive +
                ", mLoopStartTime=" + loopStartTime +
                ", mLoopEndTime=" + loopEndTime +
                ", mLoopIndex=" + loopIndex +
                '}';
    }
}
