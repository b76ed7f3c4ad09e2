/*
 * Shows a deck's nine sample pads and plays the tapped one through that deck's SamplerTrack.
 * bindGroup fills the pads from a SamplerGroup. The first group comes from SamplerManager at
 * construction, and later groups come from each SamplerGroupEvent delivered through MusicLibrary's
 * listener list. The panel joins that list in its constructor and leaves it in unregisterListener.
 * A header button opens the sampler store for this deck unless a recording is running.
 */
package app.ui.sidepanel;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.activity.ActivitySamplerStore;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.samples.SamplerGroup;
import com.prisario.mix.samples.SamplerItem;

import androidx.core.widget.ImageViewCompat;

import app.base.ResUtils;
import app.base.ToastUtils;
import app.privacy.AndroidUtils;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.SamplerTrack;
import app.audio.mixer.stream.record.MicRecorder;
import app.core.mixer.library.EventListener;
import app.core.mix.library.MusicLibrary;
import sampler.player.SamplerGroupEvent;
import sampler.player.SamplerManager;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class SamplerPanel extends PanelBase<MainActivity> implements View.OnClickListener, EventListener {

    /**
     * Pad backgrounds are chosen by slot position, not by item, so slot i gets entry i mod 9.
     */
    public static final int[] sampleBackgrounds = new int[]{
            R.drawable.sample_bg_selector_1,
            R.drawable.sample_bg_selector_2,
            R.drawable.sample_bg_selector_3,
            R.drawable.sample_bg_selector_4,
            R.drawable.sample_bg_selector_5,
            R.drawable.sample_bg_selector_6,
            R.drawable.sample_bg_selector_7,
            R.drawable.sample_bg_selector_8,
            R.drawable.sample_bg_selector_9
    };

    /**
     * Nine pad view ids in slot order; bindGroup's loop runs over exactly these.
     */
    public final int[] sampleViewIds = new int[]{R.id.samples_1, R.id.samples_2, R.id.samples_3, R.id.samples_4,
            R.id.samples_5, R.id.samples_6, R.id.samples_7, R.id.samples_8, R.id.samples_9};
    public final SamplerTrack sampler;
    public final TextView titleView;
    /**
     * 0 for the left deck and 1 for the right; it selects the SamplerTrack, the initial group and
     * the store's player_index extra.
     */
    public final int playerIndex;

    public SamplerPanel(MainActivity context, ViewGroup parent, boolean left) {
        super(context, parent, R.layout.activity_main_tool_samples_layout, left);
        playerIndex = left ? 0 : 1;
        sampler = AudioEngine.getInstance().getGain(playerIndex);

        view.findViewById(R.id.btn_more_samplers).setOnClickListener(this);
        int color = ResUtils.getColor(this.activity, left ? R.color.theme_color_left : R.color.theme_color_right);
        ImageViewCompat.setImageTintList((ImageView) view.findViewById(R.id.btn_more_samplers_image), ColorStateList.valueOf(color));
        ImageViewCompat.setImageTintList((ImageView) view.findViewById(R.id.btn_more_samplers_arrow), ColorStateList.valueOf(color));
        titleView = view.findViewById(R.id.btn_more_samplers_text);
        titleView.setTextColor(color);

        SamplerGroup[] groups = SamplerManager.getInstance().groups;
        // The group list must not be empty. With a single group both decks start on it; with more,
        // the right deck starts on the second.
        int currentGroup = playerIndex % groups.length;
        bindGroup(groups[currentGroup]);

        // Registration lasts until unregisterListener is called, so the owner must call it when
        // discarding the panel, or events keep reaching it.
        MusicLibrary.getInstance().listeners.add(this);
    }

    @Override
    public void onEvent(Object eventData) {
        if (eventData instanceof SamplerGroupEvent) {
            bindGroup(((SamplerGroupEvent) eventData).group);
        }
    }

    public final void bindGroup(SamplerGroup group) {
        // The preset group shows a fixed string title instead of its own.
        if ("preset_id".equals(group.id)) {
            titleView.setText(R.string.more_samplers);
        } else {
            titleView.setText(group.title);
        }
        List<SamplerItem> items = group.items;
        // the left panel shows the first nine items, the right panel the next nine
        int index = left ? 0 : 9;
        for (int i = 0; i < sampleViewIds.length; i++, index++) {
            TextView button = view.findViewById(sampleViewIds[i]);
            // Slots past the end of the list get no item and are made INVISIBLE, which keeps the
            // grid's layout; a right panel on a group of nine or fewer items shows no pads.
            SamplerItem item = AndroidUtils.isIndexOutOfBounds(items, index) ? null : items.get(index);
            if (item != null) {
                button.setVisibility(View.VISIBLE);
                button.setText(item.title);
                button.setBackgroundResource(sampleBackgrounds[i % sampleBackgrounds.length]);
                // The item rides on the view's tag, so onClick can play it without an index
                // lookup.
                button.setTag(item);
                button.setOnClickListener(this);
            } else {
                button.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void unregisterListener() {
        MusicLibrary.getInstance().listeners.remove(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_more_samplers) {
            // The engine is cast to MicRecorder, and while it records the store is refused with a
            // toast.
            MicRecorder recorder = (MicRecorder) AudioEngine.getInstance().getEngine();
            if (recorder.recording) {
                ToastUtils.showToast(activity, R.string.record_stop_tip);
                return;
            }
            // pauseAll(true) runs before the store opens, and player_index tells the store which
            // deck it serves.
            AudioEngine.getInstance().pauseAll(true);
            Intent intent = new Intent(activity, ActivitySamplerStore.class);
            intent.putExtra("player_index", playerIndex);
            activity.startActivity(intent);
        } else {
            Object tag = v.getTag();
            // Any other click is treated as a pad, and views without a SamplerItem tag do nothing.
            if (tag instanceof SamplerItem) {
                SamplerItem samplerItem = (SamplerItem) tag;
                sampler.play(samplerItem.url);
            }
        }
    }

    @Override
    public void refresh() {

    }
}
