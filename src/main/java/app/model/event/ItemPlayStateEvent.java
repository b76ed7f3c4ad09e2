/*
 * Event carrying three playback flags: whether focus is held, whether playback is stopped and
 * whether it is playing.
 */
package app.model.event;

public class ItemPlayStateEvent {
    public ItemPlayStateEvent(boolean hasFocus, boolean isStopped, boolean isPlaying) {
        this.hasFocus = hasFocus;
        this.isStopped = isStopped;
        this.isPlaying = isPlaying;
    }

    public boolean hasFocus;
    public boolean isStopped;
    public boolean isPlaying;

    @Override
    public String toString() {
        // The progress printed is always the constant 0, because this event has no progress field.
        return "ItemPlayStateEvent{" +
                "hasFocus=" + hasFocus +
                ", isStopped=" + isStopped +
                ", isPlaying=" + isPlaying +
                ", progress=" + 0 +
                '}';
    }
}
