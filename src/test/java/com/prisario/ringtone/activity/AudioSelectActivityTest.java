/*
 * Tests the audio picker screen in each of its four "type" modes against a library of three
 * published WAVs. setUp writes Apple, Banana and Cherry at 2, 3 and 4 seconds, with rising
 * modification times, and clears the shared AudioList singleton. The open, row and title helpers
 * start the activity, force the RecyclerView to lay out, and read a row's title so taps and order
 * can be checked. The tests cover searching and sorting, the two-item limit for mixing, merge
 * hand-off, and the single-pick result of replace mode.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.ringtone.player.AudioList;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioSelectActivityTest {

    @Before
    public void setUp() throws Exception {
        RingtoneTestFiles.setUp();
        String[] names = {"Apple", "Banana", "Cherry"};
        for (int i = 0; i < 3; i++) {
            File f = RingtoneTestFiles.wav(RingtoneTestFiles.music(names[i] + ".wav"), 8000, 1, 2000 + 1000 * i);
            // Modification times of 1, 2 and 3 million ms make Cherry the newest file, which is
            // why it heads the unsorted list.
            f.setLastModified(1_000_000L * (i + 1));
            RingtoneTestFiles.publish(f, names[i], 2000 + 1000 * i);
        }
        RingtoneTestFiles.scan();
        // The AudioList singleton outlives a single activity, so selections left from an earlier
        // test would otherwise change the counts checked here.
        AudioList.getInstance().audios.clear();
    }

    static void tap(View view) {
        // Advances the main looper's clock by 700 ms before clicking, so delayed posts queued
        // earlier run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        view.performClick();
    }

    static AudioSelectActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSelectActivity.class);
        intent.putExtra("type", type);
        AudioSelectActivity activity = Robolectric.buildActivity(AudioSelectActivity.class, intent).setup().get();
        // Waiting for three laid-out children as well as three adapter items ensures row() can
        // find view holders.
        WavFixture.waitFor(() -> activity.libraryFragment.adapter.getItemCount() == 3
                && list(activity).getChildCount() == 3);
        return activity;
    }

    static RecyclerView list(AudioSelectActivity activity) {
        return activity.libraryFragment.recyclerView;
    }

    static View row(AudioSelectActivity activity, int position) {
        RecyclerView list = list(activity);
        // An explicit 1080×1920 measure and layout makes the RecyclerView bind its rows. Without
        // it, findViewHolderForAdapterPosition returns null and row() throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(View row) {
        return ((android.widget.TextView) row.findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void cutListSearchesAndOpensTheCutterOnRowTap() {
        AudioSelectActivity activity = open(1);
        assertEquals(3, activity.libraryFragment.adapter.getItemCount());

        tap(activity.findViewById(R.id.menu_search));
        activity.searchEditText.setText("ban");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.libraryFragment.adapter.getItemCount());
        // Rows show the file name with its extension, while the Audio passed on carries the title
        // without it.
        assertEquals("Banana.wav", title(row(activity, 0)));

        tap(row(activity, 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioTrimActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Banana", ((Audio) next.getParcelableExtra("audio")).title);

        activity.findViewById(R.id.search_close).performClick();
        assertEquals(3, activity.libraryFragment.adapter.getItemCount());
        // Closing the search restores all three items in the default order, with the newest first.
        assertEquals("Cherry.wav", title(row(activity, 0)));

        activity.findViewById(R.id.menu_sort).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.listView);
        // Clicking the first sort option should put Apple first and Cherry last.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        WavFixture.waitFor(() -> "Apple.wav".equals(title(row(activity, 0))));
        assertEquals("Apple.wav", title(row(activity, 0)));
        assertEquals("Cherry.wav", title(row(activity, 2)));
    }

    @Test
    public void mixPicksTwoThenNextOpensTheMixer() {
        AudioSelectActivity activity = open(3);
        View next = activity.findViewById(R.id.next);
        row(activity, 0).performClick();
        WavFixture.waitFor(() -> AudioList.getInstance().getSelectedCount() == 1);
        // With one item picked, Next stays disabled; mixing needs exactly two.
        assertTrue(!next.isEnabled());
        row(activity, 1).performClick();
        WavFixture.waitFor(() -> AudioList.getInstance().getSelectedCount() == 2);
        row(activity, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The third tap is ignored, so the selection stays at two.
        assertEquals(2, AudioList.getInstance().getSelectedCount());
        assertTrue(next.isEnabled());

        next.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioMixActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<Audio> picked = started.getParcelableArrayListExtra("audioList");
        assertEquals(2, picked.size());
    }

    @Test
    public void mergePickThenNextOpensTheMergeList() {
        AudioSelectActivity activity = open(2);
        row(activity, 0).performClick();
        row(activity, 2).performClick();
        WavFixture.waitFor(() -> AudioList.getInstance().getSelectedCount() == 2);
        activity.findViewById(R.id.next).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioMergeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void replacePickReturnsOk() {
        // In type 4 a single tap returns at once: the activity finishes with RESULT_OK and the
        // picked audio is stored at index 0 of AudioList.
        AudioSelectActivity activity = open(4);
        row(activity, 1).performClick();
        WavFixture.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(AudioList.getInstance().audios.get(0));
        assertEquals("Banana", AudioList.getInstance().audios.get(0).title);
    }
}
