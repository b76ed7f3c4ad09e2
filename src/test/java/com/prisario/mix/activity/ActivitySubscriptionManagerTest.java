/*
 * Opens the subscription manager screen and checks its two description sections, which start with
 * the first shown and the second hidden. Tapping a title toggles its section, and the subscribe
 * button starts ActivitySubscriptionPurchase.
 */
package com.prisario.mix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivitySubscriptionManagerTest {

    @Test
    public void sectionsToggleAndSubscribeOpensPurchase() {
        ActivitySubscriptionManager activity = Robolectric.buildActivity(ActivitySubscriptionManager.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySubscriptionManager.class)).setup().get();
        assertEquals(View.VISIBLE, activity.describe1.getVisibility());
        assertEquals(View.GONE, activity.describe2.getVisibility());
        // title2 opens the hidden section 2, and title1 then closes the open section 1.
        activity.title2.performClick();
        assertEquals(View.VISIBLE, activity.describe2.getVisibility());
        activity.title1.performClick();
        assertEquals(View.GONE, activity.describe1.getVisibility());
        activity.findViewById(R.id.subscribe).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivitySubscriptionPurchase.class.getName(), next.getComponent().getClassName());
    }
}
