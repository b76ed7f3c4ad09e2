package app.ui.sidepanel;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.prisario.mix.base.BaseActivity;

public class PanelBase<T extends BaseActivity> extends SidePanelBase<T> {
    public ViewGroup container;
    public View view;

    /**
     * Inflates against container only for layout params and does not attach; attachView(true)
     * shows it.
     */
    public PanelBase(final T activity, final ViewGroup container, final int layoutId, final boolean left) {
        super(activity, left);
        final View inflate = activity.getLayoutInflater().inflate(layoutId, container, false);
        this.container = container;
        this.view = inflate;
    }

    public PanelBase(final T activity, final ViewGroup container, final View view, final boolean left) {
        super(activity, left);
        this.container = container;
        this.view = view;
    }

    /**
     * Detaches view from any parent first, since addView throws if the child already has one; with
     * show false the container is just emptied.
     */
    /**
     * Undoes what the panel registered; panels that register nothing keep this empty.
     */
    public void dispose() {
    }

    public void attachView(boolean show) {
        final View view = this.view;
        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(view);
        }
        this.container.removeAllViews();
        if (show) {
            this.container.addView(this.view);
        }
    }
}
