/*
 * One test checks that the application Robolectric builds from the manifest is MixerApplication
 * and has run its initializer. That means it is registered in AppContext, DefaultNames.pathMap
 * names the output, beat and cut folders under the music directory, and a theme provider is set.
 */
package music.mixer.audio.effect.dj.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import app.base.AppContext;
import app.config.DefaultNames;
import app.privacy.AndroidUtils;
import app.style.ThemeManager;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MixerApplicationTest {

    @Test
    public void manifestApplicationRunsAppInitializer() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MixerApplication);
        assertSame(app, AppContext.getInstance().application);
        String music = AppUtils.getMusicDirectory();
        assertEquals(music + "DJMusicMixer", DefaultNames.pathMap.get(AppUtils.getDjMusicPath("Output")));
        assertEquals(music + "DJMusicBeat", DefaultNames.pathMap.get(AppUtils.getDjMusicPath("Beat")));
        assertEquals(music + "DJMusicRingtone/Cut", DefaultNames.pathMap.get(AndroidUtils.getCutDirectory()));
        assertNotNull(ThemeManager.getInstance().provider);
        // The initializer kills its own process; ShadowProcess only records the kill, so the test
        // keeps running and can check for it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
