/*
 * A mutable start and end pair, so callers can move either bound in place.
 */
package app.core.module.model;

/**
 * A span of the merged timeline in milliseconds, [start, end).
 */
public class TimeRange {
    public int start;
    public int end;

    public TimeRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
