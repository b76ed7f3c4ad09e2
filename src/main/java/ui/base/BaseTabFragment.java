/*
 * Fragment base that, once its view is created, posts an ActivityRunnable. The activity's
 * onCustomInit then runs on a later pass of the view's message queue.
 */
package ui.base;

import android.os.Bundle;
import android.view.View;

import com.prisario.mix.base.BaseActivity;

import app.ui.sheet.BaseFragment;

public abstract class BaseTabFragment<T extends BaseActivity> extends BaseFragment<T> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new ActivityRunnable(this));
    }

    /**
     * Hands the teardown to the given host.
     */
    public void releaseViews(FragmentHost host) {
        host.release();
    }

}
