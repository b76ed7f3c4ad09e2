/*
 * Keeps one static list of views and adds each view at most once, checked with contains.
 */
package ad.request.state;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewTracker {

    public static final List<View> views = new ArrayList<>();

    public static void track(View view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }
}
