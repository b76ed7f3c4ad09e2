/*
 * Event holding a duration and a progress value for the playing item; toString prints both for
 * logging.
 */
package app.model.event;

public class ItemPlayProgressEvent {
    public ItemPlayProgressEvent(int duration, int progress) {
        this.duration = duration;
        this.progress = progress;
    }

    public int duration;
    public int progress;

    @Override
    public String toString() {
        return "ItemPlayProgressEvent{" +
                "duration=" + duration +
                ", progress=" + progress +
                '}';
    }
}
