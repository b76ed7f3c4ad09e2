/*
 * Checks that the privacy policy screen shows bundled text when no page is served, and shows the
 * served page once one exists. Each test starts a local file server rooted at a temporary folder
 * and publishes its base URL through a JVM system property; tearDown clears the property and stops
 * the server. openPolicyText follows the same route a user takes: it opens the subscription
 * purchase screen, clicks the link in its tips text, and builds the policy screen from the intent
 * that click started.
 */
package com.prisario.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.prisario.mix.activity.ActivitySubscriptionPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.audio.library.TestMediaStore;
import stubs.server.LocalFileServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
    /**
     * Gives a fresh empty directory for each test, so the served page written in one test never
     * exists at the start of another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalFileServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalFileServer.start(folder.getRoot());
        // System properties are global to the JVM and outlive a test unless cleared, which is why
        // tearDown clears this one.
        System.setProperty("djmixer.policy.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        // The property is cleared before the server stops, so no later code in the run sees the
        // URL of a stopped server.
        System.clearProperty("djmixer.policy.server");
        server.stop();
    }

    private String openPolicyText() throws InterruptedException {
        ActivitySubscriptionPurchase purchase = Robolectric.buildActivity(ActivitySubscriptionPurchase.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySubscriptionPurchase.class)).setup().get();
        Spanned tips = (Spanned) purchase.tipsView.getText();
        // Clicks the first clickable span in the tips text. If the text has no such span, index 0
        // throws ArrayIndexOutOfBoundsException.
        tips.getSpans(0, tips.length(), ClickableSpan.class)[0].onClick(purchase.tipsView);
        Intent intent = shadowOf(purchase).getNextStartedActivity();
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        // The policy text arrives asynchronously, so the helper waits for it to become non-empty
        // before reading it.
        TestMediaStore.idleUntil(() -> activity.textView.getText().length() > 0);
        return activity.textView.getText().toString();
    }

    @Test
    public void showsBundledTextWithoutServerPageThenServedPage() throws Exception {
        String text = openPolicyText();
        assertTrue(text, text.startsWith("Privacy Policy"));
        // The bundled text must be shown as plain text; no raw span markup may leak through.
        assertTrue(!text.contains("<span"));

        // The page lives at the relative path app/AppPrivacy.html under the server root. It is
        // written only after the first load, so the first call sees no page.
        File page = new File(folder.getRoot(), "app/AppPrivacy.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html><span style=\"white-space:pre-line;\">Served policy</span></html>"
                .getBytes(StandardCharsets.UTF_8));
        // Each call builds new activities, so this second load fetches again. Only the span's
        // inner text may remain once the HTML is rendered.
        assertEquals("Served policy", openPolicyText());
    }
}
