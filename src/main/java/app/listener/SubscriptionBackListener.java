/*
 * Click handler for the subscription manager screen that passes any click on its view to the
 * activity as a back press.
 */
package app.listener;

import android.view.View;

import com.prisario.mix.activity.ActivitySubscriptionManager;

public final class SubscriptionBackListener implements View.OnClickListener {
    public final ActivitySubscriptionManager activity;

    public SubscriptionBackListener(ActivitySubscriptionManager activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
