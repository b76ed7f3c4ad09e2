/*
 * Holds one shared, lazily built list of inserted SoundRange items for the current cutter session.
 */
package app.kit.ringtone.model.manager;

import java.util.ArrayList;
import java.util.List;

import app.kit.ringtone.model.sound.SoundRange;

/**
 * State of the current cutter session that outlives one dialog: the sounds that mode 3 inserts at
 * the right marker, in order.
 */
public class ClipSession {
    private static ClipSession instance;
    /**
     * Callers change this list in place; its order is the order in which add was called.
     */
    public final List<SoundRange> insertedSounds = new ArrayList<>();

    public static ClipSession getInstance() {
        if (instance == null) {
            synchronized (ClipSession.class) {
                if (instance == null) {
                    instance = new ClipSession();
                }
            }
        }
        return instance;
    }
}
