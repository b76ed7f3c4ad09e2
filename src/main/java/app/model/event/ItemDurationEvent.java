/*
 * Event holding one duration value, set by the constructor.
 */
package app.model.event;

public class ItemDurationEvent {

    public ItemDurationEvent(int duration) {
        this.duration = duration;
    }


    public int duration;

}
