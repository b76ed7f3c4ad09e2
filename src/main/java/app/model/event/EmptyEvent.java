/*
 * An event with no fields; its type alone is the signal.
 */
package app.model.event;

public class EmptyEvent {

    public EmptyEvent() {
    }

}
