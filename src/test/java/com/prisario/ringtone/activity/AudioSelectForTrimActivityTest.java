/*
 * Checks the screen that picks a second sound for the cutter: it lists the scanned library, shows
 * the track being cut (given by its "audioId" extra) in the adapter's theme colour, and returns
 * the tapped audio as its result. title() lays the list out and finds the row label whose text
 * matches, or returns null if no row does.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.prisario.ringtone.entity.Audio;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import app.audio.dao.AudioQueryDao;
import app.audio.library.TestMediaStore;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioSelectForTrimActivityTest {
    static TextView title(RecyclerView list, String text) {
        TestMediaStore.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.item_title);
            if (text.contentEquals(t.getText())) return t;
        }
        return null;
    }

    @Test
    public void listsTheScannedAudiosMarksTheCutOneAndReturnsTheTappedOne() throws Exception {
        RingtoneTestFiles.setUp();
        RingtoneTestFiles.publish(RingtoneTestFiles.wav(RingtoneTestFiles.music("Song.wav"), 8000, 1, 3000), "Song", 3000);
        RingtoneTestFiles.publish(RingtoneTestFiles.wav(RingtoneTestFiles.music("Bell.wav"), 8000, 1, 1000), "Bell", 1000);
        RingtoneTestFiles.scan();
        Intent intent = new Intent().putExtra("audioId",
                AudioQueryDao.getInstance().findByPath(RingtoneTestFiles.music("Song.wav").getPath()).id);
        AudioSelectForTrimActivity activity = Robolectric.buildActivity(AudioSelectForTrimActivity.class, intent).setup().get();
        WavFixture.waitFor(() -> activity.audioAdapter.getItemCount() == 2);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Song is the track being cut, so its label should use the highlight colour.
        assertEquals(activity.audioAdapter.themeColor, title(list, "Song.wav").getCurrentTextColor());
        ((View) title(list, "Bell.wav").getParent()).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(AudioSelectForTrimActivity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(RingtoneTestFiles.music("Bell.wav").getPath(),
                shadowOf(activity).getResultIntent().<Audio>getParcelableExtra("audio").data);
    }
}
