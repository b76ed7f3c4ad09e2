/*
 * Shows the newest converted audio records as a list where each row can be played, expanded into
 * an action panel, renamed, opened, set as a ringtone or shared. It also keeps each row's play
 * icon in step with the shared PlayerManager. initView reads how many records to show, sizes the
 * per-row expansion flags, builds the toolbar and list, starts loading and registers the activity
 * as a playback listener. processInBackground queries the database off the main thread, and
 * onBackgroundResult either passes the list to the adapter or closes the screen. Player callbacks
 * redraw single rows through payload binds instead of full rebinds.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.HomeActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.lb.library.AndroidUtil;

import app.base.DateUtils;
import app.base.Logger;
import app.base.ResUtils;
import app.privacy.AndroidUtils;
import app.config.DefaultNames;
import app.ringtone.dialog.RenameDialog;
import app.model.event.ItemPlayStateEvent;
import app.audio.dao.AudioQueryDao;
import app.audio.dao.BaseDao;
import app.ringtone.player.PlayerManager;
import app.ringtone.audio.dialog.AudioPlaybackListener;
import app.ringtone.RingtoneSetter;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class ConvertPreviewActivity extends BaseActivity implements AudioPlaybackListener {
    public PreviewAdapter previewAdapter;
    /**
     * Number of records to load; also the length of expandedStates, which the query's limit keeps
     * at least as long as the loaded list.
     */
    public int convertNumber;
    /**
     * One flag per list position telling whether that row's action panel is open. It lives in the
     * activity rather than the holder so the state survives view-holder recycling.
     */
    public boolean[] expandedStates;

    @Override
    public int getLayoutId() {
        return R.layout.activity_convert_preview;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // When the extra is missing, convertNumber stays 0, so processInBackground returns null and
            // onBackgroundResult closes the screen.
            convertNumber = intent.getIntExtra("convertNumber", 0);
        }
        // Keeps the display awake while the user previews audio.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ResUtils.setStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_save);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Clearing first stops a repeated initView from adding the menu items a second time.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_ringtone_save_later);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_home) {
                    String[] tabNames = DefaultNames.tabNames;
                    AndroidUtil.start(ConvertPreviewActivity.this, HomeActivity.class);
                    AndroidUtil.end(ConvertPreviewActivity.this);
                }else if (item.getItemId() == R.id.menu_output) {
                    // Playback is paused before the output list opens so audio from this screen
                    // does not keep running behind it.
                    PlayerManager.getInstance().pause();
                    AndroidUtil.start(ConvertPreviewActivity.this, AudioOutputActivity.class);
                }
                return false;
            }
        });

        // With convertNumber 0 this is an empty array, which is consistent with the empty list
        // that follows.
        expandedStates = new boolean[convertNumber];
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Without an item animator, the payload-based notifyItemChanged calls swap the icon in
        // place instead of running a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(previewAdapter = new PreviewAdapter());
        startLoading();
        PlayerManager playerManager = PlayerManager.getInstance();
        // The guard keeps a repeated initView from registering twice, since onDestroy removes
        // only one entry.
        if (!playerManager.listeners.contains(this)) {
            playerManager.listeners.add(this);
        }
    }

    @Override
    public void onAudioChanged(Audio audio) {
        // Moves the highlight from the previously selected row to the row holding the new audio.
        previewAdapter.setSelection(audio);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        PlayerManager playerManager = PlayerManager.getInstance();
        PreviewAdapter adapter = previewAdapter;
        Audio audio = playerManager.getCurrentAudio();
        // A player that is still preparing is passed as stopped, so the row keeps its idle icon
        // until playback really starts.
        boolean stopped = playerManager.player.preparing;
        if (adapter.getItemCount() > 0) {
            // indexOf relies on Audio.equals; -1 means the current audio is not in this list, and
            // no row is redrawn.
            int index = adapter.audios.indexOf(audio);
            if (index != -1) {
                adapter.notifyItemChanged(index, new ItemPlayStateEvent(true, stopped, playing));
            }
        }
    }

    @Override
    public Object processInBackground(Object object) {
        BaseDao dao = AudioQueryDao.getInstance();
        int limit = convertNumber;
        Cursor cursor = null;
        List<Audio> audios = null;
        // A zero or negative limit returns null rather than an empty list, and that null is what
        // makes onBackgroundResult finish the screen.
        if (limit > 0) {
            audios = new ArrayList<>();
            try {
                // newest converted outputs, at most convertNumber of them
                cursor = dao.openDatabase()
                        .rawQuery("select * from audiotbl where (output_type = 6) order by date desc limit " + limit, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Rows are added in query order, so position 0 is the newest record.
                    while (cursor.moveToNext()) {
                        audios.add(dao.toAudio(cursor));
                    }
                }
            } catch (Exception e) {
                // On a failed query the list built so far, possibly empty, is still returned, so
                // the screen stays open.
                Logger.logException("BaseDao", e);
            } finally {
                // The cursor and the DAO connection are released whether the query succeeds or
                // fails.
                AndroidUtils.closeQuietly(cursor);
                dao.release();
            }
        }
        return audios;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerManager.getInstance().release();
        // The player is a shared singleton, so the activity has to unregister itself or later
        // callbacks would reach a destroyed activity.
        PlayerManager.getInstance().listeners.remove(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground.
        PlayerManager.getInstance().player.pause();
    }

    @Override
    public void onBackgroundResult(Object loader, Object data) {
        if (data == null) {
            finish();
        } else {
            // data is the List<Audio> built in processInBackground, so the unchecked cast holds.
            previewAdapter.audios = (List<Audio>) data;
            previewAdapter.notifyDataSetChanged();
            // After each reload, the row of the audio currently loaded in the player gets its
            // highlight and icon back.
            previewAdapter.setSelection(PlayerManager.getInstance().getCurrentAudio());
        }
    }

    public void reloadData() {
        startLoading();
    }

    @Override
    public void refresh() {
        startLoading();
    }

    public class PreviewAdapter extends RecyclerView.Adapter<AudioViewHolder> {
        public List<Audio> audios;
        /**
         * Index of the highlighted row; -1 means no row is highlighted.
         */
        public int selectedPosition = -1;

        @NonNull
        @Override
        public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AudioViewHolder(getLayoutInflater().inflate(R.layout.activity_convert_preview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AudioViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind. Otherwise only the play icon is updated
            // from each ItemPlayStateEvent.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object payload : payloads) {
                    if (payload instanceof ItemPlayStateEvent) {
                        ItemPlayStateEvent event = (ItemPlayStateEvent) payload;
                        holder.updatePlayIcon(event.hasFocus, event.isStopped, event.isPlaying);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
            Audio audio = audios.get(position);
            holder.audio = audio;
            holder.titleView.setText(audio.getDisplayName());
            // Info line reads as formatted duration, then " | ", then file size.
            holder.infoView.setText(DateUtils.formatDuration(holder.audio.duration) + " | " + AndroidUtils.formatFileSize(ConvertPreviewActivity.this, holder.audio.size));

            // Visibility comes from expandedStates because a recycled holder may still show
            // another row's panel.
            holder.functionLayout.setVisibility(expandedStates[position] ? View.VISIBLE : View.GONE);
            PlayerManager playerManager = PlayerManager.getInstance();
            // Only the row whose audio equals the player's current audio is highlighted. The other
            // rows get their idle icon.
            holder.updatePlayIcon(audio.equals(playerManager.getCurrentAudio()), playerManager.player.preparing, playerManager.isPlaying());
        }


        @Override
        public int getItemCount() {
            return AndroidUtils.sizeOf(audios);
        }

        public void setSelection(Audio audio) {
            Log.d("TAG", "setSelection: " + selectedPosition);
            // The old row is reset with (false, true, false), which updatePlayIcon always draws as
            // the idle icon.
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition, new ItemPlayStateEvent(false, true, false));
            }
            if (getItemCount() > 0) {
                selectedPosition = audios.indexOf(audio);
            }
            // Example: the highlight was on row 2 and the new audio is at row 0. Row 2 is reset,
            // then row 0 is redrawn with the player's live preparing and playing state.
            if (selectedPosition != -1) {
                PlayerManager playerManager = PlayerManager.getInstance();
                notifyItemChanged(selectedPosition, new ItemPlayStateEvent(true, playerManager.player.preparing, playerManager.isPlaying()));
            }
        }

    }

    public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView titleView, infoView;
        public ImageView moreView;
        public Audio audio;
        public final View functionLayout;// item更多功能

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            infoView = itemView.findViewById(R.id.info);
            moreView = itemView.findViewById(R.id.more_view);


            // One listener handles every clickable child, and onClick tells them apart by view id.
            imageView.setOnClickListener(this);
            moreView.setOnClickListener(this);
            functionLayout = itemView.findViewById(R.id.function_layout);
            itemView.findViewById(R.id.rename_image).setOnClickListener(this);
            itemView.findViewById(R.id.open_with_image).setOnClickListener(this);
            itemView.findViewById(R.id.set_call).setOnClickListener(this);
            itemView.findViewById(R.id.set_alarm).setOnClickListener(this);
            itemView.findViewById(R.id.set_notification).setOnClickListener(this);
            itemView.findViewById(R.id.set_share).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image:
                    // Tapping another row's icon starts that audio, while tapping the current one
                    // toggles play and pause.
                    if (!audio.equals(PlayerManager.getInstance().getCurrentAudio())) {
                        PlayerManager.getInstance().play(audio);
                    } else {
                        PlayerManager.getInstance().togglePlayPause();
                    }

                    break;
                case R.id.more_view: {
                    int currentPosition = getAdapterPosition();
                    // Flips the stored flag and applies it straight to this holder, so no rebind
                    // is needed.
                    expandedStates[currentPosition] = !expandedStates[currentPosition];
                    functionLayout.setVisibility(expandedStates[currentPosition] ? View.VISIBLE : View.GONE);
                    break;
                }
                case R.id.rename_image: {
                    RenameDialog dialog = new RenameDialog();
                    Bundle bundle = new Bundle();
                    // The dialog gets the row's audio through its arguments bundle.
                    bundle.putParcelable("audio", audio);
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), null);
                    break;
                }

                case R.id.open_with_image:
                    AndroidUtils.openAudioFile(ConvertPreviewActivity.this, audio);
                    break;
                case R.id.set_call:
                    // Each ringtone button passes the row's audio id with its own numeric type
                    // code to RingtoneSetter.
                    RingtoneSetter.setRingtone(ConvertPreviewActivity.this, audio.id, 8, true);
                    break;
                case R.id.set_alarm:
                    RingtoneSetter.setRingtone(ConvertPreviewActivity.this, audio.id, 2, true);
                    break;
                case R.id.set_notification:
                    RingtoneSetter.setRingtone(ConvertPreviewActivity.this, audio.id, 4, true);
                    break;
                case R.id.set_share:
                    AndroidUtils.shareAudioFile(ConvertPreviewActivity.this, audio);
                    break;
            }

        }

        public void updatePlayIcon(boolean highlight, boolean isStopped, boolean isPlaying) {
            // The pause icon shows only when all three hold: highlighted, not stopped, playing.
            // (true, false, true) gives pause, while (true, true, true) during preparation gives
            // the audio's own icon.
            imageView.setImageResource((!highlight || isStopped || !isPlaying) ? AndroidUtils.getAudioIconRes(audio) : R.drawable.vector_main_pause);
        }
    }


    /**
     * This screen shows no progress, so progress ticks are ignored.
     */
    @Override
    public void onPlaybackProgress(int progress, int duration) {

    }
}
