/*
 * A process-wide list of picked audios, with one-shot insert and replace positions and two
 * CopyOnWrite lists of Refreshable receivers. Edits post an ItemDurationEvent carrying the new
 * size. refresh and post hop to the main thread through MainHandler, then call every activity
 * first and every listener second.
 */
package app.ringtone.player;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.base.MainHandler;
import app.model.event.ItemDurationEvent;
import app.ringtone.audio.dialog.Refreshable;
import d.f.b.thread.AppConfig;

/**
 * The audios picked on the select screen, which the merge, mix and convert screens then work on
 * (selectedAudios and audios are the same list), plus the ringtone screens and fragments that hear
 * refresh() and events. Refreshes and events are delivered on the main thread.
 */
public class AudioList {
    private static final AudioList INSTANCE = new AudioList();

    public final List<Audio> audios = new ArrayList<>();
    /**
     * An alias, not a copy: an edit through either name changes both, so count, getCount and
     * getSelectedCount always agree.
     */
    public final List<Audio> selectedAudios = audios;
    public final List<Refreshable> activities = new CopyOnWriteArrayList<>();
    public final List<Refreshable> listeners = new CopyOnWriteArrayList<>();
    /**
     * Index the next addAudio inserts at; -1 appends. Used once, then reset.
     */
    public int insertPosition = -1;
    /**
     * Index the next add replaces (select screen type 4); -1 appends. Used once, then reset.
     */
    public int replaceIndex = -1;

    public static AudioList getInstance() {
        return INSTANCE;
    }

    public int count() {
        return audios.size();
    }

    public int getCount() {
        return audios.size();
    }

    public int getSelectedCount() {
        return selectedAudios.size();
    }

    public boolean contains(Audio audio) {
        return audios.contains(audio);
    }

    public void select(Audio audio, boolean selected) {
        if (selected) {
            addAudio(audio);
        } else {
            removeAudio(audio, true);
        }
    }

    /**
     * Replaces the entry at replaceIndex when one is pending, otherwise adds like addAudio.
     */
    public void add(Audio audio) {
        // An out-of-range replaceIndex is dropped and the call falls through to addAudio. For
        // example, replaceIndex 5 with three audios appends, unless insertPosition is set.
        if (replaceIndex >= 0 && replaceIndex < audios.size()) {
            audios.set(replaceIndex, audio);
            replaceIndex = -1;
            postEvent(new ItemDurationEvent(audios.size()));
        } else {
            replaceIndex = -1;
            addAudio(audio);
        }
    }

    public void addAudio(Audio audio) {
        // insertPosition equal to size is allowed and appends, while 0 puts the audio first. It is
        // cleared even when out of range.
        if (insertPosition >= 0 && insertPosition <= audios.size()) {
            audios.add(insertPosition, audio);
        } else {
            audios.add(audio);
        }
        insertPosition = -1;
        postEvent(new ItemDurationEvent(audios.size()));
    }

    public void removeAudio(Audio audio, boolean notify) {
        // Removes only the first equal entry. With notify false, no event is posted.
        audios.remove(audio);
        if (notify) {
            postEvent(new ItemDurationEvent(audios.size()));
        }
    }

    public void setAudios(List<Audio> list) {
        // Copying before clearing lets the input be a view backed by audios. Passing audios itself
        // does nothing, and no event is posted here.
        if (list != audios) {
            List<Audio> copy = new ArrayList<>(list);
            audios.clear();
            audios.addAll(copy);
        }
    }

    public void refresh() {
        // Off the main thread, the call re-posts itself and returns, so receivers only run on the
        // main thread, later and in posting order.
        if (!AppConfig.isMainThread()) {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
            return;
        }
        for (Refreshable r : activities) {
            r.refresh();
        }
        for (Refreshable r : listeners) {
            r.refresh();
        }
    }

    public void notifyDataChanged() {
        refresh();
    }

    public void post(final Object event) {
        // The same main-thread hop as refresh. The event is captured as final, so the posted
        // runnable delivers the same object.
        if (!AppConfig.isMainThread()) {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        for (Refreshable r : activities) {
            r.onEvent(event);
        }
        for (Refreshable r : listeners) {
            r.onEvent(event);
        }
    }

    public void postEvent(Object event) {
        post(event);
    }
}
