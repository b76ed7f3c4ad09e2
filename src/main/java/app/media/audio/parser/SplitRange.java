/*
 * Mutable millisecond times and their matching frame offsets for one copied audio segment.
 */
package app.media.audio.parser;

/**
 * One piece of an audio file to copy: where it starts and how long it is, in milliseconds, and
 * the same two values as frame offsets into the decoded file.
 */
public class SplitRange {
    public int start;
    public int startOffset;
    public int duration;
    public int durationOffset;
}
