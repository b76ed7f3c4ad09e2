/*
 * Lists audio rows from the audiotbl table so the user can play them, watch render progress and
 * select several at once. initView reads the "type" argument, builds the adapter and the empty
 * state, starts the background query and registers this fragment with the PlayerManager and
 * RenderTaskManager singletons; onDestroy unregisters it. processInBackground runs the query, and
 * onBackgroundResult installs the rows, counts the selectable ones and updates the host activity's
 * toolbar and selection count. Player and render callbacks send payloads to single rows instead of
 * rebinding them. Selection state lives in selectedAudios together with the adapter's selectMode
 * flag.
 */
package app.folder.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.AudioOutputItemView;

import app.base.DateUtils;
import app.base.Logger;
import app.privacy.AndroidUtils;
import app.audio.dao.AudioQueryDao;
import app.audio.dao.BaseDao;
import app.model.event.ItemPlayProgressEvent;
import app.model.event.ItemPlayStateEvent;
import app.ringtone.audio.dialog.AudioPlaybackListener;
import app.ringtone.audio.dialog.ThemedFragment;
import app.ringtone.player.PlayerManager;
import app.ringtone.render.task.RenderTaskManager;
import app.style.ThemeManager;
import app.ui.empty.EmptyState;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioOutputFragment extends ThemedFragment implements AudioPlaybackListener,
        RenderTaskManager.RenderTaskListener,
        AudioOutputItemView.OnItemCheckListener,
        View.OnClickListener {
    /**
     * Switches between the list and the empty placeholder after each query result.
     */
    public EmptyState emptyState;

    public class AudioOutputViewHolder extends RecyclerView.ViewHolder {

        public AudioOutputViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Adapter over the latest query result; playingPosition is -1 while no row is known to hold
     * the player's current audio.
     */
    public class AudioOutputAdapter extends RecyclerView.Adapter {
        public LayoutInflater inflater;
        public List<Audio> audios;
        public int playingPosition = -1;
        public boolean selectMode = false;

        public AudioOutputAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        /**
         * Returns -1 for an empty adapter so indexOf is not called on a list that may not be set
         * yet; otherwise -1 also means the audio is not listed (matched with Audio.equals), and
         * callers then skip the update.
         */
        public final int positionOf(Audio audio) {
            return getItemCount() <= 0 ? -1 : this.audios.indexOf(audio);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AudioOutputViewHolder(inflater.inflate(R.layout.fragment_audio_output_item, parent, false));
        }

        /**
         * Full bind: themes the row, binds the audio with the current selectMode and routes check
         * changes back to this fragment.
         */
        public void onBindViewHolder(AudioOutputViewHolder viewHolder, int position) {
            ThemeManager.getInstance().apply(viewHolder.itemView);
            Audio audio = this.audios.get(position);
            ((AudioOutputItemView) viewHolder.itemView).bindAudio(audio, selectMode);
            ((AudioOutputItemView) viewHolder.itemView).setOnItemCheckListener(AudioOutputFragment.this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List list) {
            int duration;
            AudioOutputViewHolder viewHolder = (AudioOutputViewHolder) holder;
            if (!list.isEmpty()) {
                for (Object obj : list) {
                    if (obj instanceof ItemPlayStateEvent) {
                        ItemPlayStateEvent event = (ItemPlayStateEvent) obj;
                        AudioOutputItemView itemView = (AudioOutputItemView) viewHolder.itemView;
                        itemView.updatePlayState(event.hasFocus, event.isStopped, event.isPlaying);
                    } else if (obj instanceof Integer) {
                        duration = (Integer) obj;
                        AudioOutputItemView itemView = (AudioOutputItemView) viewHolder.itemView;
                        itemView.progressBar.setProgress(duration);
                        itemView.progressText.setText(duration + " %");
                    } else if (obj instanceof ItemPlayProgressEvent) {
                        ItemPlayProgressEvent event = (ItemPlayProgressEvent) obj;
                        duration = event.duration;
                        AudioOutputItemView itemView = (AudioOutputItemView) viewHolder.itemView;
                        int progress = event.progress;
                        itemView.seekBar.setProgress(progress);
                        itemView.timeLabel.setText(DateUtils.formatDuration(progress) + "/" + DateUtils.formatDuration(duration));
                    }
                }
                return;
            }
            // An empty payload list, as after notifyDataSetChanged, falls back to the full bind.
            onBindViewHolder(viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return AndroidUtils.sizeOf(this.audios);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((AudioOutputViewHolder) holder, position);
        }
    }

    public AudioOutputAdapter adapter;
    public View selectLayout;
    /**
     * Created on the first selection and kept across refreshes, so onBackgroundResult can mark
     * rows that are still selected.
     */
    public List<Audio> selectedAudios;
    public TextView selectCountView;
    public TextView selectSizeView;
    public ImageView selectCheckbox;
    public int pendingCount;
    /**
     * Chooses the query filter; taken from the "type" argument and left at 0 when the argument is
     * absent.
     */
    public int outputType = 0;
    /**
     * Recomputed on each result; setAudioSelected compares the selection size against it to tick
     * the select-all checkbox.
     */
    public int selectableCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_output;
    }

    @Override
    public void refresh() {
        // Re-runs the query; the rows arrive in onBackgroundResult.
        runInBackground(null);
    }

    @Override
    public void initView(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.outputType = bundle.getInt("type", outputType);
        }
        view.findViewById(R.id.recyclerview_layout).setBackgroundColor(0);
        this.selectLayout = view.findViewById(R.id.select_layout);
        this.selectSizeView = view.findViewById(R.id.select_size);
        this.selectCountView = view.findViewById(R.id.select_count);
        this.selectSizeView = view.findViewById(R.id.select_size);
        this.selectCheckbox = view.findViewById(R.id.select_checkbox);
        this.selectCheckbox.setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // With no item animator, the frequent payload updates from progress callbacks do not run
        // change animations.
        recyclerView.setItemAnimator(null);
        this.adapter = new AudioOutputAdapter(layoutInflater);
        recyclerView.setAdapter(this.adapter);

        this.emptyState = new EmptyState(recyclerView, view.findViewById(R.id.layout_list_empty));
        this.emptyState.emptyImageRes = R.drawable.ringtone_empty;
        this.emptyState.emptyText = getString(R.string.music_null);
        this.runInBackground(null);
        // Finds the playing row only if the adapter already holds rows; with none, playingPosition
        // keeps its previous value.
        this.onAudioChanged(PlayerManager.getInstance().getCurrentAudio());
        PlayerManager playerManager = PlayerManager.getInstance();
        // The contains checks stop a second initView on the same fragment from registering it
        // twice and receiving every callback twice.
        if (!playerManager.listeners.contains(this)) {
            playerManager.listeners.add(this);
        }
        RenderTaskManager renderTaskManager = RenderTaskManager.getInstance();
        if (!renderTaskManager.listeners.contains(this)) {
            renderTaskManager.listeners.add(this);
        }
    }

    @Override
    public void onBackgroundResult(Object data, Object result) {
        int size = 0;
        selectableCount = 0;
        List<Audio> audios = (List<Audio>) result;
        // Rows found in selectedAudios get position 1, the same flag selectAll writes for a
        // selected row.
        if (selectedAudios != null && selectedAudios.size() > 0) {
            for (Audio audio : audios) {
                if (selectedAudios.contains(audio)) {
                    audio.position = 1;
                }
                // A row is selectable when its state is 0, or when its state is 2 and it is not
                // the render manager's current audio; selectAll uses the same test.
                if (audio.state == 0 || (audio.state == 2 && !RenderTaskManager.getInstance().getCurrentAudio().equals(audio))) {
                    selectableCount++;
                }
            }

        } else {
            for (Audio audio : audios) {
                if (audio.state == 0 || (audio.state == 2 && !RenderTaskManager.getInstance().getCurrentAudio().equals(audio))) {
                    selectableCount++;
                }
            }
        }
        this.adapter.audios = audios;
        this.adapter.notifyDataSetChanged();
        // With no rows the selection bar is hidden; when this fragment is the activity's current
        // one, the options menu is rebuilt and onCreateOptionsMenu leaves it empty.
        if (this.adapter.getItemCount() == 0) {
            this.emptyState.showEmpty();
            if (((AudioOutputActivity) this.activity).getCurrentFragment() == this) {
                AudioOutputActivity outputActivity = (AudioOutputActivity) this.activity;
                outputActivity.getCurrentFragment().onCreateOptionsMenu(outputActivity.toolbar.getMenu(), outputActivity.getMenuInflater());
            }
            this.selectLayout.setVisibility(View.GONE);
        } else {
            if (((AudioOutputActivity) this.activity).getCurrentFragment() == this) {
                ((AudioOutputActivity) this.activity).updateToolbar();
                AudioOutputActivity outputActivity = (AudioOutputActivity) this.activity;
                if (selectedAudios != null) {
                    size = selectedAudios.size();
                }
                // The activity shows the size of the retained selection, or 0 when nothing has
                // been selected yet.
                outputActivity.updateSelectedCount(size);
            }
            this.emptyState.showList();
        }
    }

    @Override
    public Object processInBackground(Object data) {
        BaseDao dao = AudioQueryDao.getInstance();
        int outputType = this.outputType;
        ArrayList<Audio> audios = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = dao.openDatabase()
                    .rawQuery("select * from audiotbl where " + (outputType == 0
                    ? "(output_type = 1 or output_type = 2 or output_type =3 or output_type =5 or output_type =6)"
                    : "output_type = 4") + " order by date desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    audios.add(dao.toAudio(cursor));
                }
            }
        } catch (Exception e) {
            Logger.logException("BaseDao", e);
        } finally {
            AndroidUtils.closeQuietly(cursor);
            dao.release();
        }
        return audios;
    }

    @Override
    public void onAudioChanged(Audio audio) {
        AudioOutputAdapter adapter = this.adapter;
        int oldPosition = adapter.playingPosition;
        // The previously playing row is reset with a payload for no focus, stopped and not
        // playing.
        if (oldPosition != -1) {
            adapter.notifyItemChanged(oldPosition, new ItemPlayStateEvent(false, true, false));
        }
        // indexOf gives -1 when the new audio is not listed, which skips the block below.
        if (adapter.getItemCount() > 0) {
            adapter.playingPosition = adapter.audios.indexOf(audio);
        }
        if (adapter.playingPosition != -1) {
            PlayerManager playerManager = PlayerManager.getInstance();
            // The new row gets focus, with stopped taken as the inverse of isActive and playing
            // from isPlaying.
            adapter.notifyItemChanged(adapter.playingPosition,
                    new ItemPlayStateEvent(true, !playerManager.isActive(), playerManager.isPlaying()));
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        PlayerManager playerManager = PlayerManager.getInstance();
        Audio audio = playerManager.getCurrentAudio();
        boolean stopped = !playerManager.isActive();
        int position = this.adapter.positionOf(audio);
        if (position != -1) {
            this.adapter.notifyItemChanged(position, new ItemPlayStateEvent(true, stopped, playing));
        }
    }

    @Override
    public void onPlaybackProgress(int duration, int progress) {
        int position = this.adapter.positionOf(PlayerManager.getInstance().getCurrentAudio());
        if (position != -1) {
            this.adapter.notifyItemChanged(position, new ItemPlayProgressEvent(duration, progress));
        }
    }

    @Override
    public void onPrepared(Audio audio) {
    }

    @Override
    public void onProgress(Audio audio, int progress) {
        int position = this.adapter.positionOf(audio);
        if (position != -1) {
            this.adapter.notifyItemChanged(position, Integer.valueOf(progress));
        }
    }

    @Override
    public void onError(Audio audio, int errorCode) {
    }

    @Override
    public void onCompleted(Audio audio) {
        // A finished render clears the select-all tick.
        selectCheckbox.setSelected(false);
    }

    @Override
    public void onCancelled(Audio audio) {
        List<Audio> audios = selectedAudios;
        // Rewrites the counter text, using 0 selected when nothing has been selected yet and never
        // a negative total.
        selectCountView.setText((audios == null ? 0 : audios.size()) + "/" + Math.max(0, adapter.getItemCount() - 1));
    }

    /**
     * Changes only rows that pass the selectable test, so other rows keep their flag. It calls
     * setAudioSelected with check false, so the add path leaves the checkbox to onClick. One
     * notifyDataSetChanged at the end rebinds every row.
     */
    public void selectAll(boolean selected) {
        for (Audio audio : this.adapter.audios) {
            if (audio.state == 0 || (audio.state == 2 && !RenderTaskManager.getInstance().getCurrentAudio().equals(audio))) {
                audio.position = selected ? 1 : 0;
                setAudioSelected(selected, audio, false);
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Adds or removes one audio and ignores duplicates on add. With check true, the select-all box
     * is ticked once the selection reaches selectableCount, e.g. 3 of 3; any removal unticks it.
     */
    public void setAudioSelected(boolean add, Audio audio, boolean check) {
        if (this.selectedAudios == null) {
            this.selectedAudios = new ArrayList<>();
        }
        if (add) {
            if (!this.selectedAudios.contains(audio)) {
                this.selectedAudios.add(audio);
                if (check && this.selectedAudios.size() == this.selectableCount) {
                    this.selectCheckbox.setSelected(true);
                }
            }
        } else {
            this.selectedAudios.remove(audio);
            this.selectCheckbox.setSelected(false);
        }

        // The byte total is summed again over the whole selection on each call; an empty selection
        // shows "0 B" rather than a formatted zero.
        long sum = 0L;
        for (Audio selected : selectedAudios) {
            sum += selected.size;
        }

        ((AudioOutputActivity) activity).updateSelectedCount(selectedAudios.size());
        // The denominator is every listed row, not selectableCount.
        selectCountView.setText(selectedAudios.size() + "/" + adapter.getItemCount());
        selectSizeView.setText((
                selectedAudios.size() == 0 ? "0 B" : AndroidUtils.formatFileSize(activity, sum)) + " " + getString(R.string.selectd));
    }

    /**
     * Entering select mode shows the bar only when there are rows and resets the texts to zero
     * without clearing selectedAudios; leaving it hides the bar. Either way, all rows are rebound
     * with the new selectMode.
     */
    public void setSelectMode(boolean selectMode) {
        if (selectMode) {
            if (this.adapter.getItemCount() > 0) {
                this.selectLayout.setVisibility(View.VISIBLE);
            }
            this.selectCountView.setText(new StringBuilder("0/").append(this.adapter.getItemCount()).toString());
            this.selectSizeView.setText(new StringBuilder("0 B ").append(getString(R.string.selectd)).toString());
        } else {
            this.selectLayout.setVisibility(View.GONE);
        }
        this.adapter.selectMode = selectMode;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();
        if (this.adapter == null || this.adapter.getItemCount() != 0) {
            if (this.adapter != null) {
                menuInflater.inflate(R.menu.menu_activity_audio_output_normal, menu);
            }
        } else {
            menu.clear();
        }
    }

    @Override
    public void onClick(View view) {
        // Flips the tick first, then selects or deselects every selectable row to match it.
        if (view.getId() == R.id.select_checkbox) {
            this.selectCheckbox.setSelected(!this.selectCheckbox.isSelected());
            this.selectAll(this.selectCheckbox.isSelected());
        }

    }

    @Override
    public void onDestroy() {
        // Removes the registrations made in initView so neither singleton calls back into a
        // destroyed fragment.
        super.onDestroy();
        PlayerManager.getInstance().listeners.remove(this);
        RenderTaskManager.getInstance().listeners.remove(this);
    }
}
