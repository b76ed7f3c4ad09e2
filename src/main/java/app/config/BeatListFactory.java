/*
 * Builds the list of bundled beat loops shown to the user. It creates twenty-four TrackInfo
 * entries from the assets under "beat/" and gives them background drawables in turn. It then
 * returns one dozen of them, depending on the vip flag.
 */
package app.config;

import app.audio.mixer.stream.TrackInfo;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class BeatListFactory {

    /**
     * There are ten selector backgrounds, and beats pick them in turn by index modulo 10.
     */
    public static final int[] beatBackgrounds = new int[]{
            R.drawable.beat_bg_selector_01,
            R.drawable.beat_bg_selector_02,
            R.drawable.beat_bg_selector_03,
            R.drawable.beat_bg_selector_04,
            R.drawable.beat_bg_selector_05,
            R.drawable.beat_bg_selector_06,
            R.drawable.beat_bg_selector_07,
            R.drawable.beat_bg_selector_08,
            R.drawable.beat_bg_selector_09,
            R.drawable.beat_bg_selector_10};

    /**
     * Each call builds fresh lists, so callers may change the result without touching other
     * callers' lists. With vip false it returns beat_01 through beat_12, and with vip true it
     * returns beat_13 through beat_24.
     */
    public static List<TrackInfo> getBeatItems(boolean vip) {
        List<TrackInfo> items = new ArrayList<>();
        // pos goes up once per added item, so item n uses background n % 10. For example, beat_11
        // is added at pos 10 and gets beatBackgrounds[0], and beat_24 at pos 23 gets
        // beatBackgrounds[3].
        int pos = 0;
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_01.mp3", "beat_01"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_02.mp3", "beat_02"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_03.mp3", "beat_03"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_04.mp3", "beat_04"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_05.mp3", "beat_05"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_06.mp3", "beat_06"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_07.mp3", "beat_07"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_08.mp3", "beat_08"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_09.mp3", "beat_09"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_10.mp3", "beat_10"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_11.mp3", "beat_11"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_12.mp3", "beat_12"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_13.mp3", "beat_13"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_14.mp3", "beat_14"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_15.mp3", "beat_15"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_16.mp3", "beat_16"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_17.mp3", "beat_17"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_18.mp3", "beat_18"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_19.mp3", "beat_19"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_20.mp3", "beat_20"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_21.mp3", "beat_21"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_22.mp3", "beat_22"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_23.mp3", "beat_23"));
        items.add(new TrackInfo(beatBackgrounds[pos++ % beatBackgrounds.length], "beat/beat_24.mp3", "beat_24"));

        // At most 12 items, taken from the second dozen when vip is set.
        List<TrackInfo> ret = new ArrayList<>();
        // With vip set, the loop starts at index 12, which is beat_13.
        int start = vip ? 12 : 0;
        for (int n = start; n < items.size(); ++n) {
            ret.add(items.get(n));
            // This cap stops the non-vip pass after beat_12. In the vip pass the list runs out at
            // twelve items anyway, so the cap matters only if more items are added.
            if (ret.size() >= 12) break;
        }
        return ret;
    }
}
