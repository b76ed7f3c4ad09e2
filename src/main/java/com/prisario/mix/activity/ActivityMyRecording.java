/*
 * Lists the recordings in one folder of the music library. initView builds an audio set from the
 * folderName extra, defaulting to Output, and sets up a vertical list with an
 * EmptyStateController. It then calls refresh, which reads the set's items from MusicLibrary on
 * the calling thread and hands them straight to onBackgroundResult. That method swaps the
 * adapter's list and chooses between the loading state, the empty view and the list.
 * GenreChangedEvent and AudioItemInfo events run the same refresh, and each row's menu button
 * opens a SongMenuPopup for its item.
 */
package com.prisario.mix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.base.DateUtils;
import app.base.ResUtils;
import audio.model.AudioItemInfo;
import audio.model.GenreChangedEvent;
import app.core.mix.library.MusicLibrary;
import ui.popup.rotate.SongMenuPopup;
import app.listener.MyRecordingBackListener;
import app.misc.EmptyIntentHolder;
import app.widget.EmptyStateController;
import app.util.AppUtils;
import app.privacy.AndroidUtils;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class ActivityMyRecording extends BaseDJMusicActivity {
    public RecyclerView recyclerView;
    public AudioItemSet audioSet;
    public RecordingAdapter adapter;
    public EmptyStateController emptyStateView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_recording;
    }

    @Override
    public void initView(View contentView, Bundle bundle) {
        Intent intent = getIntent();
        // A null intent is replaced by EmptyIntentHolder's intent so the extra lookup below is
        // never made on null.
        Intent parent=EmptyIntentHolder.emptyIntent;
        if (intent == null) {
            intent = parent;
        }
        String folder=intent.getStringExtra("folderName");
        if (folder==null) {
            folder="Output";
        }
        // The toolbar title comes from the created set's name, not the raw folder string.
        audioSet = AppUtils.createMixerSet(folder);
        View placeHolder = contentView.findViewById(R.id.status_bar_space);
        ResUtils.applyStatusBarSpace(placeHolder);
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setTitle(audioSet.name);
        toolbar.setNavigationOnClickListener(new MyRecordingBackListener(this));
        recyclerView = contentView.findViewById(R.id.recyclerview);
        // Item animations are off; every update here goes through notifyDataSetChanged with a
        // whole new list.
        recyclerView.setItemAnimator(null);
        // Orientation 1 is RecyclerView.VERTICAL, and the list is not reversed.
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(manager);
        adapter = new RecordingAdapter(this);
        recyclerView.setAdapter(adapter);
        emptyStateView = new EmptyStateController(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        // Library loading starts only on a fresh launch. refresh runs in both cases and shows
        // whatever the library holds now.
        if (bundle==null) {
            MusicLibrary.getInstance().loadData();
        }
        refresh();
    }

    @Override
    public void onBackgroundResult(Object params, Object result) {
        // Loading shows while the library is not loaded. The empty view appears only when there
        // are zero items and the library is loaded. For example, loaded with 0 items shows empty,
        // while not loaded with 0 items keeps loading and hides empty.
        emptyStateView.setLoading(!MusicLibrary.getInstance().loaded);
        // result is cast to the list of AudioItem that refresh passes in.
        adapter.items = (List<AudioItem>) result;
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0 && MusicLibrary.getInstance().loaded) {
            emptyStateView.showEmpty();
        } else {
            emptyStateView.hideEmpty();
        }
    }

    @Override
    public void onEvent(Object event) {
        // Both event types lead to the same refresh; any other event is ignored.
        if (!(event instanceof GenreChangedEvent)) {
            if (event instanceof AudioItemInfo) {
                refresh();
                return;
            }
            return;
        }
        refresh();
    }

    @Override
    public void refresh() {
        emptyStateView.setLoading(false);
        List<AudioItem> audioItemSet = MusicLibrary.getInstance().getAudioItems(this.audioSet);
        onBackgroundResult(audioSet, audioItemSet);
    }

    public class RecordingAdapter extends RecyclerView.Adapter<RecordingViewHolder> {
        public final LayoutInflater inflater;
        public List<AudioItem> items;

        public RecordingAdapter(BaseActivity baseActivity) {
            inflater = baseActivity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            return AndroidUtils.sizeOf(items);
        }

        @Override
        public RecordingViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new RecordingViewHolder(inflater.inflate(R.layout.activity_my_recording_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecordingViewHolder holder, int position) {
            AudioItem item = items.get(position);
            // The item is kept on the holder because the menu click reads it later, so a recycled
            // holder always acts on the row it was last bound to.
            holder.item = item;
            holder.titleView.setText(item.title);
            holder.artistView.setText(item.artist);
            holder.descView.setText(DateUtils.formatDuration(item.length));
        }
    }

    public class RecordingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView albumView, menuButton;
        public final TextView titleView, artistView, descView;
        public AudioItem item;

        @Override
        public void onClick(View view) {
            if (view == menuButton) {
                // The popup gets this screen's audio set along with the row's item.
                SongMenuPopup menuPopup = new SongMenuPopup(ActivityMyRecording.this, audioSet, item);
                menuPopup.show(view);
            }
        }

        public RecordingViewHolder(View layout) {
            super(layout);
            albumView = layout.findViewById(R.id.music_item_album);
            menuButton = layout.findViewById(R.id.music_item_menu);
            titleView = layout.findViewById(R.id.music_item_title);
            artistView = layout.findViewById(R.id.music_item_artist);
            descView = layout.findViewById(R.id.music_item_des);
            // The album image is set once to the default icon here, and binding never changes it.
            albumView.setImageResource(R.drawable.vector_default_music);
            menuButton.setOnClickListener(this);
        }
    }
}
