/*
 * Declares an empty interface with no methods to implement.
 */
package app.audio.mixer.automix;

public interface SleepListener {
}
