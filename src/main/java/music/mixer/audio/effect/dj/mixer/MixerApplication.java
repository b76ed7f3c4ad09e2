/*
 * Runs once per process before any other app component; super.onCreate runs first, then AppContext
 * receives this Application and a new AppInitializer.
 */
package music.mixer.audio.effect.dj.mixer;

import android.app.Application;

import app.base.AppContext;
import app.config.AppInitializer;

/** The manifest's Application: hands the process start to AppInitializer through AppContext. */
public class MixerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this, new AppInitializer());
    }
}
