/*
 * Shows AudioItem rows for picking tracks and keeps two sets. Items in selectedItems get the exist
 * icon and a disabled row, and items in checkedItems are the ones ticked in this list. A tap flips
 * the item in checkedItems, redraws that row and notifies the listener. Binding fills art, title,
 * artist and duration, then calls updateState.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;

import app.base.DateUtils;
import app.base.ToastUtils;
import d.f.b.callback.ItemClickListener;
import app.util.AppUtils;
import app.privacy.AndroidUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled from outside; LinkedHashSet keeps insertion order and ignores duplicates, as does
     * checkedItems below.
     */
    public final Set<AudioItem> selectedItems = new LinkedHashSet<>();
    public final Set<AudioItem> checkedItems = new LinkedHashSet<>();
    public List<AudioItem> items;
    public final LayoutInflater inflater;
    public ItemClickListener<AudioItem> listener;

    public final class AudioSelectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView albumView;
        public final ImageView menuView;
        public final ImageView selectIcon;
        public final ImageView existIcon;
        public final TextView titleView;
        public final TextView artistView;
        public final TextView descView;
        public AudioItem item;

        public AudioSelectHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            descView = itemView.findViewById(R.id.music_item_des);
            selectIcon = itemView.findViewById(R.id.music_item_image_select);
            existIcon = itemView.findViewById(R.id.music_item_image_exist);
            menuView.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        /**
         * Example: an item in both sets shows the exist icon, hides the tick and is disabled; an
         * item only in checkedItems shows the tick and stays enabled.
         */
        public void updateState() {
            boolean check = checkedItems.contains(item);
            boolean select = selectedItems.contains(item);
            ToastUtils.setGone(existIcon, !select);
            ToastUtils.setGone(selectIcon, !check || select);
            // A disabled row does not deliver clicks, so onClick cannot change checkedItems for an
            // item in selectedItems.
            itemView.setEnabled(!select);
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the item was not checked, so the remove-then-add pair acts
            // as a toggle.
            boolean remove = checkedItems.remove(item);
            if (!remove) {
                checkedItems.add(item);
            }
            updateState();
            if (listener != null) {
                // getBindingAdapterPosition gives the item's position within this adapter.
                listener.onItemClick(item, v,
                        getBindingAdapterPosition());
            }
        }
    }

    public AudioSelectAdapter(BaseActivity activity) {
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getItemCount() {
        return AndroidUtils.sizeOf(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payload binds only refresh the two icons and the enabled state; any other bind goes
        // through the full bind below.
        if (payloads.contains("updateState")) {
            ((AudioSelectHolder) holder).updateState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AudioSelectHolder audioHolder = (AudioSelectHolder) holder;
        AudioItem item = items.get(position);
        audioHolder.item = item;
        AppUtils.loadAlbumArt(audioHolder.albumView, item, R.drawable.vector_default_music);
        audioHolder.titleView.setText(item.title);
        audioHolder.artistView.setText(item.artist);
        audioHolder.descView.setText(DateUtils.formatDuration(item.length));
        audioHolder.updateState();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        return new AudioSelectHolder(
                inflater.inflate(R.layout.activity_audio_item_select_item, parent,
                        false));
    }
}
