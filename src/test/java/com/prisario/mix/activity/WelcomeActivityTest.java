/*
 * Follows the launcher entry point through permission handling. With storage granted, the welcome
 * activity hands off to the home screen, or to the class named in KEY_TARGET_CLASS_NAME, and then
 * finishes. With storage denied, a rationale dialog leads to a permission request and then to a
 * settings-holder activity started for result. Cancelling that result finishes the welcome screen.
 * Helpers find dialog buttons by their visible text and wait for the next started intent.
 */
package com.prisario.mix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.permission.AppSettingsDialogHolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ad.prefs.AdPrefs;
import app.audio.library.TestMediaStore;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolves the package's launcher intent; the first test checks that it targets
     * WelcomeActivity.
     */
    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static Intent waitForStart(Activity activity) {
        // A one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local; callers assert that the result is not null.
        Intent[] next = new Intent[1];
        TestMediaStore.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void clickText(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        // The text is used as the failure message, so a missing button names the label that was
        // sought.
        assertNotNull(text, view);
        view.performClick();
        // Idling after the click lets any posted dismissal or request run before the caller
        // inspects results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the first TextView, depth-first, whose text equals the given string; contentEquals
     * compares the characters of any CharSequence, including styled text.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void grantedStorageGoesThroughLaunchShowerToHome() {
        // Granting WelcomeActivity.permissions up front keeps this test off the rationale path.
        shadowOf(app).grantPermissions(WelcomeActivity.permissions);
        Intent launch = launchIntent();
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent next = waitForStart(welcome);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // One pass through the welcome screen is expected to count as exactly one app open.
        assertEquals(1, AdPrefs.getAppOpenCount());
    }

    @Test
    public void targetClassExtraOpensThatScreen() {
        shadowOf(app).grantPermissions(WelcomeActivity.permissions);
        Intent launch = launchIntent().putExtra("KEY_TARGET_CLASS_NAME", SettingActivity.class.getName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent next = waitForStart(welcome);
        assertNotNull(next);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void deniedStorageShowsRationaleThenAppSettingsDialog() {
        String perm = WelcomeActivity.permissions[0];
        // Asking for a rationale on the first permission makes a rationale dialog appear, which
        // the test checks before anything is requested.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launchIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertNotNull(find(rationale.getWindow().getDecorView(), welcome.getString(R.string.permission_storage_ask)));
        // The OK label is matched in upper case.
        clickText(rationale, welcome.getString(android.R.string.ok).toUpperCase());
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(12306, request.requestCode);
        // Delivering a denial for the same request code moves the flow on to the app-settings
        // prompt, which is started for result with that code.
        welcome.onRequestPermissionsResult(12306, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        ShadowActivity.IntentForResult settings = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(12306, settings.requestCode);
        AppSettingsDialogHolderActivity holder = Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings.intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), welcome.getString(R.string.permission_storage_ask_again)));
        clickText(dialog, welcome.getString(R.string.permission_open).toUpperCase());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(holder).getNextStartedActivity().getAction());

        // Returning RESULT_CANCELED with no data from the settings holder is enough for the
        // welcome screen to finish.
        shadowOf(welcome).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(welcome.isFinishing());
    }
}
