/*
 * Robolectric tests of the sampler store screen, run against a local file server that serves
 * catalog JSON, update XML and tone files from a temporary directory. setUp points the sampler,
 * update and config system properties at that server, writes the catalog (version 1.1, packs 7 and
 * 8) and their files, and resets shared singletons: config cache, subscription, pending sampler
 * ids and the click clock. It also deletes the local sampler folder, so every test starts with no
 * cached catalog or downloads; tearDown undoes the properties and the deck and audio state. Tests
 * open the store through open(), which waits for the asynchronous catalog load, then lay out the
 * list to reach row holders and click with a delay between clicks.
 */
package com.prisario.mix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.samples.SamplerGroup;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.audio.library.TestMediaStore;
import app.audio.mixer.stream.AudioEngine;
import app.audio.system.MusicPlayer;
import app.base.FileUtils;
import app.privacy.AndroidUtils;
import app.update.VersionChecker;
import app.wall.config.ConfigSource;
import app.mix.dialog.SamplerDetailDialog;
import music.mixer.audio.effect.dj.mixer.R;
import online.torranor.ConfigCache;
import sampler.player.SamplerManager;
import stubs.server.LocalFileServer;
import ui.adapter.SamplerStoreAdapter;

@RunWith(RobolectricTestRunner.class)
public class ActivitySamplerStoreTest {
    LocalFileServer server;
    File root;

    /**
     * Advances the main looper's clock by ms, which runs every task posted with a delay inside
     * that span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitFor(BooleanSupplier condition) {
        TestMediaStore.waitFor(condition);
    }

    /**
     * Creates the parent folders first, since the catalog folders under the temporary root do not
     * exist yet.
     */
    static void wav(File f) throws Exception {
        f.getParentFile().mkdirs();
        TestMediaStore.writeTone(f, 4000, 9000);
    }

    /**
     * Deletes depth first; listFiles returns null for a plain or missing file, so the loop is
     * skipped and only the delete runs.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /**
     * Writes the text as UTF-8, replacing any earlier content, so a test can overwrite a file that
     * setUp wrote.
     */
    static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("samples").toFile();
        server = LocalFileServer.start(root);
        // The sampler server is the "djmtab/" path under the server root, which is where the
        // catalog files below are written.
        System.setProperty("djmixer.sampler.server", server.baseUrl() + "djmtab/");
        System.setProperty("djmixer.update.server", server.baseUrl());
        System.setProperty(ConfigSource.BASE_URL_PROPERTY, server.baseUrl());
        // Both update files declare app_version 182; one test raises the first to 200 so that a
        // failed download ends in an update dialog.
        write(new File(root, "djmusictab/app_update.xml"), "<update><item app_version=\"182\"/></update>");
        write(new File(root, "resources/app_update.xml"), "<update><item app_version=\"182\"/></update>");
        VersionChecker.state = 0;
        File dir = new File(root, "djmtab/sampler");
        // Version 1.1 is newer than the bundled catalog, so the store uses the server's list; a
        // later test lowers it to 1.0 to make the bundled one win.
        write(new File(dir, "djmtab_sampler_version.json"), "{\"version\":\"1.1\",\"interval\":24}");
        // The "server" field is the base for item URLs: pack 7, item 2 resolves to server +
        // "djmtab/sampler/group_7/item_2.wav", as the first test asserts. Pack 8 has no "des"
        // field.
        write(new File(dir, "djmtab_sampler_data.json"), "{\"server\":\"" + server.baseUrl() + "djmtab/sampler/\",\"samplers\":["
                + "{\"id\":\"7\",\"title\":\"Club Pack\",\"des\":\"Kicks\",\"items\":[{\"id\":\"1\",\"title\":\"Kick\"},{\"id\":\"2\",\"title\":\"Snare\"}]},"
                + "{\"id\":\"8\",\"title\":\"Vocal Pack\",\"items\":[{\"id\":\"1\",\"title\":\"Hey\"}]}]}");
        // Files sit at group_<pack id>/item_<item id>.wav; preview.mp3 holds the same kind of tone
        // data, since only pack 7's preview is played.
        wav(new File(dir, "group_7/preview.mp3"));
        wav(new File(dir, "group_7/item_1.wav"));
        wav(new File(dir, "group_7/item_2.wav"));
        wav(new File(dir, "group_8/item_1.wav"));
        // Registers the preview's local download path with ShadowMediaPlayer (20000 ms long, no
        // preparation delay); without this, the shadow player cannot prepare that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getFilesDirPath() + "sampler/group_7/preview.mp3"),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        // Clears the shared config cache so the catalog is fetched again and not served from an
        // earlier test's entry.
        ConfigCache.getInstance().entries.clear();
        ActivitySubscriptionPurchaseTest.endSubscription();
        SamplerManager.getInstance().pendingIds.clear();
        // Resets the click clock so the first click of a test is not swallowed as a repeat of the
        // previous test's last click.
        AndroidUtils.lastClickTime = 0;
        // Removes cached catalog and downloaded packs, so download and cache tests do not see
        // files left by earlier tests.
        delete(new File(FileUtils.getFilesDirPath() + "sampler"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("djmixer.sampler.server");
        System.clearProperty("djmixer.update.server");
        System.clearProperty(ConfigSource.BASE_URL_PROPERTY);
        VersionChecker.state = 0;
        ActivitySubscriptionPurchaseTest.endSubscription();
        // One test picks pack 7 into group 0, so the default group is put back for the tests that
        // follow.
        SamplerManager.getInstance().setGroup(0, app.util.AppUtils.createDefaultSamplerGroup());
        AudioEngine.getInstance().stopAll();
    }

    /**
     * Besides building the activity, waits for three rows (the preset row plus the two server
     * packs) with "Club Pack" at row 1, which proves the server catalog has replaced any other.
     */
    static ActivitySamplerStore open(Intent intent) {
        ActivitySamplerStore store = Robolectric.buildActivity(ActivitySamplerStore.class, intent).setup().get();
        waitFor(() -> store.adapter.getItemCount() == 3 && "Club Pack".equals(store.adapter.samplers.get(1).title));
        return store;
    }

    static Intent storeIntent(int index) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivitySamplerStore.class).putExtra("player_index", index);
    }

    /**
     * The list is measured and laid out at 2000 by 1000 so its rows are bound before the lookup; a
     * position that is not laid out yields null.
     */
    static SamplerStoreAdapter.SamplerHolder holder(ActivitySamplerStore store, int position) {
        RecyclerView list = store.recyclerView;
        list.measure(2000, 1000);
        list.layout(0, 0, 2000, 1000);
        return (SamplerStoreAdapter.SamplerHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Idles 700 ms before each click so consecutive clicks are far enough apart to be handled and
     * not dropped.
     */
    static void click(android.view.View v) {
        idle(700);
        v.performClick();
    }

    @Test
    public void listsThePacksOfTheNewerOnlineCatalog() {
        ActivitySamplerStore store = open(storeIntent(0));
        // Row 0 is the preset entry, which is why the server packs sit at rows 1 and 2.
        assertEquals("preset_id", store.adapter.samplers.get(0).id);
        assertEquals("Vocal Pack", store.adapter.samplers.get(2).title);
        assertEquals(server.baseUrl() + "djmtab/sampler/group_7/item_2.wav", store.adapter.samplers.get(1).items.get(1).url);
        SamplerStoreAdapter.SamplerHolder row = holder(store, 1);
        assertEquals("Club Pack", row.titleView.getText().toString());
        assertEquals("Kicks", row.descView.getText().toString());
        // Without a subscription, the unowned pack shows flipper child 0 while the preset row
        // shows child 2; the download test later sees child 1 once it subscribes.
        assertEquals(0, row.flipper.getDisplayedChild());
        assertEquals(2, holder(store, 0).flipper.getDisplayedChild());
        // Loading from the server also stores the catalog under the local sampler folder, which
        // the cache test relies on.
        assertTrue(new File(FileUtils.getFilesDirPath() + "sampler/djmtab_sampler_data.json").exists());
    }

    @Test
    public void previewDownloadsThenPlays() {
        ActivitySamplerStore store = open(storeIntent(0));
        SamplerStoreAdapter.SamplerHolder row = holder(store, 1);
        // Clicking the preview first downloads preview.mp3 and then plays it; the wait covers both
        // steps until the player reaches state 3.
        click(row.previewFlipper);
        waitFor(() -> store.samplerPresenter.player != null && ((MusicPlayer) store.samplerPresenter.player).state == 3);
        assertTrue(new File(FileUtils.getFilesDirPath() + "sampler/group_7/preview.mp3").length() > 0);
        MusicPlayer player = (MusicPlayer) store.samplerPresenter.player;
        assertTrue(player.mediaPlayer.isPlaying());
        waitFor(() -> holder(store, 1).previewFlipper.getDisplayedChild() == 2);
        // A second click on the same preview moves the player to state 4.
        click(holder(store, 1).previewFlipper);
        assertEquals(4, player.state);
    }

    @Test
    public void downloadsPackAndPicksItForTheDeckSide() throws Exception {
        ActivitySubscriptionPurchaseTest.subscribe();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        main.findViewById(R.id.samples).performClick();
        // The store is opened from the left sample panel, so its intent carries the deck index
        // that the later pick uses for group 0.
        click(main.leftSamples.view.findViewById(R.id.btn_more_samplers));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySamplerStore.class.getName(), started.getComponent().getClassName());
        ActivitySamplerStore store = open(started);
        SamplerStoreAdapter.SamplerHolder row = holder(store, 1);
        // With a subscription, the pack row shows flipper child 1 instead of 0, and a click
        // downloads it directly.
        assertEquals(1, row.flipper.getDisplayedChild());
        click(row.itemView);
        waitFor(() -> holder(store, 1).progressView.getState() == 3);
        assertEquals(store.getString(R.string.download_succeed), ShadowToast.getTextOfLatestToast());
        // A size over 44 bytes means the file holds more than a bare WAV header, so audio data was
        // saved.
        assertTrue(new File(FileUtils.getFilesDirPath() + "sampler/group_7/item_1.wav").length() > 44);
        assertTrue(new File(FileUtils.getFilesDirPath() + "sampler/group_7/item_2.wav").length() > 44);
        // A second click on the downloaded pack picks it for the deck and does not download it
        // again.
        click(holder(store, 1).itemView);
        idle(300);
        SamplerGroup picked = SamplerManager.getInstance().groups[0];
        assertEquals("7", picked.id);
        assertEquals(2, holder(store, 1).flipper.getDisplayedChild());
        assertEquals("Club Pack", main.leftSamples.titleView.getText().toString());
        TextView pad = main.leftSamples.view.findViewById(R.id.samples_2);
        assertEquals("Snare", pad.getText().toString());
        // The pad's handle is keyed by the item URL, so a playing BASS channel under that key
        // proves the pad plays the downloaded Snare sample.
        pad.performClick();
        Integer handle = main.leftSamples.sampler.handles.get(picked.items.get(1).url);
        assertNotNull(handle);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(handle));
    }

    @Test
    public void lockedPackStaysLockedWhenTheRewardVideoFails() throws Exception {
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, 0xFF3366);
        // PNG data is written under the .webp name, so the icon is identified by its content;
        // 0xFF3366 read back through getPixel gains the alpha byte, giving 0xFFFF3366.
        ImageIO.write(image, "png", new File(root, "djmtab/sampler/group_7/icon.webp"));
        ActivitySamplerStore store = open(storeIntent(0));
        // Without a subscription, clicking a locked pack opens the detail sheet instead of
        // starting a download.
        click(holder(store, 1).itemView);
        idle(300);
        SamplerDetailDialog detail = null;
        for (Fragment f : store.getSupportFragmentManager().getFragments()) if (f instanceof SamplerDetailDialog) detail = (SamplerDetailDialog) f;
        ImageView icon = detail.coverView;
        // the sheet shows the pack's own icon
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1) == 0xFFFF3366);
        click(detail.getView().findViewById(R.id.drg_video));
        // After the video button, the test waits for the "loadFailed" fragment, and the pack must
        // then gain no pending id, stay at flipper child 0 and download nothing.
        waitFor(() -> store.getSupportFragmentManager().findFragmentByTag("loadFailed") != null);
        assertTrue(SamplerManager.getInstance().pendingIds.isEmpty());
        assertEquals(0, holder(store, 1).flipper.getDisplayedChild());
        assertTrue(!new File(FileUtils.getFilesDirPath() + "sampler/group_7/item_1.wav").exists());
    }

    @Test
    public void catalogComesFromTheNewestOfAssetsCacheAndServer() throws Exception {
        File dir = new File(root, "djmtab/sampler");
        // Server version 1.0 is older than the bundled catalog, so the store keeps the bundled
        // "Pack 1" and caches nothing locally.
        write(new File(dir, "djmtab_sampler_version.json"), "{\"version\":\"1.0\"}");
        ActivitySamplerStore store = Robolectric.buildActivity(ActivitySamplerStore.class, storeIntent(0)).setup().get();
        // The "loadSamplers" entry leaving the config cache marks the end of the server check, so
        // the assertions run after it and not before.
        waitFor(() -> store.adapter.getItemCount() == 2 && !ConfigCache.getInstance().entries.containsKey("loadSamplers"));
        assertEquals("Pack 1", store.adapter.samplers.get(1).title);
        assertTrue(!new File(FileUtils.getFilesDirPath() + "sampler/djmtab_sampler_data.json").exists());
        store.finish();

        // A cached 1.2 now beats both the bundled catalog and the server's 1.1, so the cached pack
        // is listed even though its item list is empty.
        write(new File(FileUtils.getFilesDirPath() + "sampler/djmtab_sampler_version.json"), "{\"version\":\"1.2\"}");
        write(new File(FileUtils.getFilesDirPath() + "sampler/djmtab_sampler_data.json"),
                "{\"server\":\"https://samples.example/djmtab/sampler/\",\"samplers\":[{\"id\":\"9\",\"title\":\"Cached Pack\",\"items\":[]}]}");
        write(new File(dir, "djmtab_sampler_version.json"), "{\"version\":\"1.1\"}");
        ActivitySamplerStore again = Robolectric.buildActivity(ActivitySamplerStore.class, storeIntent(0)).setup().get();
        waitFor(() -> again.adapter.getItemCount() == 2 && !ConfigCache.getInstance().entries.containsKey("loadSamplers"));
        assertEquals("Cached Pack", again.adapter.samplers.get(1).title);
    }

    @Test
    public void failedDownloadResetsThenAResumedDownloadCompletesTheFile() throws Exception {
        ActivitySubscriptionPurchaseTest.subscribe();
        File onServer = new File(root, "djmtab/sampler/group_8/item_1.wav");
        byte[] whole = Files.readAllBytes(onServer.toPath());
        // With the server file gone, the download fails and must reset the row's progress to state
        // 0.
        onServer.delete();
        ActivitySamplerStore store = open(storeIntent(0));
        click(holder(store, 2).itemView);
        waitFor(() -> store.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, holder(store, 2).progressView.getState());

        Files.write(onServer.toPath(), whole);
        File local = new File(FileUtils.getFilesDirPath() + "sampler/group_8/item_1.wav");
        byte[] head = new byte[1000];
        System.arraycopy(whole, 0, head, 0, head.length);
        local.getParentFile().mkdirs();
        // Leaves the first 1000 bytes as a .tmp partial, so the next download resumes from there;
        // the final file must match the server file exactly.
        Files.write(new File(local.getPath() + ".tmp").toPath(), head);
        click(holder(store, 2).itemView);
        waitFor(() -> holder(store, 2).progressView.getState() == 3);
        assertTrue(Arrays.equals(whole, Files.readAllBytes(local.toPath())));
    }

    @Test
    public void resumeFromAServerThatIgnoresTheRangeSavesTheFileOnce() throws Exception {
        ActivitySubscriptionPurchaseTest.subscribe();
        byte[] whole = Files.readAllBytes(new File(root, "djmtab/sampler/group_8/item_1.wav").toPath());
        // A more specific context overrides the file server for group_8 and always answers 200
        // with the whole file, ignoring any Range. The saved file must then equal the body once,
        // not the 1000-byte head followed by the whole body.
        server.server.createContext("/djmtab/sampler/group_8/", exchange -> {
            exchange.sendResponseHeaders(200, whole.length);
            exchange.getResponseBody().write(whole);
            exchange.close();
        });
        File local = new File(FileUtils.getFilesDirPath() + "sampler/group_8/item_1.wav");
        local.getParentFile().mkdirs();
        Files.write(new File(local.getPath() + ".tmp").toPath(), Arrays.copyOf(whole, 1000));
        ActivitySamplerStore store = open(storeIntent(0));
        click(holder(store, 2).itemView);
        waitFor(() -> holder(store, 2).progressView.getState() == 3);
        assertTrue(Arrays.equals(whole, Files.readAllBytes(local.toPath())));
    }

    @Test
    public void anHtmlErrorPageIsNotSavedAsTheSample() throws Exception {
        ActivitySubscriptionPurchaseTest.subscribe();
        // Answers 200 with a text/html body, which must be refused as a sample and never saved as
        // item_1.wav.
        server.server.createContext("/djmtab/sampler/group_8/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        ActivitySamplerStore store = open(storeIntent(0));
        click(holder(store, 2).itemView);
        waitFor(() -> store.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!new File(FileUtils.getFilesDirPath() + "sampler/group_8/item_1.wav").exists());
    }

    @Test
    public void failedDownloadAsksForAnUpdateWhenTheServerNeedsANewerApp() throws Exception {
        ActivitySubscriptionPurchaseTest.subscribe();
        // The server now reports app_version 200 and the item is missing, so the failed download
        // shows a dialog and VersionChecker ends in state 2.
        write(new File(root, "djmusictab/app_update.xml"), "<update><item app_version=\"200\"/></update>");
        new File(root, "djmtab/sampler/group_8/item_1.wav").delete();
        ActivitySamplerStore store = open(storeIntent(0));
        click(holder(store, 2).itemView);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, VersionChecker.state);
        assertEquals(0, holder(store, 2).progressView.getState());
        assertTrue(!new File(FileUtils.getFilesDirPath() + "sampler/group_8/item_1.wav").exists());
    }
}
