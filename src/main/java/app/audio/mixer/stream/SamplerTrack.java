/*
 * Plays short sample sounds through the BASS audio library. It creates one stream per path on
 * first use and reuses it afterwards, keeping the handles in a map keyed by the path as given. A
 * path that is not absolute is treated as an app asset and copied once into the files directory,
 * since the stream is opened from a file path. Volume is a clamped user level multiplied by a base
 * level when gain is on, and it is applied to every valid handle at once. Release frees all
 * streams and empties the map, so later plays create them again.
 */
package app.audio.mixer.stream;

import android.util.Log;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSEncrypt;
import com.un4seen.bass.helper.BassError;
import com.un4seen.bass.helper.BassInitHelper;

import d.e.j.k.audiofocus.ConnectionChecker;
import app.base.AppContext;
import app.base.FileUtils;
import app.base.Logger;
import app.privacy.AndroidUtils;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SamplerTrack {
    /**
     * Keyed by the caller's path before any http or asset resolution, so each distinct path string
     * gets its own stream.
     */
    public final Map<String, Integer> handles = new HashMap<>();
    public boolean useGain;
    public float baseVolume;
    public float volume = 1f;

    public SamplerTrack(boolean gain, float baseVolume) {
        this.useGain = gain;
        this.baseVolume = baseVolume;
    }

    public final void applyVolume() {
        // With gain on, baseVolume 0.5 and volume 0.6 give 0.3. With gain off the user level is
        // ignored and baseVolume alone is used.
        float volume = useGain ? baseVolume * this.volume : baseVolume;
        for (int handle : handles.values()) {
            if (BassError.isHandleValid(handle)) {
                BASS.BASS_ChannelSetAttribute(handle, BASS.BASS_ATTRIB_VOL, volume);
            }
        }
    }

    public void setVolume(float value) {
        // Clamped to 0..1 before it is pushed to every stream, so 1.4 becomes 1 and -0.2 becomes
        // 0.
        volume = Math.max(0f, Math.min(1f, value));
        applyVolume();
    }

    public static String resolveAssetPath(String path) {
        // A leading slash marks an absolute path, which is returned unchanged.
        if (path.startsWith("/")) {
            return path;
        }
        File assets = new File(FileUtils.getFilesDirPath() + "/assets/" + path);
        // The asset is copied only when the file is missing, so later calls reuse the existing
        // copy without reading the asset again.
        if (!assets.exists()) {
            InputStream input = null;
            FileOutputStream output = null;
            try {
                input = AppContext.getInstance().context.getAssets().open(path);
                File parent = assets.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                output = new FileOutputStream(assets);
                AndroidUtils.copyStream(input, output);
            } catch (IOException e) {
                // On an I/O error the failure is only logged, and the target path is returned
                // anyway.
                Logger.logException("IOUtil", e);
            } finally {
                // Both streams are closed whether or not the copy succeeded.
                AndroidUtils.closeQuietly(input);
                AndroidUtils.closeQuietly(output);
            }
        }
        return assets.getAbsolutePath();
    }

    public void play(String path) {
        // BASS is initialised first on every call, before any stream is created or played.
        BassInitHelper.init();
        int handle;
        Integer associated = handles.get(path);
        if (associated == null) {
            if (Logger.enabled) {
                Log.e("BassStreamHandler", "StreamCreateFileUser :" + path);
            }
            String source = path;
            // An http path is first mapped to a local path by the app helper, while the map still
            // uses the original URL as its key.
            if (path.startsWith("http")) {
                source = AppUtils.getSharedInstance().resolveSamplerPath(path);
            }
            handle = BASSEncrypt.BASS_StreamCreateFile(resolveAssetPath(source), 0);
            if (BassError.isHandleValid(handle)) {
                // The starting volume uses the same formula as applyVolume, so a new stream
                // matches the existing ones.
                BASS.BASS_ChannelSetAttribute(handle, BASS.BASS_ATTRIB_VOL, useGain ? volume * baseVolume : baseVolume);
            }
            BassError.checkNoError("SoundPoolManager->loadRawHandle");
            // The handle is stored even when creation failed, so later plays of that path reuse it
            // instead of trying again.
            handles.put(path, handle);
        } else {
            handle = associated;
        }
        if (BassError.isHandleValid(handle)) {
            // Playback starts only if audio focus is granted. The restart flag true makes BASS
            // play from the beginning each time.
            if (ConnectionChecker.getInstance().requestAudioFocus()) {
                BASS.BASS_ChannelPlay(handle, true);
                BassError.checkNoError("SoundPoolManager->play");
            }
        }
    }

    public void pause() {
        // Every stored handle is paused, valid or not, whereas applyVolume skips invalid ones.
        for (int handle : handles.values()) {
            BASS.BASS_ChannelPause(handle);
        }
    }

    public void release() {
        for (int handle : handles.values()) {
            BASS.BASS_StreamFree(handle);
        }
        // Emptying the map after freeing means the next play of any path creates a new stream.
        handles.clear();
    }
}
