/*
 * Holds the Filter that receives each finished scan's list of audio items; ScanResultPost calls
 * accept on it.
 */
package app.audio.scan2;

import com.prisario.mix.data.AudioItem;

import app.base.Filter;

import java.util.List;

public abstract class ScanCallbackBase {
    public final Filter<List<AudioItem>> callback;

    public ScanCallbackBase(Filter<List<AudioItem>> callback) {
        this.callback = callback;
    }
}
