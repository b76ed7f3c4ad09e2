/*
 * The walk builds each screen from the intent that named it, then idles the main looper so delayed
 * work falls due. It then drains every intent started through either the application or the
 * activity, and the last one naming a component becomes the next screen. The walk stops after ten
 * screens or when no explicit intent was started. The decor of the last screen is drawn into a
 * bitmap.
 */
package launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric the way a launcher does: the manifest's Application, then its
 * LAUNCHER activity, following each screen it starts for a few seconds of app time. Prints the screen
 * it reached and saves a screenshot of it to target/start-screen.png.
 * Run it with: mvn -B test-compile surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (not a test: its name keeps Surefire from running it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Prints each failure's trace and exits with 0 on success, 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Intents started through the application context are taken first, then those of the current
     * activity.
     */
    private static Intent nextStarted(Activity current) {
        Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i != null ? i : Shadows.shadowOf(current).getNextStartedActivity();
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The user grants what the app asks for.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.POST_NOTIFICATIONS",
                "android.permission.RECORD_AUDIO");
        Activity current = null;
        Intent next = launch;
        StringBuilder reached = new StringBuilder();
        // The cap of ten ends the walk even if screens keep starting one another.
        for (int step = 0; step < 10 && next != null; step++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            current = controller.get();
            System.out.println("Started: " + cls.getName());
            reached.append(reached.length() == 0 ? "" : " -> ").append(cls.getSimpleName());
            // Each of the 50 rounds runs two 100 ms idles of the main looper, so work posted with
            // delays falls due before the started intents are read.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            next = null;
            // Drains all queued intents; implicit ones without a component are printed but not
            // followed, and the last explicit one wins.
            for (Intent started; (started = nextStarted(current)) != null; ) {
                System.out.println("  it asked for: " + started);
                if (started.getComponent() != null) next = started;
            }
        }
        System.out.println("Screens reached: " + reached);
        System.out.println("Reached screen: " + current.getClass().getName()
                + (current.isFinishing() ? " (finishing)" : ""));
        View decor = current.getWindow().getDecorView();
        // At least 1x1, because createBitmap rejects a zero size when the decor was never laid
        // out.
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }
}
