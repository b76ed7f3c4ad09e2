/*
 * Receives a player's previous and new state code on each state change.
 */
package app.audio.system;

public interface PlayerListener {
    void onStateChanged(Player player, int previousState, int currentState);
}
