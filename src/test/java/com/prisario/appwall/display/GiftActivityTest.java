/*
 * Tests the gift app wall against config and list XML served by a local file server. The server's
 * base URL is passed in through a system property. launchApp repeats the launch screen's
 * initialisation from scratch and waits until the app and game lists have both loaded, so a test
 * can change the served files and start the app again. The first test covers an empty wall, then
 * three apps, the store intent on tapping one, the count dropping from 3 to 2, and the one game on
 * the second tab. The second shows the full-screen gift used in place of an interstitial.
 */
package com.prisario.appwall.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prisario.mix.activity.SettingActivity;
import com.prisario.mix.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.audio.library.TestMediaStore;
import app.base.AppContext;
import app.util.AppUtils;
import app.wall.config.ConfigSource;
import appwall.AppWallManager;
import music.mixer.audio.effect.dj.mixer.R;
import stubs.server.LocalFileServer;

@RunWith(RobolectricTestRunner.class)
public class GiftActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalFileServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalFileServer.start(folder.getRoot());
        System.setProperty(ConfigSource.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(ConfigSource.BASE_URL_PROPERTY);
        server.stop();
        // the loaded wall goes with this test's process
        AppWallManager.instance = null;
    }

    private void write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds a gift list in which each package name also serves as title, icon file name, store
     * link id and packageName, all with apptype 1.
     */
    public static String gifts(String... packages) {
        StringBuilder xml = new StringBuilder("<gifts>");
        for (String p : packages) {
            xml.append("<gift><title>").append(p).append("</title><detailed>d</detailed><icon_imagePath>").append(p)
                    .append(".png</icon_imagePath><marketUrl>https://play.google.com/store/apps/details?id=").append(p)
                    .append("</marketUrl><packageName>").append(p).append("</packageName><apptype>1</apptype></gift>");
        }
        return xml.append("</gifts>").toString();
    }

    /**
     * Polls the condition through TestMediaStore.waitFor and throws InterruptedException if the
     * wait is interrupted.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestMediaStore.waitFor(condition);
    }

    /** A fresh process start: the launch screen's initialisation of billing, ads and the wall. */
    public static void launchApp() throws Exception {
        // Clearing the initialised flag and the wall singleton makes initAds run the full setup
        // again and load the wall from the files served now.
        AppContext.getInstance().initialized = false;
        AppWallManager.instance = null;
        // The activity is only built, not set up, so initAds is the only part of it that runs.
        Robolectric.buildActivity(WelcomeActivity.class).get().initAds();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !AppWallManager.getInstance().giftManager.loader.appWallLoading
                && !AppWallManager.getInstance().giftManager.loader.gameWallLoading);
        // Drains every activity started so far, so later getNextStartedActivity calls see only
        // what the test triggers.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static GiftActivity openWall(SettingActivity settings) throws Exception {
        settings.findViewById(R.id.preference_hot_app).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertNotNull(intent);
        GiftActivity wall = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return wall;
    }

    @Test
    public void wallIsEmptyWithoutServerDataThenListsServedGiftsAndOpensStore() throws Exception {
        launchApp();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        GiftActivity wall = openWall(settings);
        waitFor(() -> wall.findViewById(R.id.gift_empty_view) != null
                && wall.findViewById(R.id.gift_empty_view).getVisibility() == View.VISIBLE);

        write("apps/appgiftconfig.xml", "<config><cur_ver>7</cur_ver></config>");
        write("apps/appgiftlist.xml", gifts("com.example.alpha", "com.example.beta", "com.example.gamma"));
        write("games/appgiftlist.xml", gifts("com.example.game"));
        launchApp();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The count shows the three served apps; the game list does not add to it.
        assertEquals("3", settings.hotAppCountView.getText().toString());

        GiftActivity apps = openWall(settings);
        GridView grid = apps.findViewById(R.id.gift_grid_view_first);
        waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(0).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.example.alpha"));
        // Opening one gift in the store lowers the count to 2.
        assertEquals("2", settings.hotAppCountView.getText().toString());

        apps.tabLayout.getTabAt(1).view.performClick();
        waitFor(() -> {
            return apps.viewPager.getCurrentItem() == 1 && gridOfPage(apps, 1) != null && gridOfPage(apps, 1).getChildCount() == 1;
        });
    }

    /**
     * Finds a pager page by its fragment tag, f followed by the position. It returns null until
     * that page's fragment and view exist, so waitFor can keep polling.
     */
    private static GridView gridOfPage(GiftActivity wall, int position) {
        androidx.fragment.app.Fragment f = wall.getSupportFragmentManager().findFragmentByTag("f" + position);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.gift_grid_view_first);
    }

    @Test
    public void featureInterstitialWithoutAdShowsGiftFullScreen() throws Exception {
        write("apps/appgiftconfig.xml", "<config><cur_ver>8</cur_ver></config>");
        write("apps/appgiftlist.xml", gifts("com.example.delta"));
        launchApp();
        waitFor(() -> !AppWallManager.getInstance().giftManager.gifts.gifts.isEmpty());
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        boolean[] closed = {false};
        Intent intent = null;
        // Not every call to showInterstitialAd starts an activity, so it is tried up to 8 times
        // until one does.
        for (int i = 0; i < 8 && intent == null; i++) {
            AppUtils.showInterstitialAd(host, () -> closed[0] = true);
            intent = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(GiftDisplayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GiftDisplayActivity> controller = Robolectric.buildActivity(GiftDisplayActivity.class, intent).setup();
        GiftDisplayActivity display = controller.get();
        assertEquals("com.example.delta", ((TextView) display.findViewById(R.id.gift_display_title)).getText().toString());
        // Download opens the store for the gift and finishes the display screen.
        display.findViewById(R.id.gift_display_download).performClick();
        assertTrue(display.isFinishing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.example.delta"));
        // Destroying the display screen is what runs the close callback passed to
        // showInterstitialAd.
        controller.pause().stop().destroy();
        assertTrue(closed[0]);
    }
}
