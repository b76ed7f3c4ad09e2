/*
 * Pairs a text label with a float weight; both fields are mutable.
 */
package d.e.j.k.loop;

public class LoopSegment {
    public String label;
    public float weight;

    public LoopSegment(String label, float weight) {
        this.label = label;
        this.weight = weight;
    }
}
