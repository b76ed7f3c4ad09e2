/*
 * Holds six lettered cue markers plus one extra marker (noMarker) for a deck. It seeks playback to
 * them, or stores the current position in them, through PlayerControls, and announces position
 * changes to MarkersListeners. A lettered marker at -1 counts as unset; reset() returns the
 * letters to -1 and the extra marker to 0. Each method except reset, notifyListeners and
 * hasMarkers does nothing while the deck is inactive.
 */
package d.e.j.k.loop;

import java.util.ArrayList;
import java.util.List;

public class LoopMarkers {
    public final PlayerControls host;
    public final List<MarkersListener> listeners = new ArrayList<>();
    public final List<BeatItem> markers;
    public final BeatItem noMarker;

    public LoopMarkers(PlayerControls host) {
        this.host = host;
        this.noMarker = new BeatItem("", 0, -65536);
        List<BeatItem> segments = new ArrayList<>();
        // Each lettered marker starts unset at -1.
        segments.add(new BeatItem("A", -1, -2864845));
        segments.add(new BeatItem("B", -1, -145109));
        segments.add(new BeatItem("C", -1, -15286478));
        segments.add(new BeatItem("D", -1, -14236417));
        segments.add(new BeatItem("E", -1, -7204107));
        segments.add(new BeatItem("F", -1, -2546524));
        this.markers = segments;
    }

    /**
     * Seeks to the marker, flushing only when the deck is paused, and returns whether it was
     * paused.
     */
    public boolean toggleMarker(BeatItem marker) {
        if (this.host.isEnabled()) {
            boolean paused = !this.host.player.isPlaying();
            this.host.applyPosition(marker.position, paused);
            return paused;
        }
        return false;
    }

    public final boolean setMarkerToPosition(BeatItem noMarker, boolean set) {
        if (this.host.isEnabled()) {
            int pos = this.host.getPosition();
            // Passing true stores the exact position; false rounds down to a multiple of 500, so
            // 1740 becomes 1500.
            if (!set) {
                pos = pos / 500 * 500;
            }
            noMarker.position = pos;
            // Only this method and reset notify listeners; seeking to a marker leaves the markers
            // unchanged and announces nothing.
            this.notifyListeners();
            return true;
        }
        return false;
    }

    public void reset() {
        this.noMarker.position = 0;
        for (BeatItem beatItem : this.markers) {
            beatItem.position = -1;
        }
        this.notifyListeners();
    }

    public void notifyListeners() {
        for (MarkersListener markersListener : this.listeners) {
            markersListener.onMarkersChanged(this, this.markers, this.noMarker);
        }
    }

    /**
     * Pauses the deck, then seeks to the given marker's position without a flush; the marker
     * itself is left as it is.
     */
    public void clearMarker(BeatItem noMarker) {
        if (this.host.isEnabled()) {
            this.host.player.pause();
            this.host.applyPosition(noMarker.position, false);
        }
    }

    /**
     * True once any lettered marker holds a position of 0 or more; the extra marker is not
     * counted.
     */
    public boolean hasMarkers() {
        for (BeatItem beatItem : this.markers) {
            if (beatItem.position < 0) continue;
            return true;
        }
        return false;
    }

    public interface MarkersListener {
        void onMarkersChanged(LoopMarkers loopMarkers, List<BeatItem> list, BeatItem beatItem);
    }
}
