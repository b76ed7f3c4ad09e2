/*
 * A mutable marker record whose three public fields are set together by the constructor and may be
 * edited in place afterwards.
 */
package d.e.j.k.loop;

/**
 * A marker on a deck's track: a label, a time in ms (-1 means unset) and the colour it is drawn
 * with.
 */
public class BeatItem {
    public String label;
    public int position;
    public int color;

    public BeatItem(String label, int position, int color) {
        this.label = label;
        this.position = position;
        this.color = color;
    }
}
