/*
 * Stateless shared long-click listener that returns true for every long press, marking it handled
 * so no further long-click handling follows.
 */
package app.listener;

import android.view.View;

import com.prisario.mix.activity.ActivitySubscriptionPurchase;

public final class SubscriptionLongClickListener implements View.OnLongClickListener {
    public static final SubscriptionLongClickListener instance = new SubscriptionLongClickListener();

    @Override
    public final boolean onLongClick(View view) {
        int value = ActivitySubscriptionPurchase.DEFAULT_INDEX;
        return true;
    }
}
