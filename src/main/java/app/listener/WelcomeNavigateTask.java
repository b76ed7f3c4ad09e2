/*
 * Leaves the welcome screen for the home screen, carrying over a copy of the launch intent.
 */
package app.listener;

import android.content.Intent;

import com.prisario.mix.activity.HomeActivity;
import com.prisario.mix.activity.WelcomeActivity;
import com.lb.library.AndroidUtil;

import app.base.ResUtils;

public class WelcomeNavigateTask implements Runnable {

    public final WelcomeActivity activity;

    public WelcomeNavigateTask(WelcomeActivity act) {
        this.activity = act;
    }

    @Override
    public void run() {
        WelcomeActivity activity = this.activity;
        // Removes everything still queued on the welcome handler so no pending message runs after
        // the switch.
        activity.handler.removeCallbacksAndMessages(null);
        Intent oldIntent = activity.getIntent();
        Intent intent = ResUtils.cloneIntent(oldIntent);
        intent.setClass(activity, HomeActivity.class);
        activity.startActivity(intent);
        AndroidUtil.end(activity);
    }

}
