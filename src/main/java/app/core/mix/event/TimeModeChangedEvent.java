/*
 * An empty marker event; listeners react to its class and not to any data.
 */
package app.core.mix.event;

/**
 * Posted through the music library when the time display mode setting changed; its type alone is
 * the signal.
 */
public class TimeModeChangedEvent {

    public TimeModeChangedEvent() {
    }

}
