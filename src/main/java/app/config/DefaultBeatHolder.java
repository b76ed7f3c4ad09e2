/*
 * Holds one shared default BeatItem in a mutable static field.
 */
package app.config;

import d.e.j.k.loop.BeatItem;

public class DefaultBeatHolder {

    public static BeatItem defaultBeat = new BeatItem("", -1, 0);

}
