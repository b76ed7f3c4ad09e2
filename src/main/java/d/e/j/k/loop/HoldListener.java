/*
 * Press-and-hold callback; HoldTouchListener reports a release only when onHold returned true for
 * the press.
 */
package d.e.j.k.loop;

import android.view.View;

public interface HoldListener {
    boolean onHold(View view, boolean pressed);
}
