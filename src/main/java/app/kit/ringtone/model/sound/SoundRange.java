/*
 * A plain holder of a sound span. Nothing here checks that start and length fall inside the file,
 * so callers must keep the range valid themselves.
 */
package app.kit.ringtone.model.sound;

import app.audio.parser.SoundFile;

/**
 * A piece of a loaded sound: the file it comes from, where it starts and how long it is, in
 * milliseconds. Used for the cutter's clipboard and for the sounds inserted in mode 3.
 */
public class SoundRange {
    public SoundFile soundFile;
    public int start;
    public int length;

    public SoundRange() {
    }

    public SoundRange(SoundFile soundFile, int start, int length) {
        this.soundFile = soundFile;
        this.start = start;
        this.length = length;
    }
}
