/*
 * Plays a list of audio files as one continuous timeline, using two AudioPreviewPlayer instances
 * that trade roles. setAudios and setPlayMode rebuild the timeline and prepare the current file,
 * and playAt puts a file on a player. Each player's PlayerListener then moves playback forward
 * from progress and completion events: it starts the next file at once, schedules it after a gap,
 * or opens an overlap. currentIndex, currentOffset, player, playerC and primaryActive are shared
 * by all of these paths and must change together.
 */
package app.ringtone.player;

import android.os.Handler;
import android.os.Looper;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.List;

import app.core.module.model.TimeRange;

/**
 * Preview of the merge list as one timeline. Mode 0 plays the files back to back on playerA;
 * mode 1 puts interval ms of silence after every file but the last (gapRanges), waiting out each
 * gap with a scheduled start; mode 2 overlaps each pair of neighbours by interval ms (gapRanges
 * then holds the overlaps): outside an overlap the file plays on playerC, inside one the earlier
 * file plays on playerA and the later one on playerB. playerC is always one of playerA and
 * playerB, so only those two hold a MediaPlayer. player is the one holding currentIndex.
 * Fades apply to the whole timeline; each file keeps its own volume, scaled down by a master
 * volume below 1.
 */
public class MergeController {
    /**
     * Period in ms between position reports while a mode-1 gap is waited out.
     */
    public static final int TICK = 100;

    public interface PlaybackListener {
        void onPositionChanged(int currentIndex, int currentPositionInFile);
    }

    public final Object lock = new Object();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PlaybackListener listener;
    public int mode;
    public int interval;
    public int totalDuration;
    /**
     * Timeline start of currentIndex, as computed by offsetOf; fades are measured from it.
     */
    public int currentOffset;
    public int currentIndex;
    public final List<Audio> audios = new ArrayList<>();
    public final List<TimeRange> gapRanges = new ArrayList<>();
    /**
     * The scheduled start at the end of a gap; null when no gap is being waited out, which also
     * stops gapTicker.
     */
    public Runnable pendingStart;
    /**
     * A playing start waiting for its player to finish preparing.
     */
    public Runnable pendingResume;
    /**
     * Counter raised by every cancel; a prepare that finishes after a cancel sees a different
     * value and does not start playback.
     */
    public int cancels;
    /**
     * Ms left before the next file starts in mode 1.
     */
    public int pendingDelay;
    public AudioPreviewPlayer playerA;
    public AudioPreviewPlayer playerB;
    public AudioPreviewPlayer playerC;
    public AudioPreviewPlayer player;
    /**
     * True while a mode-2 overlap is sounding, i.e. both the earlier and the later file are on.
     */
    public boolean primaryActive;
    public int fadeInMillis;
    public int fadeOutMillis;

    /**
     * Each player gets a listener bound to itself, so a callback still knows its player after the
     * playerA and playerB fields swap.
     */
    public MergeController() {
        playerA = new AudioPreviewPlayer();
        playerB = new AudioPreviewPlayer();
        playerA.listeners.add(new PlayerListener(playerA));
        playerB.listeners.add(new PlayerListener(playerB));
        playerC = playerA;
        player = playerA;
    }

    /**
     * Stops everything, replaces the list, rebuilds the timeline and prepares the current file
     * without playing it. currentIndex survives unless reset is set or it no longer fits: index 4
     * with a new list of 3 files falls back to 0. A null or empty list leaves nothing prepared.
     */
    public void setAudios(List<Audio> list, boolean reset) {
        synchronized (lock) {
            pauseAll();
            audios.clear();
            if (list != null) {
                audios.addAll(list);
            }
            computeTimeline();
            if (reset || currentIndex >= audios.size()) {
                currentIndex = 0;
            }
            // Any overlap in progress is dropped, so mode 2 starts again from playerA alone.
            primaryActive = false;
            playerC = playerA;
            if (!audios.isEmpty()) {
                prepareAt(currentIndex);
            }
        }
    }

    /**
     * The interval is given in seconds, e.g. 1.5f becomes 1500 ms.
     */
    public void setPlayMode(int mode, float second) {
        synchronized (lock) {
            this.mode = mode;
            this.interval = (int) (second * 1000);
            // A new gap waits the full interval.
            pendingDelay = interval;
            // A copy is passed because setAudios clears audios before adding the list back;
            // passing audios itself would leave it empty. The lock is reentrant, so the nested
            // synchronized block does not block.
            setAudios(new ArrayList<>(audios), true);
        }
    }

    /**
     * Lays the files end to end and records a gap (mode 1) or an overlap (mode 2) after every file
     * but the last. For durations 3000, 4000, 5000 and interval 1000, mode 1 gives [3000,4000) and
     * [8000,9000) with total 14000. Mode 2 gives [2000,3000) and [5000,6000) with total 10000.
     * Mode 0 gives no ranges and 12000; any other mode value acts like 0.
     */
    public final void computeTimeline() {
        gapRanges.clear();
        int offset = 0;
        for (int i = 0; i < audios.size(); i++) {
            int duration = audios.get(i).duration;
            boolean last = i == audios.size() - 1;
            if (mode == 1 && !last) {
                gapRanges.add(new TimeRange(offset + duration, offset + duration + interval));
                offset += duration + interval;
            } else if (mode == 2 && !last) {
                gapRanges.add(new TimeRange(offset + duration - interval, offset + duration));
                offset += duration - interval;
            } else {
                offset += duration;
            }
        }
        totalDuration = offset;
    }

    /**
     * Sums the same way as computeTimeline: with the durations above in mode 2, offsetOf(2) is
     * 3000-1000+4000-1000 = 5000. An index past the end sums over all files.
     */
    public int offsetOf(int index) {
        int offset = 0;
        for (int i = 0; i < index && i < audios.size(); i++) {
            offset += audios.get(i).duration;
            if (mode == 1) {
                offset += interval;
            } else if (mode == 2) {
                offset -= interval;
            }
        }
        return offset;
    }

    /**
     * Cancelling first keeps a scheduled start or a finishing prepare from restarting playback
     * after the pause.
     */
    public void pauseAll() {
        cancelPendingTasks();
        playerA.pause();
        playerB.pause();
    }

    /**
     * Drops the gap start and its ticker, forgets a start waiting on a prepare, and raises cancels
     * so that a prepare already running only seeks when it finishes.
     */
    public void cancelPendingTasks() {
        if (pendingStart != null) {
            handler.removeCallbacks(pendingStart);
            pendingStart = null;
        }
        pendingResume = null;
        cancels++;
        handler.removeCallbacks(gapTicker);
    }

    /**
     * Mode 1: waits out the rest of the current gap (pendingDelay ms) and then plays the next
     * file from its start; the shown position keeps moving through the gap.
     */
    public void scheduleStart() {
        // Starts from a clean state, so only one gap start is ever pending.
        cancelPendingTasks();
        // next is fixed here, so a later change of currentIndex does not change which file starts.
        final int next = currentIndex + 1;
        final long startAt = System.currentTimeMillis() + pendingDelay;
        pendingStart = new Runnable() {
            @Override
            public void run() {
                // Clears its own handle first so gapTicker stops, then restores the full interval
                // for the next gap.
                pendingStart = null;
                handler.removeCallbacks(gapTicker);
                pendingDelay = interval;
                if (next < audios.size()) {
                    playAt(next, true, 0, playerA);
                }
            }
        };
        // Wall-clock end of the gap, from which the ticker counts down what is left.
        gapEnd = startAt;
        // A negative pendingDelay runs the start at once.
        handler.postDelayed(pendingStart, Math.max(0, pendingDelay));
        // The ticker runs now, then every TICK ms until pendingStart is cleared.
        handler.post(gapTicker);
    }

    public long gapEnd;

    public final Runnable gapTicker = new Runnable() {
        @Override
        public void run() {
            if (pendingStart == null || audios.isEmpty()) {
                return;
            }
            // Reports a position past the end of the finished file so the shown position moves
            // through the gap: with duration 3000, interval 1000 and 400 ms left, inFile is 3600.
            int left = (int) Math.max(0, gapEnd - System.currentTimeMillis());
            int inFile = audios.get(currentIndex).duration + interval - left;
            if (listener != null) {
                listener.onPositionChanged(currentIndex, inFile);
            }
            handler.postDelayed(this, TICK);
        }
    };

    /**
     * Ranges are half-open: with [2000,3000), 2000 is inside and 3000 is not. In mode 1 the same
     * ranges are the silent gaps.
     */
    public boolean isInOverlap(int progress) {
        for (TimeRange range : gapRanges) {
            if (progress >= range.start && progress < range.end) {
                return true;
            }
        }
        return false;
    }

    public boolean isOverlapPlaying() {
        return playerA.isPlaying() || playerB.isPlaying();
    }

    public boolean isPrimaryActive() {
        return primaryActive;
    }

    /**
     * Makes index the current file (on playerA, or on playerC outside an overlap in mode 2).
     */
    public void prepareAt(int index) {
        // An index out of range is ignored. The file is only prepared, and primaryActive is left
        // as it is.
        if (index < 0 || index >= audios.size()) {
            return;
        }
        currentIndex = index;
        currentOffset = offsetOf(index);
        AudioPreviewPlayer target = mode == 2 ? playerC : playerA;
        player = target;
        target.prepare(audios.get(index));
    }

    /**
     * Puts file index on the given player at positionInFile and plays it when play is true. For
     * the later file of an overlap (playerB in mode 2) positionInFile counts from the start of the
     * earlier file, as the seek bar finds it.
     */
    public void playAt(int index, final boolean play, int positionInFile, final AudioPreviewPlayer target) {
        if (index < 0 || index >= audios.size()) {
            return;
        }
        // Example: with an earlier file of 3000 ms and interval 1000, a positionInFile of 2500 is
        // at or past 2000, so the later file starts at 500.
        if (mode == 2 && target == playerB && index > 0 && primaryOverlap(index, positionInFile)) {
            positionInFile -= audios.get(index - 1).duration - interval;
        }
        final Audio audio = audios.get(index);
        // Clamped to 0 through the file's duration.
        final int position = Math.max(0, Math.min(positionInFile, audio.duration));
        // In mode 2 the target decides the overlap state. playerB always means an overlap, and
        // playerA inside an overlap range is its earlier file. Anything else is a single file,
        // which becomes playerC.
        if (mode == 2 && target == playerB) {
            primaryActive = true;
        } else if (mode == 2 && target == playerA && isInOverlap(offsetOf(index) + position)) {
            // the earlier file of an overlap; the later one on playerB stays the current file
            primaryActive = true;
        } else if (mode == 2) {
            primaryActive = false;
            playerC = target;
        }
        // Only the earlier file of an overlap leaves currentIndex, currentOffset and player on the
        // later file, so progress reports and completion follow the later one.
        if (!(mode == 2 && target == playerA && primaryActive)) {
            currentIndex = index;
            currentOffset = offsetOf(index);
            player = target;
        }
        // Seeks before setting the volume, so the fade matches the place it plays from;
        // currentOffset is read when this runs, not when it is built.
        final Runnable start = new Runnable() {
            @Override
            public void run() {
                target.seekTo(position);
                if (play) {
                    applyVolume(target, audio, currentOffset + position);
                    target.play();
                }
                // Clears pendingResume only while it still points at this start, so a newer
                // waiting start is kept.
                if (pendingResume == this) {
                    pendingResume = null;
                }
            }
        };
        // The player already holds this very Audio object, so the start runs at once on the
        // caller's thread.
        if (target.isPrepared() && target.currentAudio == audio) {
            start.run();
        } else {
            if (play) {
                pendingResume = start;
            }
            // A cancel between here and the end of the prepare changes cancels, and then the file
            // is only seeked, not played. A start that does not play always runs.
            final int cancelsBefore = cancels;
            target.prepareAndStart(audio, false, postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!play || cancels == cancelsBefore) {
                        start.run();
                    } else {
                        target.seekTo(position);
                    }
                }
            }));
        }
    }

    /**
     * True when positionInFile falls in the overlap at the end of the earlier file.
     */
    private boolean primaryOverlap(int index, int positionInFile) {
        return positionInFile >= audios.get(index - 1).duration - interval;
    }

    /**
     * The wrapped runnable is posted to the main-looper handler, whichever thread runs the
     * wrapper.
     */
    private Runnable postToMain(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        };
    }

    /**
     * The file's own volume, scaled down by a master volume below 1, times the fade gain at the
     * given place of the timeline.
     */
    public void applyVolume(AudioPreviewPlayer target, Audio audio, int timelinePosition) {
        float totalVolume = target.volume;
        // Example: a player volume of 0.5 and a file volume of 0.8 give 0.4; a player volume of 1
        // or more leaves 0.8.
        float volume = totalVolume >= 1.0f ? audio.volume : audio.volume * totalVolume;
        float gain = 1f;
        // Fade in ramps over the first fadeInMillis of the timeline: fadeInMillis 2000 at position
        // 500 gives 0.25.
        if (fadeInMillis > 0 && timelinePosition < fadeInMillis) {
            gain = Math.max(0f, timelinePosition / (float) fadeInMillis);
        }
        // Fade out uses what is left of totalDuration: fadeOutMillis 3000 at 8500 of 10000 gives
        // 1500/3000 = 0.5. Where both fades apply, the smaller gain wins.
        if (fadeOutMillis > 0 && totalDuration - timelinePosition < fadeOutMillis) {
            gain = Math.min(gain, Math.max(0f, (totalDuration - timelinePosition) / (float) fadeOutMillis));
        }
        target.setVolume(volume * gain);
    }

    /**
     * Hears one of the two players: progress of the current file moves the timeline, an overlap
     * start brings in the next file, and an ending file hands over to the next one.
     */
    public class PlayerListener implements AudioPreviewPlayer.PreviewListener {
        /**
         * The player this listener belongs to; it stays fixed while the playerA and playerB fields
         * swap.
         */
        public final AudioPreviewPlayer owner;

        public PlayerListener(AudioPreviewPlayer owner) {
            this.owner = owner;
        }

        @Override
        public void onPrepared(Audio audio) {
        }

        @Override
        public void onPlayStateChanged(boolean playing) {
        }

        @Override
        public void onPlaybackProgress(int duration, int position) {
            if (audios.isEmpty()) {
                return;
            }
            // Only the player holding currentIndex drives the position and the hand-over checks.
            if (owner == player) {
                int index = currentIndex;
                applyVolume(owner, audios.get(index), currentOffset + position);
                if (listener != null) {
                    listener.onPositionChanged(index, position);
                }
                // primaryActive keeps this from firing again on every tick of the same overlap.
                if (mode == 2 && !primaryActive && owner.isPlaying() && index + 1 < audios.size()
                        && position >= duration - interval) {
                    // Overlap begins: this file continues as the earlier one on playerA and the
                    // next one starts on the other player as playerB.
                    AudioPreviewPlayer other = owner == playerA ? playerB : playerA;
                    // The swap matters because playAt recognises the later file by target ==
                    // playerB; that marks the overlap and moves currentIndex on.
                    playerA = owner;
                    playerB = other;
                    playAt(index + 1, true, 0, other);
                }
            } else if (mode == 2 && primaryActive && owner == playerA) {
                int index = currentIndex - 1;
                if (index >= 0) {
                    applyVolume(owner, audios.get(index), offsetOf(index) + position);
                }
            }
        }

        @Override
        public void onCompleted() {
            if (audios.isEmpty()) {
                return;
            }
            if (mode == 2) {
                if (primaryActive && owner == playerA) {
                    // The earlier file of the overlap ended; the later one plays on alone.
                    primaryActive = false;
                    playerC = playerB;
                } else if (owner == player && currentIndex + 1 < audios.size()) {
                    playAt(currentIndex + 1, true, 0, owner);
                }
                return;
            }
            // Only the current player's completion moves on, and the last file ends playback.
            if (owner != player || currentIndex + 1 >= audios.size()) {
                return;
            }
            // Mode 1 waits a full interval before the next file; mode 0 starts it at once on the
            // same player.
            if (mode == 1) {
                pendingDelay = interval;
                scheduleStart();
            } else {
                playAt(currentIndex + 1, true, 0, owner);
            }
        }

        @Override
        public void onError(int code) {
        }
    }
}
