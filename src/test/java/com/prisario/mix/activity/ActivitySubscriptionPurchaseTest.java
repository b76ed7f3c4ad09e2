/*
 * Checks the subscription purchase screen against BillingStandIn, which these tests feed with
 * product details and purchases. setUp serves config from a LocalFileServer on a temporary folder,
 * returns to the unpaid state and registers a monthly and a yearly plan. Tests open the screen
 * after running WelcomeActivity's ad and billing setup. A click-only purchase attempt must leave
 * the app unpaid, while a purchase added to BillingStandIn turns the ad and wall flags off and
 * shows the member view. subscribe and endSubscription are static so the sampler store tests share
 * them.
 */
package com.prisario.mix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.text.Spanned;
import android.view.View;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.prisario.privacy.PrivacyPolicyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ad.request.state.AdManager;
import ads.AdController;
import app.audio.library.TestMediaStore;
import app.base.AppContext;
import app.billing.BillingManager;
import app.wall.config.ConfigSource;
import appwall.AppWallManager;
import stubs.server.LocalFileServer;
import app.config.DefaultNames;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivitySubscriptionPurchaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalFileServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalFileServer.start(folder.getRoot());
        System.setProperty(ConfigSource.BASE_URL_PROPERTY, server.baseUrl());
        endSubscription();
        // The yearly plan carries a three-day free trial (P3D) and the monthly plan none; both are
        // priced in USD.
        BillingStandIn.addSkuDetails(new SkuDetails("{\"productId\":\"djtab_subs_month\",\"type\":\"subs\","
                + "\"price\":\"$4.99\",\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1M\"}"));
        BillingStandIn.addSkuDetails(new SkuDetails("{\"productId\":\"djtab_subs_year\",\"type\":\"subs\","
                + "\"price\":\"$29.99\",\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1Y\","
                + "\"freeTrialPeriod\":\"P3D\"}"));
    }

    @After
    public void tearDown() {
        System.clearProperty(ConfigSource.BASE_URL_PROPERTY);
        server.stop();
        endSubscription();
    }

    /** The test's own yearly subscription, bought through the billing stand-in once billing is connected. */
    static void subscribe() throws Exception {
        // Starts billing over: BillingStandIn is reset, and clearing the static
        // BillingManager.instance drops whatever manager an earlier test left.
        BillingStandIn.reset();
        BillingManager.instance = null;
        BillingStandIn.addSkuDetails(new SkuDetails("{\"productId\":\"djtab_subs_year\",\"type\":\"subs\","
                + "\"price\":\"$29.99\",\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1Y\"}"));
        // initialized is cleared before initAds is called on a WelcomeActivity that is only
        // constructed, since get() runs no lifecycle step.
        AppContext.getInstance().initialized = false;
        Robolectric.buildActivity(WelcomeActivity.class).get().initAds();
        waitFor(() -> BillingManager.getInstance().connector.isReady());
        // The purchase is added only once the connector is ready, and the method then waits for
        // DefaultNames.enabled to turn false.
        BillingStandIn.addPurchase(new Purchase("{\"productId\":\"djtab_subs_year\",\"purchaseToken\":\"t1\","
                + "\"purchaseState\":0,\"acknowledged\":false}", "sig"));
        waitFor(() -> !DefaultNames.enabled);
    }

    /** Forgets the stand-in's purchases and gives back the unpaid state a new process starts in. */
    static void endSubscription() {
        BillingStandIn.reset();
        BillingManager.instance = null;
        // Restores each flag that a purchase is seen to switch off in
        // purchaseAddedThroughStandInTurnsAdsOff. The ad flags are set only when AdController
        // already has a config, because it can be null here.
        DefaultNames.enabled = true;
        if (AdController.getInstance().config != null) {
            AdController.getInstance().config.enabled = true;
            AdManager.adsEnabled = true;
        }
        AppWallManager.getInstance().settings.notifyOnOpen = true;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestMediaStore.waitFor(condition);
    }

    private ActivitySubscriptionPurchase open() throws Exception {
        // Runs the same setup as subscribe, then waits until both plan rows are enabled before
        // anything is clicked.
        AppContext.getInstance().initialized = false;
        Robolectric.buildActivity(WelcomeActivity.class).get().initAds();
        ActivitySubscriptionPurchase activity = Robolectric.buildActivity(ActivitySubscriptionPurchase.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySubscriptionPurchase.class)).setup().get();
        waitFor(() -> activity.yearlyItem.itemView.isEnabled() && activity.monthlyItem.itemView.isEnabled());
        return activity;
    }

    @Test
    public void showsStandInPricesAndStaysUnpaidAfterPurchaseAttempt() throws Exception {
        ActivitySubscriptionPurchase activity = open();
        // Price text is the currency code, the price, a slash and the lowercased period name. The
        // monthly SKU from setUp gives "USD$4.99/" followed by the lowercased purchase_month
        // string.
        assertEquals("USD$4.99/" + activity.getString(R.string.purchase_month).toLowerCase(),
                activity.monthlyItem.priceView.getText().toString());
        assertEquals("USD$29.99/" + activity.getString(R.string.purchase_year).toLowerCase(),
                activity.yearlyItem.priceView.getText().toString());
        assertFalse(activity.yearlyItem.descView.getText().toString().isEmpty());

        // With no purchase in BillingStandIn, clicking the yearly row and continue must leave
        // everything unpaid after two seconds of main-looper time.
        activity.yearlyItem.itemView.performClick();
        activity.continueButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(DefaultNames.enabled);
        assertTrue(AdController.getInstance().config.enabled);
        assertFalse(BillingManager.getInstance().productController.getProduct("djtab_subs_year").isSubscription());
        assertEquals(View.VISIBLE, activity.continueButton.getVisibility());
        assertEquals(View.GONE, activity.vipView.getVisibility());

        // The tips text holds exactly one link, and tapping it starts PrivacyPolicyActivity.
        Spanned tips = (Spanned) activity.tipsView.getText();
        ClickableSpan[] links = tips.getSpans(0, tips.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(activity.tipsView);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void purchaseAddedThroughStandInTurnsAdsOff() throws Exception {
        ActivitySubscriptionPurchase activity = open();
        // A purchase added while the screen is open must clear DefaultNames.enabled, the ad config
        // and notifyOnOpen, and swap the continue button for the member view.
        BillingStandIn.addPurchase(new Purchase("{\"productId\":\"djtab_subs_year\",\"purchaseToken\":\"t1\","
                + "\"purchaseState\":0,\"acknowledged\":false}", "sig"));
        waitFor(() -> !DefaultNames.enabled);
        assertFalse(AdController.getInstance().config.enabled);
        assertFalse(AppWallManager.getInstance().settings.notifyOnOpen);
        assertEquals(View.VISIBLE, activity.vipView.getVisibility());
        assertEquals(View.GONE, activity.continueButton.getVisibility());
    }
}
