/*
 * Callback that receives two int bounds, from and to, when a range changes.
 */
package d.f.b.callback;

public interface RangeListener {
    void onRangeChanged(int from, int to);
}
