/*
 * Robolectric tests for the merge screen. openMerge puts a 2000 ms and a 3000 ms WAV into the
 * shared AudioList, opens the screen, and waits until transcoding has stopped and player A is
 * prepared. The tests then drive MergeController through its play modes, where the totals show
 * mode 0 plays clips back to back, mode 1 adds a silent gap and mode 2 overlaps them. They also
 * use the row menu to set volume, replace, delete and trim, reorder rows by dragging, and render a
 * merged file through the render screen into the preview screen.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import app.ringtone.dialog.MergeItemMoreDialog;
import app.ringtone.dialog.MergePlayModeDialog;
import app.ringtone.dialog.VolumeDialog;
import app.ringtone.player.MergeController;
import app.ringtone.player.AudioList;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioMergeActivityTest {

    /**
     * Returns the first attached fragment of the given type. If none is attached it throws
     * AssertionError naming the type, so a missing dialog fails clearly instead of with a
     * NullPointerException later.
     */
    private static <T extends Fragment> T shownDialog(AudioMergeActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static AudioMergeActivity openMerge(Application app) throws Exception {
        File a = WavFixture.wav("a.wav", 2000, 8000);
        File b = WavFixture.wav("b.wav", 3000, 8000);
        AudioList.getInstance().addAudio(WavFixture.audio(1, a, 2000));
        AudioList.getInstance().addAudio(WavFixture.audio(2, b, 3000));
        AudioMergeActivity merge = Robolectric.buildActivity(AudioMergeActivity.class,
                new Intent(app, AudioMergeActivity.class)).setup().get();
        // Tests press play right away, so the first player must already be prepared when this
        // returns.
        WavFixture.waitFor(() -> !merge.transcodeTask.running.get() && merge.mergeController.playerA.isPrepared());
        return merge;
    }

    /**
     * True only when player A has finished preparing and holds the first clip. The clip is
     * compared by reference, so after a mode change the re-prepare must have completed.
     */
    private static boolean firstFileReady(MergeController controller) {
        return !controller.playerA.preparing && controller.playerA.isPrepared()
                && controller.playerA.currentAudio == controller.audios.get(0);
    }

    @Test
    public void previewPlaysTheTimelineInEachPlayMode() throws Exception {
        AudioMergeActivity merge = openMerge(WavFixture.prepare());
        MergeController controller = merge.mergeController;
        // Mode 1 with 0.5f inserts a 500 ms silent gap. At 2100 ms the 2000 ms first clip has
        // ended and its successor is still pending at index 0. After 500 ms more, playback is on
        // index 1 and the seek bar is at least 2000 + 500 = 2500.
        controller.setPlayMode(1, 0.5f);
        WavFixture.waitFor(() -> firstFileReady(controller));
        merge.findViewById(R.id.play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNotNull(controller.pendingStart);
        assertEquals(0, controller.currentIndex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WavFixture.waitFor(() -> controller.currentIndex == 1 && controller.player.isPlaying());
        assertTrue(merge.mergeSeekBar.getProgress() >= 2500);

        // Mode 0 has no gap: once the first clip ends, the second plays at once and no start is
        // left pending.
        controller.setPlayMode(0, 0f);
        WavFixture.waitFor(() -> firstFileReady(controller));
        merge.findViewById(R.id.play_pause).performClick();
        WavFixture.waitFor(() -> controller.playerA.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        WavFixture.waitFor(() -> controller.currentIndex == 1 && controller.player.isPlaying());
        assertNull(controller.pendingStart);

        // Mode 2 with 1f overlaps the clips by 1 s, so the total is 2000 + 3000 − 1000 = 4000. By
        // 1200 ms the overlap that starts at 1000 ms is running, so both players play and the
        // index has moved to 1.
        controller.setPlayMode(2, 1f);
        assertEquals(4000, controller.totalDuration);
        WavFixture.waitFor(() -> firstFileReady(controller));
        merge.findViewById(R.id.play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        WavFixture.waitFor(() -> controller.playerA.isPlaying() && controller.playerB.isPlaying());
        assertTrue(controller.isPrimaryActive());
        assertEquals(1, controller.currentIndex);
    }

    @Test
    public void rowMenuSetsVolumeReplacesAndDeletes() throws Exception {
        Application app = WavFixture.prepare();
        AudioMergeActivity merge = openMerge(app);
        WavFixture.layout(merge.recyclerView);
        View row = merge.recyclerView.findViewHolderForAdapterPosition(0).itemView;

        // The item_delete button opens the row's more-options dialog; it does not delete directly.
        row.findViewById(R.id.item_delete).performClick();
        WavFixture.waitFor(() -> true);
        shownDialog(merge, MergeItemMoreDialog.class).getView().findViewById(R.id.menu_item_volume).performClick();
        WavFixture.waitFor(() -> true);
        VolumeDialog volume = shownDialog(merge, VolumeDialog.class);
        // A progress of 50 is saved as volume 0.5 on the first clip in the shared list.
        volume.volumeSeekBar.setProgressInner(50, true);
        volume.getView().findViewById(R.id.save).performClick();
        assertEquals(0.5f, AudioList.getInstance().audios.get(0).volume, 0.001f);

        row.findViewById(R.id.item_delete).performClick();
        WavFixture.waitFor(() -> true);
        shownDialog(merge, MergeItemMoreDialog.class).getView().findViewById(R.id.menu_item_replace).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(merge).getNextStartedActivityForResult();
        assertEquals(AudioSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is opened with type 4 for a replacement.
        assertEquals(4, pick.intent.getIntExtra("type", 0));
        File c = WavFixture.wav("c.wav", 1000, 8000);
        // The result intent carries no data, so the chosen clip is put into the shared list before
        // the result is delivered.
        AudioList.getInstance().add(WavFixture.audio(3, c, 1000));
        shadowOf(merge).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        WavFixture.waitFor(() -> true);
        assertEquals(c.getAbsolutePath(), merge.mergeController.audios.get(0).data);
        // The 1000 ms replacement plus the remaining 3000 ms clip gives 4000.
        assertEquals(4000, merge.mergeController.totalDuration);

        WavFixture.layout(merge.recyclerView);
        // The rows are laid out again after the replacement so that the second row's holder is
        // current.
        row = merge.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.item_delete).performClick();
        WavFixture.waitFor(() -> true);
        shownDialog(merge, MergeItemMoreDialog.class).getView().findViewById(R.id.menu_item_delete).performClick();
        WavFixture.waitFor(() -> true);
        assertEquals(1, AudioList.getInstance().count());
        assertEquals(1, merge.adapter.getItemCount());
        assertEquals(1000, merge.mergeController.totalDuration);
        // With only one clip left, merging is disabled.
        assertFalse(merge.mergeButton.isEnabled());
    }

    @Test
    public void rowMenuTrimPutsTheCutClipInThatSlot() throws Exception {
        AudioMergeActivity merge = openMerge(WavFixture.prepare());
        WavFixture.layout(merge.recyclerView);
        // Opens the menu of the second row, the 3000 ms clip.
        merge.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_delete).performClick();
        WavFixture.waitFor(() -> true);
        shownDialog(merge, MergeItemMoreDialog.class).getView().findViewById(R.id.menu_item_trim).performClick();
        Intent trim = shadowOf(merge).getNextStartedActivity();
        assertEquals(AudioTrimActivity.class.getName(), trim.getComponent().getClassName());
        AudioTrimActivity cutter = Robolectric.buildActivity(AudioTrimActivity.class, trim).setup().get();
        WavFixture.waitFor(() -> cutter.waveView.getSoundFile() != null);
        // The two positions span 1584 − 576 = 1008, the length the duration assert below expects
        // within 30.
        cutter.waveView.setLeftClipPosition(576, true);
        cutter.waveView.setRightClipPosition(1584, true);
        cutter.findViewById(R.id.save).performClick();
        DialogFragment save = AudioTrimActivityTest.topDialog(cutter);
        ((EditText) save.getDialog().findViewById(R.id.save_edit)).setText("Slot");
        save.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The count of three shows the cut clip is inserted at the row's index, position 1, and
        // not swapped in for that row.
        WavFixture.waitFor(() -> AudioList.getInstance().count() == 3);
        Audio clip = AudioList.getInstance().audios.get(1);
        assertTrue(clip.data, clip.data.endsWith("Cut/Slot.wav"));
        assertEquals(1008, WavFixture.durationMs(clip.data), 30);
        assertEquals(3, merge.adapter.getItemCount());
        // The trim screen closes itself once it has saved.
        assertTrue(cutter.isFinishing());
    }

    @Test
    public void aRowDraggedByItsHandleFadesMovesAndComesBackWhole() throws Exception {
        AudioMergeActivity merge = openMerge(WavFixture.prepare());
        RecyclerView list = merge.findViewById(R.id.recyclerview);
        // The row is read from the list's children with no explicit layout, relying on the layout
        // done when the activity was set up.
        View row = list.getChildAt(0);
        View handle = row.findViewById(R.id.item_drag);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] origin = new int[2];
        list.getLocationInWindow(origin);
        // The handle's position is converted to the list's own coordinates, offset by 1 px to land
        // inside the handle, because the list receives the drag events.
        float x = at[0] - origin[0] + 1, y = at[1] - origin[1] + 1;
        long down = SystemClock.uptimeMillis();
        // The handle gets its own down event first, and that is what starts the drag. The list's
        // down event then fades the row to 0.3 alpha.
        handle.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(0.3f, row.getAlpha(), 0.01f);
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 15 px make a 150 px drag downward. Each move is followed by 20 ms of
            // idling so the list can process it.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y + 15 * i, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y + 150, 0));
        WavFixture.pause();
        assertEquals("b", merge.adapter.audioList.get(0).title);
        // Once dropped, b is first and the row's alpha is back to full.
        assertEquals(1f, row.getAlpha(), 0.01f);
    }

    @Test
    public void mergesTwoFilesWithASilentGapAndOpensTheResult() throws Exception {
        AudioMergeActivity merge = openMerge(WavFixture.prepare());
        assertEquals(2, merge.adapter.getItemCount());
        // Mode 0 gives 2000 + 3000 = 5000.
        assertEquals(5000, merge.mergeController.totalDuration);

        WavFixture.pause();
        merge.findViewById(R.id.audio_editor_play_mode).performClick();
        WavFixture.waitFor(() -> true);
        MergePlayModeDialog mode = shownDialog(merge, MergePlayModeDialog.class);
        mode.muteSwitch.performClick();
        mode.muteSeekBar.setProgress(5);
        // The listener is called by hand with fromUser true, because a SeekBar.setProgress call
        // from code reports fromUser false.
        mode.onProgressChanged(mode.muteSeekBar, 5, true);
        mode.getView().findViewById(R.id.enter_tv).performClick();
        WavFixture.waitFor(() -> true);
        assertEquals(1, merge.mergeController.mode);
        // Switching mute on with progress 5 selects mode 1 with a 500 ms gap, so the total is 5000
        // + 500 = 5500.
        assertEquals(5500, merge.mergeController.totalDuration);

        merge.nameEdit.setText("joined");
        WavFixture.pause();
        merge.findViewById(R.id.merge).performClick();
        Intent render = shadowOf(merge).getNextStartedActivity();
        assertNotNull(render);
        AudioRenderActivity renderActivity = Robolectric.buildActivity(AudioRenderActivity.class, render).setup().get();
        Intent[] next = new Intent[1];
        WavFixture.waitFor(() -> (next[0] = shadowOf(renderActivity).getNextStartedActivity()) != null);
        assertEquals(AudioPreviewActivity.class.getName(), next[0].getComponent().getClassName());
        Audio result = next[0].getParcelableExtra("audio");
        assertTrue(result.data.endsWith("Merge/joined.mp3"));
        // The rendered mp3 must include the gap, so it lasts 5500 ms within 120.
        assertEquals(5500, WavFixture.durationMs(result.data), 120);
        assertEquals(0, result.state);
        // The preview screen is built from the result intent to check that it opens with that
        // audio.
        Robolectric.buildActivity(AudioPreviewActivity.class, next[0]).setup();
    }
}
