/*
 * Robolectric tests of the home screen. They check that each card and toolbar entry starts its
 * screen, and that the notification-permission prompt comes before the consent request. They also
 * check that back at the root leads through a rate dialog or an exit gift dialog before the
 * activity finishes. Every test builds a new activity through open(). The @Before and @After
 * methods reset static state that would otherwise carry from one test to the next in the same JVM:
 * the click time, open dialogs, the ad flag and the app wall singleton.
 */
package com.prisario.mix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.permission.AppSettingsDialogHolderActivity;
import com.prisario.appwall.display.GiftActivityTest;
import com.prisario.ringtone.activity.AudioSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.imageio.ImageIO;

import ad.prefs.AdPrefs;
import ad.request.state.AdManager;
import ads.rate.RateDialog;
import ads.rate.ExitDialog;
import app.privacy.AndroidUtils;
import app.wall.config.ConfigSource;
import appwall.AppWallManager;
import music.mixer.audio.effect.dj.mixer.R;
import stubs.server.LocalFileServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The Robolectric application: permission grants, preferences and started activities are read
     * or set through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the files served over HTTP in the gift test; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static fields outlive a test in this JVM, so each test starts with no recorded click, no
     * rate or exit dialog open and ads allowed to show.
     */
    @Before
    public void freshProcess() {
        AndroidUtils.lastClickTime = 0;
        RateDialog.dismissCurrent();
        ExitDialog.dismissCurrent();
        AdManager.canShow = true;
    }

    /**
     * Dropping the app wall singleton makes the next test build a new one, so gifts loaded here do
     * not reach other tests.
     */
    @After
    public void forgetTheWall() {
        AppWallManager.instance = null;
    }

    /**
     * setup() runs the activity through create, start and resume. Idling the main looper
     * afterwards runs what those steps posted, such as the permission request or the consent step.
     */
    private HomeActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private SharedPreferences consentPrefs() {
        return app.getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE);
    }

    /**
     * Advances the clock one second before each tap so consecutive taps are not throttled. It then
     * asserts that an activity was started, so a tap that starts nothing fails here.
     */
    private static Intent click(Activity home, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void cardsAndToolbarStartTheirScreens() {
        // With notification permissions already granted there is no prompt, so the consent request
        // time is expected to be stored as soon as the screen opens.
        shadowOf(app).grantPermissions(HomeActivity.notificationPermissions);
        HomeActivity home = open();
        assertTrue(consentPrefs().contains("consent_request_time"));
        assertEquals(MainActivity.class.getName(), click(home, R.id.card_dj_mixer).getComponent().getClassName());
        assertEquals(BeatMusicActivity.class.getName(), click(home, R.id.card_beat_music).getComponent().getClassName());
        assertEquals(MyCreationActivity.class.getName(), click(home, R.id.card_my_creation).getComponent().getClassName());
        // The card order maps to the "type" extra: ringtone cutter 1, audio merge 2, audio mixer
        // 3, checked as cards[type - 1].
        int[] cards = {R.id.card_ringtone_cutter, R.id.card_audio_merge, R.id.card_audio_mixer};
        for (int type = 1; type <= 3; type++) {
            Intent select = click(home, cards[type - 1]);
            assertEquals(AudioSelectActivity.class.getName(), select.getComponent().getClassName());
            assertEquals(type, select.getIntExtra("type", 0));
        }
        assertEquals(SettingActivity.class.getName(), click(home, R.id.menu_settings).getComponent().getClassName());
        assertEquals(ActivitySubscriptionPurchase.class.getName(), click(home, R.id.menu_subs).getComponent().getClassName());
    }

    @Test
    public void deniedNotificationsOpenAppSettingsThenConsentIsAsked() {
        // No permission is granted here, so opening the screen requests POST_NOTIFICATIONS first.
        HomeActivity home = open();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(12308, request.requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);
        // Consent is not asked while the permission prompt is still pending.
        assertFalse(consentPrefs().contains("consent_request_time"));
        // Denying the permission makes the activity start the app-settings holder for a result,
        // reusing request code 12308.
        home.onRequestPermissionsResult(12308, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(12308, settings.requestCode);
        // Returning from settings, even cancelled, is enough for the consent request to follow.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(consentPrefs().contains("consent_request_time"));
    }

    @Test
    public void backAtRootShowsRateDialogAndLaterClosesTheApp() {
        shadowOf(app).grantPermissions(HomeActivity.notificationPermissions);
        HomeActivity home = open();
        // At the root with rating enabled, back shows the rate dialog instead of finishing.
        home.onBackPressed();
        assertNotNull(RateDialog.current);
        assertTrue(RateDialog.current.isShowing());
        assertFalse(home.isFinishing());
        RateDialog.current.findViewById(R.id.adv_rate_later).performClick();
        // The 100 ms lets the posted dismissal and finish run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(RateDialog.current);
        assertTrue(home.isFinishing());
    }

    @Test
    public void fifthStarOfTheRateDialogOpensTheStorePage() {
        shadowOf(app).grantPermissions(HomeActivity.notificationPermissions);
        HomeActivity home = open();
        home.onBackPressed();
        ViewGroup stars = RateDialog.current.findViewById(R.id.adv_rate_star_container);
        // Child index 4 is the fifth star of the container.
        stars.getChildAt(4).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data string is passed as the failure message so a wrong store URL is visible in the
        // report.
        assertTrue(store.getDataString(), store.getDataString().endsWith("id=" + app.getPackageName()));
    }

    @Test
    public void backAfterRatingClosesTheAppWithoutDialog() {
        shadowOf(app).grantPermissions(HomeActivity.notificationPermissions);
        // With ad rating disabled, back at the root skips the rate dialog and finishes.
        AdPrefs.setAdRateEnabled(false);
        HomeActivity home = open();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(RateDialog.current);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAfterRatingWithAGiftShowsTheExitGiftDialog() throws Exception {
        // Builds a small server tree: a config with a version, a gift list whose gifts name a
        // poster, and a 40 × 20 PNG poster.
        Path apps = Files.createDirectories(folder.getRoot().toPath().resolve("apps"));
        Files.write(apps.resolve("appgiftconfig.xml"), "<config><cur_ver>9</cur_ver></config>".getBytes(StandardCharsets.UTF_8));
        // The replace adds a posterPath element to every gift the helper writes, since it matches
        // each closing tag.
        Files.write(apps.resolve("appgiftlist.xml"), GiftActivityTest.gifts("com.example.exit")
                .replace("</gift>", "<posterPath>poster.png</posterPath></gift>").getBytes(StandardCharsets.UTF_8));
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", apps.resolve("poster.png").toFile());
        LocalFileServer server = LocalFileServer.start(folder.getRoot());
        // Points ConfigSource at the local server. The finally clears the property and stops the
        // server so no later test fetches from it.
        System.setProperty(ConfigSource.BASE_URL_PROPERTY, server.baseUrl());
        try {
            GiftActivityTest.launchApp();
            // Waits until the first gift's poster is cached, so the exit dialog has a poster to
            // show.
            GiftActivityTest.waitFor(() -> AppWallManager.getInstance().giftManager.gifts.gifts.get(0).posterCached);
        } finally {
            System.clearProperty(ConfigSource.BASE_URL_PROPERTY);
            server.stop();
        }
        shadowOf(app).grantPermissions(HomeActivity.notificationPermissions);
        AdPrefs.setAdRateEnabled(false);
        HomeActivity home = open();
        home.onBackPressed();
        // Rating is off and a gift is loaded, so back shows the exit gift dialog rather than
        // finishing.
        assertTrue(ExitDialog.current.isShowing());
        assertEquals("com.example.exit", ((TextView) ExitDialog.current.findViewById(R.id.appwall_name)).getText().toString());
        View poster = ExitDialog.current.findViewById(R.id.appwall_poster);
        assertEquals(View.VISIBLE, poster.getVisibility());
        // Tapping the poster opens the store page for the gift's package.
        poster.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.example.exit"));
        // Cancel dismisses the dialog and leaves the activity running.
        ExitDialog.current.findViewById(R.id.appwall_exit_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(ExitDialog.current);
        assertFalse(home.isFinishing());
        // A second back shows the dialog again; confirming it finishes the activity.
        home.onBackPressed();
        ExitDialog.current.findViewById(R.id.appwall_exit_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(home.isFinishing());
    }
}
