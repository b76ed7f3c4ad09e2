/*
 * A Runnable that calls onCustomInit on its fragment's activity. BaseTabFragment posts it once its
 * view exists.
 */
package ui.base;

import com.prisario.mix.base.BaseActivity;

public final class ActivityRunnable implements Runnable {

    public final BaseTabFragment owner;

    public ActivityRunnable(BaseTabFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ((BaseActivity) owner.activity).onCustomInit();
    }
}
