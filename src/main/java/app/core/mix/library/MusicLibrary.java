/*
 * Process-wide song store, built lazily through getInstance. init registers the scanner's
 * MediaStore observer and starts the first scan. Each scan ends in accept, which replaces the song
 * list, marks the library as loaded and sends a LibraryUpdateEvent and a refresh to every
 * EventListener. Both kinds of broadcast re-post themselves to the main looper when called from
 * another thread, so listeners only ever run on the main thread.
 */
package app.core.mix.library;

import android.os.Looper;
import android.provider.MediaStore;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.audio.filter.ListFilter;
import app.audio.scan2.AudioScanner;
import app.audio.sort.SortComparator;
import app.base.AppContext;
import app.base.Filter;
import app.base.Logger;
import app.base.MainHandler;
import app.core.mixer.library.EventListener;
import app.kit.mix.event.LibraryUpdateEvent;
import app.playlist.task.GenreStore;
import app.playlist.task.LoadItemsTask;
import app.playlist.task.PlayQueue;
import app.playlist.task.PlaylistManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The DJ library: every song found by AudioScanner, the queue, the playlists, the sort order, and
 * the broadcast of library events to its listeners on the main thread.
 */
public class MusicLibrary implements Filter<List<AudioItem>> {

    private static volatile MusicLibrary instance;

    /**
     * Copy-on-write, so a listener can add or remove itself during onEvent or refresh without a
     * ConcurrentModificationException.
     */
    public final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    public final List<AudioItem> audioItems = new CopyOnWriteArrayList<>();
    public final PlayQueue playQueue = new PlayQueue();
    public final PlaylistManager playlistManager = new PlaylistManager();
    public final GenreStore genreStore = new GenreStore();
    /**
     * getAudioItems applies whatever comparator is current when it is called, so replacing this
     * field changes the order of the next result.
     */
    public SortComparator sortComparator = SortComparator.create(SortComparator.SORT_TYPE_NAME, false);
    /**
     * Volatile, so a value set by accept on the main thread is seen by loadData on any thread.
     */
    public volatile boolean loaded;
    public AudioScanner scanner;

    public static MusicLibrary getInstance() {
        if (instance == null) {
            synchronized (MusicLibrary.class) {
                if (instance == null) {
                    instance = new MusicLibrary();
                }
            }
        }
        return instance;
    }

    /**
     * Starts watching MediaStore, loads the queue and runs the first scan. Later calls do nothing.
     */
    public synchronized void init() {
        // scanner doubles as the initialized flag, and synchronization keeps two callers from
        // building two scanners.
        if (scanner != null) {
            return;
        }
        scanner = new AudioScanner(this);
        try {
            // A failed registration is only logged; the queue load and the first scan still run.
            AppContext.getInstance().application.getContentResolver().registerContentObserver(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, scanner.mediaObserver);
        } catch (Exception e) {
            Logger.logException(getClass().getSimpleName(), e);
        }
        playQueue.post(new LoadItemsTask(playQueue));
        // refresh now sees a non-null scanner and starts the scan instead of calling init again.
        refresh();
    }

    /**
     * Scans only while the library has not loaded yet.
     */
    public void loadData() {
        if (!loaded) {
            refresh();
        }
    }

    /**
     * Scans MediaStore again; a scan already running is repeated once it ends.
     */
    public void refresh() {
        // First call path: refresh, then init, then refresh, then onChange. A refresh made before
        // init still leads to exactly one scan.
        if (scanner == null) {
            init();
            return;
        }
        // Fires the observer by hand, the same path a MediaStore change takes.
        scanner.mediaObserver.onChange(false);
    }

    /**
     * Scan result, delivered on the main thread.
     */
    @Override
    public boolean accept(List<AudioItem> items) {
        // The library's list is replaced in place, so holders of audioItems see the new songs
        // without fetching the list again.
        audioItems.clear();
        audioItems.addAll(items);
        // loaded is set before the broadcasts, so a listener that calls loadData from them starts
        // no second scan.
        loaded = true;
        post(new LibraryUpdateEvent());
        notifyAudioItemsChanged();
        return true;
    }

    /**
     * The songs of a set: the queue's, a playlist's, or those of the library that belong to it,
     * in the current sort order.
     */
    public List<AudioItem> getAudioItems(AudioItemSet set) {
        // Id -6 goes straight to the playlist manager, and this method neither filters nor sorts
        // the result.
        if (set.id == -6) {
            return playlistManager.loadItems(set);
        }
        // Id -8 copies the queue's items so the filter works on a snapshot. Every other id filters
        // the whole library.
        List<AudioItem> list = set.id == -8 ? new ArrayList<>(playQueue.items) : audioItems;
        return ListFilter.create(set).filterAndSort(list, sortComparator);
    }

    public void notifyAudioItemsChanged() {
        notifyRefresh();
    }

    public void notifySortChanged() {
        notifyRefresh();
    }

    private void notifyRefresh() {
        // Re-posting means a call from another thread returns at once, and the listeners run later
        // on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyRefresh();
                }
            });
            return;
        }
        for (EventListener listener : listeners) {
            listener.refresh();
        }
    }

    /**
     * Hands the event to every listener on the main thread.
     */
    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
