/*
 * Shows the audios of one folder in a recycler list, or the pending list when no folder argument
 * is given, with search filtering, a letter index bar and live play state. The query runs in
 * processInBackground. onBackgroundResult stores the list, reapplies the search keyword, may show
 * a one-time guide, rebuilds the letter index and switches between the list and the empty view.
 * The fragment registers with PlayerManager in initView and unregisters in onDestroyView. While
 * registered, play-state, progress and current-audio changes reach the matching row as payload
 * updates instead of full rebinds.
 */
package app.folder.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioFolder;
import com.prisario.ringtone.view.index.RecyclerIndexBar;
import com.prisario.mix.view.MusicRecyclerView;

import app.audio.dao.BaseDao;
import app.audio.dao.AudioQueryDao;
import app.audio.index.LetterIndexController;
import app.base.DateUtils;
import app.base.Logger;
import app.base.StringUtils;
import app.misc.EmptyIntentHolder;
import app.model.event.ItemDurationEvent;
import app.model.event.ItemPlayProgressEvent;
import app.model.event.ItemPlayStateEvent;
import app.privacy.AndroidUtils;
import app.ringtone.audio.dialog.AudioPlaybackListener;
import app.ringtone.audio.dialog.ThemedFragment;
import app.ringtone.player.PlayerManager;
import app.style.ThemeManager;
import app.ui.audio.AudioViewHolder;
import app.ui.empty.EmptyState;

import util.MainPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioListFragment extends ThemedFragment implements AudioPlaybackListener {

    /**
     * Passed to each AudioViewHolder; it starts at 1 and is replaced by the type argument when one
     * is present.
     */
    public int type = 1;
    /**
     * Kept in the field and reused by initView when the view is recreated, so the last loaded list
     * stays until the next load replaces it.
     */
    public AudioAdapter adapter;
    public MusicRecyclerView recyclerView;
    /**
     * Null means the pending list is loaded instead of a folder's audios.
     */
    public AudioFolder folder;
    public LetterIndexController controller;
    /**
     * Cleared on the first non-empty result, so the guide check runs at most once per fragment
     * instance.
     */
    public boolean firstLoad = true;
    public EmptyState emptyState;

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclerview_ringtone;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Touches the holder so its static defaults are initialised.
        Intent emptyIntent = EmptyIntentHolder.emptyIntent;
        // Missing arguments fall back to the shared empty bundle, so the reads below always have a
        // bundle to work on.
        if (bundle == null) {
            bundle = EmptyIntentHolder.emptyBundle;
        }
        folder = bundle.getParcelable("folder");
        type = bundle.getInt("type", type);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        if (adapter == null) {
            adapter = new AudioAdapter(inflater);
        }
        recyclerView.setAdapter(adapter);
        emptyState = new EmptyState(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        controller = new LetterIndexController(recyclerView, (RecyclerIndexBar) view.findViewById(R.id.recyclerview_index));
        controller.headerCount = 0;
        // Starts the load; the list reaches the adapter in onBackgroundResult, which is also where
        // refresh ends up.
        runInBackground(null);
        // Marks the playing audio at once; on a brand new adapter the list is still empty and
        // setSelected returns without effect.
        adapter.setSelected(PlayerManager.getInstance().getCurrentAudio());
        PlayerManager player = PlayerManager.getInstance();
        // The contains check keeps repeated initView calls from registering twice; onDestroyView
        // removes the entry.
        if (!player.listeners.contains(this)) {
            player.listeners.add(this);
        }
    }

    @Override
    public void refresh() {
        runInBackground(null);
    }

    /**
     * Must run after filteredAudios changes, because the selected row's index is recomputed from
     * it.
     */
    public final void updateEmptyState() {
        adapter.setSelected(PlayerManager.getInstance().getCurrentAudio());
        if (adapter.getItemCount() == 0) {
            emptyState.showEmpty();
        } else {
            emptyState.showList();
        }
    }

    @Override
    public void onEvent(Object event) {
        // A duration change can touch any row, so every row is rebound.
        if (event instanceof ItemDurationEvent) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        PlayerManager player = PlayerManager.getInstance();
        AudioAdapter adapter = this.adapter;
        Audio audio = player.getCurrentAudio();
        // hasFocus is always true here; stopped comes from the player being inactive, and
        // isPlaying comes from the callback argument.
        boolean stopped = !player.isActive();
        if (adapter.getItemCount() > 0) {
            // Rows are indexed by the filtered list, so an audio hidden by the search or absent
            // from this folder gives -1 and no row is touched.
            int index = adapter.filteredAudios.indexOf(audio);
            if (index != -1) {
                // A payload makes onBindViewHolder update only the play state instead of rebinding
                // the whole row.
                adapter.notifyItemChanged(index, new ItemPlayStateEvent(true, stopped, isPlaying));
            }
        }
    }

    @Override
    public void onPlaybackProgress(int duration, int position) {
        PlayerManager player = PlayerManager.getInstance();
        AudioAdapter adapter = this.adapter;
        Audio audio = player.getCurrentAudio();
        // Position and duration are read from the player at this moment and sent as one payload to
        // the current audio's row.
        int progress = player.getCurrentPosition();
        int total = player.getDuration();
        if (adapter.getItemCount() > 0) {
            int index = adapter.filteredAudios.indexOf(audio);
            if (index != -1) {
                adapter.notifyItemChanged(index, new ItemPlayProgressEvent(total, progress));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Runs the index controller's pending hide task before the view goes.
        controller.centerToast.hideTask.run();
        // Without this, the player keeps a reference to the fragment and keeps calling into a view
        // that is gone.
        PlayerManager.getInstance().listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public Object processInBackground(Object input) {
        // No folder: the pending list comes straight from the DAO.
        if (folder == null) {
            return AudioQueryDao.getInstance().findPending();
        }
        BaseDao dao = AudioQueryDao.getInstance();
        AudioFolder folder = this.folder;
        ArrayList<Audio> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The folder path is bound to the ? placeholder; only the sort clause is appended as
            // text.
            cursor = dao.openDatabase()
                    .rawQuery("select * from audiotbl where state = 0 and folder = ?" + AndroidUtils.getSortOrderClause(),
                    new String[]{folder.path});
            // A null or empty cursor leaves the list empty, which later shows the empty state.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(dao.toAudio(cursor));
                }
            }
        } catch (Exception e) {
            // Errors are logged, and whatever was read before the failure is still returned.
            Logger.logException("BaseDao", e);
        } finally {
            // Runs on success and failure alike, so the cursor is closed and the DAO handle
            // released every time.
            AndroidUtils.closeQuietly(cursor);
            dao.release();
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBackgroundResult(Object input, Object result) {
        List<Audio> audios = (List<Audio>) result;
        adapter.audios = audios;
        // Reapplies the current search keyword so an active search survives a reload; filter also
        // redraws the whole list.
        adapter.filter(adapter.keyword);
        // The guide is only considered once the list has something to play.
        if (audios.size() > 0 && firstLoad) {
            firstLoad = false;
            BActivity activity = this.activity;
            if (activity instanceof AudioSelectActivity) {
                // Shows the play guide only once.
                FragmentActivity fragmentActivity = (AudioSelectActivity) activity;
                SharedPreferences preferences = MainPrefs.getInstance().resolvePreferences();
                // Missing preferences count as a first run; the flag is cleared before the guide
                // is added, so the guide is not shown again.
                if (preferences == null || preferences.getBoolean("key_play_guide", true)) {
                    MainPrefs.getInstance().putBoolean2("key_play_guide", false);
                    FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.guide_container, new PlayGuideFragment(), PlayGuideFragment.class.getName());
                    transaction.addToBackStack(null);
                    // Allows state loss because the result can arrive after the activity saved its
                    // state, where a plain commit throws.
                    transaction.commitAllowingStateLoss();
                }
            }
        }
        LetterIndexController controller = this.controller;
        // The letter index is only offered when sorting by name.
        if (!(MainPrefs.getInstance().getSortType() == 6 && AndroidUtils.sizeOf(audios) > 0)) {
            controller.indexBar.setEnabled(false);
        } else {
            // Ascending and descending orders place the # entry differently, so each order has its
            // own branch below.
            boolean ascending = !MainPrefs.getInstance().isSortReverse();
            ArrayList<String> letters = new ArrayList<>(audios.size());
            for (Audio audio : audios) {
                letters.add(audio.spell);
            }
            controller.indexBar.setEnabled(true);
            ArrayList<String> indexes;
            if (ascending) {
                indexes = new ArrayList<>();
                controller.letterPositions.clear();
                int size = letters.size();
                // Each letter is recorded at the row where it first appears, and # is kept only
                // when it is the very first entry. Example: spells mapping to #, A, A, B give #@0,
                // A@1, B@3; for A, #, B the # is dropped, giving A@0, B@2.
                for (int i = 0; i < size; i++) {
                    if (letters.get(i) != "LETTER_GIFT") {
                        String letter = controller.toIndexLetter(letters.get(i));
                        if ("#".equals(letter)) {
                            if (!indexes.isEmpty()) {
                                continue;
                            }
                        } else if (indexes.contains(letter)) {
                            continue;
                        }
                        controller.letterPositions.add(controller.new LetterPosition(letter, i));
                        indexes.add(letter);
                    }
                }
            } else {
                indexes = new ArrayList<>();
                controller.letterPositions.clear();
                // Tracks the start of the latest run of # entries; -1 means no run is open.
                LetterIndexController.LetterPosition otherEntry = controller.new LetterPosition("#", -1);
                int size = letters.size();
                for (int i = 0; i < size; i++) {
                    String value = letters.get(i);
                    if (!"LETTER_GIFT".equals(value)) {
                        String letter = controller.toIndexLetter(value);
                        if ("#".equals(letter)) {
                            if (otherEntry.position == -1) {
                                otherEntry.position = i;
                            }
                        } else {
                            // A lettered entry closes any open # run, so # survives only when its
                            // run reaches the end. Example: Z, Y, #, # gives Z@0, Y@1, #@2; Z, #,
                            // Y gives no # entry.
                            otherEntry.position = -1;
                            if (!indexes.contains(letter)) {
                                controller.letterPositions.add(controller.new LetterPosition(letter, i));
                                indexes.add(letter);
                            }
                        }
                    }
                }
                if (otherEntry.position != -1) {
                    controller.letterPositions.add(otherEntry);
                    indexes.add("#");
                }
            }
            // Keeps the bar from being empty, for example when every entry is LETTER_GIFT.
            if (indexes.isEmpty()) {
                indexes.add("#");
            }
            controller.indexBar.setIndexStrings(indexes);
            // Calls the scroll handler with zero deltas so the bar reflects the new positions at
            // the current scroll.
            controller.onScrolled(controller.recyclerView, 0, 0);
        }
        // Runs on every result, after the letter index is built, to reselect the playing row and
        // choose the list or the empty view.
        updateEmptyState();
    }

    @Override
    public void onAudioChanged(Audio newAudio) {
        adapter.setSelected(newAudio);
    }

    public class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Full result of the last load; filteredAudios holds the rows actually shown, and all
         * adapter positions refer to it.
         */
        public List<Audio> audios;
        public LayoutInflater inflater;
        public List<Audio> filteredAudios;
        /**
         * Row of the highlighted audio in filteredAudios, or -1 when none is highlighted.
         */
        public int selectedIndex = -1;
        public int style;
        public String keyword;

        public AudioAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            filteredAudios = new ArrayList<>();
            // Read once when the adapter is built and passed to every bind.
            this.style = ThemeManager.getInstance().getStyle().getDebugColor();
        }

        public void filter(String keyword) {
            // Null is stored as an empty keyword; matching compares it against titles lowercased
            // with Locale.ROOT.
            this.keyword = keyword == null ? "" : keyword;
            filteredAudios.clear();
            // Before the first load audios is null, and the shown list stays empty.
            if (audios != null) {
                if (StringUtils.isBlank(keyword)) {
                    filteredAudios.addAll(audios);
                } else {
                    for (Audio audio : audios) {
                        if (audio.title.toLowerCase(Locale.ROOT).contains(this.keyword)) {
                            filteredAudios.add(audio);
                        }
                    }
                }
            }
            // Any position may have shifted, so the whole list is redrawn.
            notifyDataSetChanged();
        }

        public void setSelected(Audio selected) {
            // On an empty list selectedIndex is left as it was.
            if (getItemCount() == 0) {
                return;
            }
            if (selectedIndex != -1) {
                // Resets the previous row to unfocused, stopped and not playing before the
                // highlight moves.
                notifyItemChanged(selectedIndex, new ItemPlayStateEvent(false, true, false));
            }
            // indexOf gives -1 when the audio is null or filtered out, leaving no row highlighted.
            this.selectedIndex = filteredAudios.indexOf(selected);
            if (selectedIndex != -1) {
                PlayerManager psm = PlayerManager.getInstance();
                notifyItemChanged(selectedIndex, new ItemPlayStateEvent(true, !psm.isActive(), psm.isPlaying()));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is a single view type, and the fragment's type goes to every holder.
            return new AudioViewHolder(inflater.inflate(R.layout.fragment_audio_ringtone_item, parent, false), (BaseActivity) activity, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Payload binds change only play state or progress; with no payloads the full
            // two-argument bind runs.
            if (!payloads.isEmpty()) {
                for (Object object : payloads) {
                    if (object instanceof ItemPlayStateEvent) {
                        ItemPlayStateEvent viewEvent = (ItemPlayStateEvent) object;
                        ((AudioViewHolder) holder).updatePlayState(viewEvent.hasFocus, viewEvent.isStopped, viewEvent.isPlaying);
                    } else if (object instanceof ItemPlayProgressEvent) {
                        ItemPlayProgressEvent progressEvent = (ItemPlayProgressEvent) object;
                        AudioViewHolder audioHolder = (AudioViewHolder) holder;
                        int duration = progressEvent.duration;
                        int progress = progressEvent.progress;
                        // Both times are formatted with the same helper, so progress and duration
                        // are shown in the same form.
                        audioHolder.progressBar.setProgress(progress);
                        audioHolder.currentTimeView.setText(DateUtils.formatDuration(progress));
                        audioHolder.maxTimeView.setText(DateUtils.formatDuration(duration));
                    }
                }
            } else {
                onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is applied before binding so a recycled row picks up the current style.
            ThemeManager.getInstance().apply(holder.itemView);
            // Positions index filteredAudios, not audios.
            Audio audio = filteredAudios.get(position);
            ((AudioViewHolder) holder).bind(audio, keyword, style);
        }

        @Override
        public int getItemCount() {
            return AndroidUtils.sizeOf(filteredAudios);
        }
    }

}
