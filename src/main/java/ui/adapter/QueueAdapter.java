/*
 * Shows the play queue in a RecyclerView as two kinds of rows: a leading block of playing entries
 * from queueData, then the queue's audio items. Adapter positions below queueData.offset index
 * queueData.entries directly, and later positions map to items[position - offset]. A drag starts
 * from a song row's handle through the QueueTouchController held in dragListener. onItemMove swaps
 * the matching items, copies the swap into the shared PlayQueue when its state is 2, renumbers
 * queue positions and posts a QueueChangeEvent. Clicks on song rows go to clickListener with the
 * item, the view and the adapter position.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.privacy.AndroidUtils;
import app.core.mix.library.MusicLibrary;
import app.playlist.task.PlayQueue;
import app.playlist.task.QueueChangeEvent;
import app.audio.library.QueueTouchController;
import app.mix.ui.touch.ItemMoveListener;
import app.mix.ui.touch.ItemTouchViewHolder;
import app.util.AppUtils;
import app.base.DateUtils;
import d.f.b.callback.ItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

    public BaseActivity activity;
    public final LayoutInflater inflater;
    public final QueueData queueData;
    public ItemClickListener<AudioItem> clickListener;
    public DragStartListener dragListener;
    /**
     * Theme color read once at construction; it colors the title and artist of the playing entry
     * whose position matches the activity's player index.
     */
    public final int accentColor;
    public final PlayQueue playQueue;
    /**
     * Queue items shown after the playing rows; index i appears at adapter position
     * queueData.offset + i.
     */
    public List<AudioItem> items;

    public QueueAdapter(BaseActivity activity, AudioItemSet audioItemSet) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.queueData = new QueueData();
        this.playQueue = MusicLibrary.getInstance().playQueue;
        this.accentColor = AppUtils.getActivityThemeColor(activity);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Converts adapter positions to list indices: with offset 2, a move from 3 to 4 swaps
        // items[1] and items[2]. A move that touches a playing row gives a negative index and is
        // dropped by the bounds check.
        int fromIndex = fromPosition - queueData.offset;
        int toIndex = toPosition - queueData.offset;
        if (!AndroidUtils.isIndexOutOfBounds(items, fromIndex) && !AndroidUtils.isIndexOutOfBounds(items, toIndex)) {
            Collections.swap(items, fromIndex, toIndex);
            PlayQueue queue = playQueue;
            // The shared queue changes only when its state is 2 and both indices also fit its own
            // list, which is checked apart from items.
            if (queue.state.get() == 2 && !AndroidUtils.isIndexOutOfBounds(queue.items, fromIndex) && !AndroidUtils.isIndexOutOfBounds(queue.items, toIndex)) {
                Collections.swap(queue.items, fromIndex, toIndex);
                // The event gets a copy of the list, but the AudioItem objects in it are the
                // queue's own, so the renumbering below changes them too.
                ArrayList<AudioItem> modifiedItems = new ArrayList<>(queue.items);
                int length = modifiedItems.size();
                int i = 0;
                // Queue positions are 1-based.
                while (i < length) {
                    int position = i + 1;
                    modifiedItems.get(i).queuePosition = position;
                    i = position;
                }
                queue.post(new QueueChangeEvent(queue, modifiedItems));
            }
        }
    }

    @Override
    public int getItemCount() {
        int listSize = AndroidUtils.sizeOf(items);
        // With no items the count is 0 even when offset is above 0, so playing rows show only
        // alongside queue items; offset 2 with 5 items gives 7 rows.
        return listSize == 0 ? 0 : queueData.offset + listSize;
    }

    @Override
    public int getItemViewType(int position) {
        // The first rows are the playing entries; every row after them is a queue item (type 1000).
        return position < queueData.offset ? position : 1000;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1000) {
            SongHolder songHolder = (SongHolder) holder;
            songHolder.currentItem = items.get(position - queueData.offset);
            AppUtils.loadAlbumArt(songHolder.albumView, songHolder.currentItem, R.drawable.vector_default_music);
            songHolder.titleView.setText(songHolder.currentItem.title);
            songHolder.artistView.setText(songHolder.currentItem.artist);
            songHolder.descView.setText(DateUtils.formatDuration(songHolder.currentItem.length));
            return;
        }
        PlayingItemHolder playingItemHolder = (PlayingItemHolder) holder;
        QueueEntry entry = queueData.entries.get(position);
        if (entry.position == 0) {
            playingItemHolder.dragHandle.setImageResource(R.drawable.vector_queue_mask_a);
        } else {
            playingItemHolder.dragHandle.setImageResource(R.drawable.vector_queue_mask_b);
        }
        TextView artistView = playingItemHolder.artistView;
        // Default artist color, replaced by the accent when this entry matches the activity's
        // player index; the title color is set in the same branch.
        int color = -1275068417;
        if (activity.getPlayerIndex() == entry.position) {
            playingItemHolder.titleView.setTextColor(accentColor);
            color = accentColor;
        } else {
            playingItemHolder.titleView.setTextColor(-1);
        }
        artistView.setTextColor(color);
        AppUtils.loadAlbumArt(playingItemHolder.albumView, entry.item, R.drawable.vector_default_music);
        playingItemHolder.titleView.setText(entry.item.title);
        playingItemHolder.artistView.setText(entry.item.artist);
        playingItemHolder.descView.setText(DateUtils.formatDuration(entry.item.length));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1000) {
            return new SongHolder(inflater.inflate(R.layout.fragment_queue_item, parent, false));
        }
        return new PlayingItemHolder(inflater.inflate(R.layout.fragment_queue_item, parent, false));
    }

    /**
     * Describes the leading rows: offset is how many there are, and entries is read with the raw
     * adapter position, so it needs at least offset elements.
     */
    public static class QueueData {
        public List<QueueEntry> entries;
        public int offset;
    }

    /**
     * One leading row; its position is compared with the activity's player index for highlighting
     * and picks the handle drawable, with 0 getting its own.
     */
    public static class QueueEntry {
        public final int position;
        public AudioItem item;

        public QueueEntry(int position, AudioItem item) {
            this.position = position;
            this.item = item;
        }
    }

    public final class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder, View.OnTouchListener {
        public final ImageView albumView;
        public final TextView artistView;
        public final TextView descView;
        public final ImageView dragHandle;
        public final ImageView menuButton;
        public final TextView titleView;
        public AudioItem currentItem;

        public SongHolder(View itemView) {
            super(itemView);
            this.dragHandle = itemView.findViewById(R.id.music_item_drag);
            this.albumView = itemView.findViewById(R.id.music_item_album);
            this.menuButton = itemView.findViewById(R.id.music_item_menu);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            this.descView = itemView.findViewById(R.id.music_item_des);
            this.menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            this.dragHandle.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition counts the offset rows, so the listener gets the row
                // position, not the index into items.
                clickListener.onItemClick(currentItem, v, getAdapterPosition());
            }
        }

        @Override
        public void onItemSelected() {
            // Dims the row to 80% opacity while it is the selected drag item; onItemClear restores
            // full opacity.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (dragListener != null) {
                QueueTouchController controller = (QueueTouchController) dragListener;
                // Action 0 is MotionEvent.ACTION_DOWN; a down press is consumed whether or not a
                // drag starts, and every other action returns false.
                if (event.getAction() == 0) {
                    // Ignore drag starts while the list is still animating.
                    RecyclerView.ItemAnimator itemAnimator = controller.recyclerView.getItemAnimator();
                    if (itemAnimator != null && itemAnimator.isRunning()) {
                        return true;
                    }
                    controller.touchHelper.startDrag(this);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Holder for the leading rows; it sets no listeners, so these rows start no drag and report no
     * clicks, and the menu button is hidden but keeps its space.
     */
    public final class PlayingItemHolder extends RecyclerView.ViewHolder {
        public final ImageView albumView;
        public final TextView artistView;
        public final TextView descView;
        public final ImageView dragHandle;
        public final TextView titleView;

        public PlayingItemHolder(View itemView) {
            super(itemView);
            this.albumView = itemView.findViewById(R.id.music_item_album);
            this.dragHandle = itemView.findViewById(R.id.music_item_drag);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            this.descView = itemView.findViewById(R.id.music_item_des);
            itemView.findViewById(R.id.music_item_menu).setVisibility(View.INVISIBLE);
        }
    }


    public interface DragStartListener {

    }
}
