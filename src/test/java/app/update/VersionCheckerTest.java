/*
 * Checks that ConditionalStep runs its wrapped step unless the served update file names an
 * app_version newer than the given 182. A local file server stands in for the update host.
 * VersionChecker.state is static, so it is reset before and after each test.
 */
package app.update;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import download.task.ConditionalStep;
import stubs.server.LocalFileServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalFileServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = LocalFileServer.start(folder.getRoot());
        url = server.baseUrl() + "djmusictab/app_update.xml";
        VersionChecker.state = 0;
    }

    @After
    public void tearDown() {
        VersionChecker.state = 0;
        server.stop();
    }

    /**
     * Writes a minimal update XML with one item carrying the given app_version at the path the URL
     * points to.
     */
    private void serve(int version) throws Exception {
        File file = new File(folder.getRoot(), "djmusictab/app_update.xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<r><item app_version=\"" + version + "\"/></r>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void downloadIsBlockedOnlyWhenServerReportsNewerVersion() throws Exception {
        // The wrapped step always returns 1, so a 1 from execute means it ran.
        ConditionalStep step = new ConditionalStep((req, token, listener) -> 1, 182, url);
        // No file is served yet: the check leaves state at 0 and the step still runs.
        assertEquals(1, step.execute(null, null, null));
        assertEquals(0, VersionChecker.state);

        serve(182);
        assertEquals(1, step.execute(null, null, null));
        // An equal version lets the step run and sets state to 1.
        assertEquals(1, VersionChecker.state);

        VersionChecker.state = 0;
        serve(183);
        // A newer version returns 2 without running the step, and a second call gives 2 again.
        assertEquals(2, step.execute(null, null, null));
        assertEquals(2, step.execute(null, null, null));
    }
}
