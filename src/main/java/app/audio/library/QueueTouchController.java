/*
 * Fragment that shows the play queue in a drag-reorderable list, with the tracks loaded on mixer
 * channels 0 and 1 shown as header rows above it. initView builds the toolbar, list, adapter, drag
 * helper and empty-state view, then calls refresh, which rebuilds the headers and a copy of the
 * queue from the library and the audio engine. Row clicks either remove a track from the queue or
 * return it to ActivityAudioLibrary, and incoming events trigger refresh again. adapter,
 * recyclerView and emptyStateView are set only in initView, so refresh and the handlers must not
 * run before it.
 */
package app.audio.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.view.CustomFloatingActionButton;

import app.audio.mixer.stream.AudioEngine;
import app.base.ResUtils;
import d.f.b.callback.ItemClickListener;
import app.mix.ui.AutoMixClickListener;
import app.mix.ui.touch.DragReorderCallback;
import app.core.mix.library.MusicLibrary;
import app.playlist.task.SearchEvent;
import app.privacy.AndroidUtils;
import app.taskqueue.TaskQueue;
import app.ui.sidepanel.FragmentState;
import app.util.AppUtils;
import app.widget.EmptyStateController;
import audio.model.SelectionEvent;
import ui.adapter.QueueAdapter;
import ui.base.BaseFragment;
import ui.base.FragmentHost;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class QueueTouchController extends BaseFragment implements ItemClickListener, QueueAdapter.DragStartListener {
    public QueueAdapter adapter;
    public RecyclerView recyclerView;
    public EmptyStateController emptyStateView;
    public ItemTouchHelper touchHelper;
    public AudioItemSet audioSet;
    public Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle argument) {
        // The queue set supplies the toolbar title here and is handed to the adapter and, later,
        // to the more-menu popup.
        audioSet = AppUtils.createQueueSet();
        this.toolbar = view.findViewById(R.id.toolbar);
        // Status-bar padding is applied only in portrait; in landscape the space view keeps its
        // laid-out size.
        if (!((BaseDJMusicActivity) activity).isLandscape()) {
            ResUtils.fitStatusBar(view.findViewById(R.id.status_bar_space));
        }
        this.toolbar.setTitle(audioSet.name);
        this.toolbar.setNavigationOnClickListener(new LibraryBackListener(this));
        this.toolbar.inflateMenu(R.menu.menu_fragment_queue);
        this.toolbar.setOnMenuItemClickListener(new LibraryMenuListener(this));
        this.recyclerView = view.findViewById(R.id.recyclerview);
        // 1 is the vertical orientation, and false keeps rows in normal rather than reversed
        // order.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, 1, false));
        this.adapter = new QueueAdapter((BaseActivity) this.activity, this.audioSet);
        // This fragment serves as the adapter's click listener and its drag-start listener.
        this.adapter.clickListener = this;
        QueueAdapter queueAdapter = this.adapter;
        queueAdapter.dragListener = this;
        this.recyclerView.setAdapter(queueAdapter);
        // The drag helper is driven by a DragReorderCallback that reaches this fragment through
        // LibraryFragmentHolder.
        this.touchHelper = new ItemTouchHelper(new DragReorderCallback(new LibraryFragmentHolder(this)));
        this.touchHelper.attachToRecyclerView(this.recyclerView);
        // The empty-state controller must exist before refresh runs, since refresh and
        // updateEmptyState both call it.
        this.emptyStateView = new EmptyStateController(this.recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        refresh();
    }

    /**
     * Rebuilds the adapter data from scratch: one header entry for each channel that has a loaded
     * item, then a fresh copy of the play queue, then a full rebind. With only channel 1 loaded,
     * heads holds one entry tagged 1 and offset becomes 1, so queue item 0 sits at adapter
     * position 1.
     */
    @Override
    public void refresh() {
        emptyStateView.setLoading(false);
        // Copying means later removals from the adapter's list do not touch the library queue,
        // which onItemClick updates separately.
        List<AudioItem> items = new ArrayList<>(MusicLibrary.getInstance().playQueue.items);
        ArrayList<QueueAdapter.QueueEntry> heads = new ArrayList<>();
        AudioItem leftItem = AudioEngine.getInstance().getChannel(0).audioItem;
        AudioItem rightItem = AudioEngine.getInstance().getChannel(1).audioItem;
        if (leftItem != null) {
            heads.add(new QueueAdapter.QueueEntry(0, leftItem));
        }
        if (rightItem != null) {
            heads.add(new QueueAdapter.QueueEntry(1, rightItem));
        }
        QueueAdapter queueAdapter = adapter;
        QueueAdapter.QueueData header = queueAdapter.queueData;
        header.entries = heads;
        // header.offset records how far the queued rows are shifted in adapter positions.
        header.offset = AndroidUtils.sizeOf(heads);
        queueAdapter.items = items;
        queueAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * A click on a row's menu button removes that track; any other click finishes
     * ActivityAudioLibrary with the track when that is the host, and otherwise does nothing.
     */
    @Override
    public void onItemClick(Object treeItem, View view, int viewType) {
        AudioItem item = (AudioItem) treeItem;
        if (view.getId() == R.id.music_item_menu) {
            // The adapter changes only if the queue really removed the item; indexOf finds the
            // first equal entry, so with duplicates that first one goes.
            if (MusicLibrary.getInstance().playQueue.removeItem(item)) {
                QueueAdapter queueAdapter = adapter;
                List<AudioItem> adapterItems = queueAdapter.items;
                if (adapterItems != null) {
                    int indexOf = adapterItems.indexOf(item);
                    if (indexOf >= 0) {
                        queueAdapter.items.remove(indexOf);
                        if (queueAdapter.items.isEmpty()) {
                            // When the last queued row goes, the whole list is rebound instead of
                            // sending a single removal notice.
                            queueAdapter.notifyDataSetChanged();
                        } else {
                            // positions are shifted by the header entries
                            QueueAdapter.QueueData header = queueAdapter.queueData;
                            // Example: with both channels loaded the offset is 2, so removing
                            // queue index 3 notifies adapter position 5.
                            queueAdapter.notifyItemRemoved(indexOf >= 0 ? indexOf + header.offset : indexOf);
                        }
                    }
                }
                updateEmptyState();
            }
        } else if (activity instanceof ActivityAudioLibrary) {
            ((ActivityAudioLibrary) activity).finishWithItem(item);
        }
    }

    /**
     * Releases the shared host, then, if its floating button may be shown, gives it the auto-mix
     * icon, attaches it to this list and makes it start auto mix on click.
     */
    @Override
    public void releaseViews(FragmentHost host) {
        host.release();
        CustomFloatingActionButton overlay = host.floatButton;
        if (overlay.allowShown) {
            overlay.setImageResource(R.drawable.vector_menu_auto_mix);
            overlay.attachToRecyclerView(this.recyclerView);
            overlay.setOnClickListener(new AutoMixClickListener(overlay));
        }
    }

    /**
     * Describes this fragment as its class plus an empty argument array.
     */
    @Override
    public FragmentState getDJSettings() {
        return new FragmentState(QueueTouchController.class, new Object[0]);
    }

    /**
     * The empty view shows only when the adapter has no rows and the library has finished loading;
     * while loading it stays hidden even for an empty list.
     */
    public final void updateEmptyState() {
        if (adapter.getItemCount() != 0 || !MusicLibrary.getInstance().loaded) {
            emptyStateView.hideEmpty();
        } else {
            emptyStateView.showEmpty();
        }
    }

    /**
     * A SearchEvent reloads at once unless its what code is 2; a SelectionEvent queues a
     * reloadList task through runWhenResumed, so that reload waits for the resumed state.
     */
    @Override
    public void onEvent(Object message) {
        if (message instanceof SearchEvent) {
            if (((SearchEvent) message).what != 2) {
                refresh();
            }
        } else if (message instanceof SelectionEvent) {
            runWhenResumed(new TaskQueue.Task("reloadList") {
                @Override
                public void run() {
                    QueueTouchController.this.refresh();
                }
            }, true);
        }
    }
}
