/*
 * Carries a code for MusicLibrary listeners plus an optional payload; ITEM_REMOVED is sent with
 * the removed item, while LOAD_ITEMS and ITEM_ADDED are sent without one.
 */
package app.playlist.task;

public class SearchEvent {
    public static final int LOAD_ITEMS = 0;
    public static final int ITEM_REMOVED = 2;
    public static final int ITEM_ADDED = 3;
    public final int what;
    public Object payload;

    public SearchEvent(int what) {
        this.what = what;
    }

    public SearchEvent(int what, Object payload) {
        this.what = what;
        this.payload = payload;
    }
}
