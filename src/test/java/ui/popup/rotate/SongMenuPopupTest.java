package ui.popup.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.ActivityAudioLibraryTest;
import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.data.AudioItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.audio.library.TestMediaStore;
import app.core.mix.library.MusicLibrary;
import app.popup.BasePopup;
import music.mixer.audio.effect.dj.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class SongMenuPopupTest {

    @After
    public void tearDown() {
        ActivityAudioLibraryTest.close();
    }

    @Test
    public void songMenuQueuesSendsToAListAndPreviews() throws Exception {
        ActivityAudioLibrary activity = ActivityAudioLibraryTest.open(10001);
        RecyclerView list = ActivityAudioLibraryTest.page(activity, 1);
        View row = TestMediaStore.row(list, "Beta");
        AudioItem beta = MusicLibrary.getInstance().getAudioItems(app.util.AppUtils.createTracksSet()).get(1);
        MusicLibrary.getInstance().playQueue.removeItem(beta);

        row.findViewById(R.id.music_item_menu).performClick();
        TestMediaStore.pick(R.string.add_to_queue);
        assertTrue(MusicLibrary.getInstance().playQueue.items.contains(beta));
        TestMediaStore.layout(list);
        assertEquals(View.VISIBLE, TestMediaStore.row(list, "Beta").findViewById(R.id.music_item_image_queue).getVisibility());

        TestMediaStore.row(list, "Beta").findViewById(R.id.music_item_menu).performClick();
        TestMediaStore.pick(R.string.add_to_list);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAudioSetSelect.class.getName(), next.getComponent().getClassName());
        assertEquals(beta, next.getParcelableExtra("KEY_AUDIO_ITEM"));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beta.path), new ShadowMediaPlayer.MediaInfo(7000, 0));
        TestMediaStore.row(list, "Beta").findViewById(R.id.music_item_menu).performClick();
        TestMediaStore.pick(R.string.preview);
        AudioPreviewPopup preview = (AudioPreviewPopup) BasePopup.instances.get(BasePopup.instances.size() - 1);
        assertEquals(7000, preview.progressBar.getMax());
        TestMediaStore.idleUntil(() -> preview.playButton.isSelected());
        assertTrue(preview.playButton.isSelected());
        preview.window.dismiss();
    }
}
