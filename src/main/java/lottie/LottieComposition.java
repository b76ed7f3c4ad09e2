/*
 * Holds a parsed Lottie animation: its frame range and rate, layers with a lookup by id,
 * precompositions, images, fonts, glyphs, named markers and collected warnings. The fields are
 * public and are not assigned here. The methods only read them to derive the duration, find layers
 * and markers, and render a text dump.
 */
package lottie;

import android.graphics.Rect;

import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lottie.model.Font;
import lottie.model.FontCharacter;
import lottie.model.Marker;
import lottie.model.layer.Layer;
import lottie.utils.WarningLogger;

public class LottieComposition {
    public float endFrame;
    public boolean debugEnabled;
    public Map<String, List<Layer>> precomps;
    public Map<String, ImageAsset> images;
    public Rect bounds;
    public Map<String, Font> fonts;
    public List<Marker> markers;
    public SparseArrayCompat<FontCharacter> characters;
    public float frameRate;
    public LongSparseArray<Layer> layerIdMap;
    public float startFrame;
    public List<Layer> layers;
    public final PerformanceTracker performanceTracker = new PerformanceTracker();
    public final HashSet<String> warnings = new HashSet<>();
    public int compositionVersion = 0;

    /**
     * Frames divided by frame rate gives seconds; multiplying by 1000 and casting to long
     * truncates to whole milliseconds. For example, 100 frames at 30 fps gives 3333.33, which is
     * returned as 3333.0.
     */
    public float getDuration() {
        return (float) ((long) ((getDurationFrames() / this.frameRate) * 1000.0f));
    }

    public float getDurationFrames() {
        return this.endFrame - this.startFrame;
    }

    /**
     * Returns null when no layer has this id.
     */
    public Layer getLayerById(long j) {
        return this.layerIdMap.get(j, null);
    }

    /**
     * Matching is case-insensitive and returns the first match in list order, or null if there is
     * none.
     */
    public Marker findMarker(String str) {
        this.markers.size();
        for (int i = 0; i < this.markers.size(); i++) {
            Marker marker = this.markers.get(i);
            boolean z1 = marker.name.equalsIgnoreCase(str);
            // Also match names that carry a trailing carriage return
            if (!z1 && marker.name.endsWith("\r")) {
                String str2 = marker.name;
                if (str2.substring(0, str2.length() - 1).equalsIgnoreCase(str)) {
                    z1 = true;
                }
            }
            if (z1) {
                return marker;
            }
        }
        return null;
    }

    /**
     * The set keeps each distinct message only once, but every call still goes to the logger.
     */
    public void addWarning(String str) {
        WarningLogger.warning(str);
        this.warnings.add(str);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("LottieComposition:\n");
        Iterator<Layer> it = this.layers.iterator();
        while (it.hasNext()) {
            builder.append(it.next().toString("\t"));
        }
        return builder.toString();
    }
}
