/*
 * Carries no data; only its class can distinguish it from other events.
 */
package audio.model;

public class PlaylistChangedEvent {
}
