/*
 * Base holding the owning activity and the left flag that subclasses use to pick their deck and
 * resources.
 */
package app.ui.sidepanel;

import com.prisario.mix.base.BaseActivity;

public class SidePanelBase<T extends BaseActivity> {
    public T activity;
    public boolean left;

    public SidePanelBase(final T activity, final boolean left) {
        this.activity = activity;
        this.left = left;
    }
}
