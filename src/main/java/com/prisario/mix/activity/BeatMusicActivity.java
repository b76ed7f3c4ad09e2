/*
 * Shows a grid of beat pads under a header with music picking, play/pause and record buttons.
 * Tapping a pad plays its label through the sampler track taken from the shared crossfader
 * controller. The header buttons drive that PlaybackController and the engine's RecordController.
 * The activity registers itself as a listener on both in initView and removes itself in onDestroy,
 * and those callbacks keep the record button and time text current. The page toggle is saved under
 * "mNextPage" and restored to choose which beat list the adapter shows, and back stops a running
 * recording before the screen can be left.
 */
package com.prisario.mix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;

import app.util.AppUtils;
import app.misc.ElasticInterpolator;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.audio.mixer.stream.SamplerTrack;
import app.audio.mixer.stream.TrackInfo;
import app.audio.system.CallbackList;
import app.audio.system.MusicPlayer;
import app.audio.system.PlaybackController;
import app.audio.system.Player;
import app.audio.mixer.stream.record.MicRecorder;
import app.audio.mixer.stream.record.ProjectionRecorder;
import app.audio.mixer.stream.record.RecordController;
import app.config.BeatListFactory;
import app.listener.BeatMusicScrollFlagsUpdater;
import app.mix.ui.grid.GridSpacingDecoration;
import app.privacy.AndroidUtils;
import app.base.DateUtils;
import app.base.ResUtils;
import app.base.ToastUtils;
import app.ui.dialog.DialogManager;
import d.f.b.permission.AppSettingsLauncher;
import d.f.b.permission.PermissionRequest;
import app.permission.helper.PermissionHelper;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class BeatMusicActivity extends BaseActivity implements View.OnClickListener, PlaybackController.ControllerListener, RecordController.RecordListener {
    /**
     * Checked before recording in onClick and again after a grant in onPermissionsGranted.
     */
    public static final String[] recordPermissions = new String[]{"android.permission.RECORD_AUDIO"};

    public ImageView nextPageButton;
    public View headView;
    public RecyclerView recyclerView;
    public BeatItemAdapter adapter;

    /**
     * Crossfader controller from the shared AudioEngine, so this activity's registration on it
     * must be undone in onDestroy.
     */
    public PlaybackController presenter;

    public ImageView playPauseButton;
    public ImageView recordButton;
    public TextView recordTimeView;
    public TextView titleView;
    /**
     * Taken from presenter.effect in initView; each pad click plays its item's label through it.
     */
    public SamplerTrack clickHandler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_beat_music;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Restores the page toggle written by onSaveInstanceState; on a first launch the bundle is
        // null, so the first page is used.
        boolean isPageNext = savedInstanceState != null && savedInstanceState.getBoolean("mNextPage", false);
        ResUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back_my_creation);
        toolbar.setTitle(R.string.beat_music);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.inflateMenu(R.menu.menu_activity_beat_music);
        // The page toggle sits in the menu's action view; its selected state is the only record of
        // which beat list is shown.
        nextPageButton = toolbar.getMenu().findItem(R.id.menu_next_page).getActionView().findViewById(R.id.next_page);
        nextPageButton.setSelected(isPageNext);
        nextPageButton.setOnClickListener(this);

        headView = view.findViewById(R.id.activity_beat_music_head);
        titleView = headView.findViewById(R.id.btn_select_music_title);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        recordTimeView = headView.findViewById(R.id.btn_record_time);
        headView.findViewById(R.id.btn_select_music).setOnClickListener(this);
        playPauseButton = headView.findViewById(R.id.btn_play_pause);
        recordButton = headView.findViewById(R.id.btn_record);
        playPauseButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        int spacing = (int) getResources().getDimension(R.dimen.beat_item_spacing);
        int bottomSpacing = (int) getResources().getDimension(R.dimen.beat_top_layout_margin_bottom);

        recyclerView = view.findViewById(R.id.recyclerview);
        // 6 columns in landscape, 3 in portrait; onOrientationChanged must use the same
        // counts.
        GridLayoutManager layoutManager = new GridLayoutManager(this, landscape ? 6 : 3);
        recyclerView.addItemDecoration(new GridSpacingDecoration(layoutManager, spacing, spacing, bottomSpacing, 0));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new BeatItemAdapter());
        adapter.setItems(BeatListFactory.getBeatItems(nextPageButton.isSelected()));
        presenter = AudioEngine.getInstance().crossfader;
        // Only on a fresh start is the controller reset and its current item and playing flag
        // pushed to the host; on recreation, such as after rotation, playback is left running as
        // is.
        if (savedInstanceState == null) {
            presenter.reset(true);
            presenter.host.setAudioItemPlaying(123, presenter.currentItem, presenter.isPlaying());
        }
        CallbackList listenerGroup = presenter.listeners;
        // Guarded so the same activity is not registered twice when initView runs again.
        if (!listenerGroup.items.contains(this)) {
            listenerGroup.items.add(this);
        }
        clickHandler = presenter.effect;

        RecordController controller = AudioEngine.getInstance().getEngine();
        if (!controller.listeners.contains(this)) {
            controller.listeners.add(this);
        }
        // Rejoins a recording already in progress by showing its elapsed time; otherwise the view
        // is hidden but keeps its layout space.
        if (controller.isRecording()) {
            recordTimeView.setVisibility(View.VISIBLE);
            recordTimeView.setText(DateUtils.formatDuration(controller.elapsedMillis));
        } else {
            recordTimeView.setVisibility(View.INVISIBLE);
        }
        // The cast requires getEngine to return a MicRecorder, or a ClassCastException is thrown.
        recordButton.setSelected(((MicRecorder) controller).recording);
        updateSongTitle(presenter, presenter.currentItem);
        playPauseButton.setSelected(presenter.isPlaying());
        MusicPlayer player = (MusicPlayer) presenter.player;
        int duration = player.duration;
        onInitFinished();
        if (recyclerView != null && headView != null) {
            // Posted so the scroll flags are worked out after layout, when the list and header
            // have their sizes. onOrientationChanged does the same.
            recyclerView.post(new BeatMusicScrollFlagsUpdater(this));
        }
    }

    public void onInitFinished() {
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A projection recorder gets the first look at the result; if it consumes it, the library
        // result below is not examined.
        RecordController engine = AudioEngine.getInstance().getEngine();
        if (engine instanceof ProjectionRecorder) {
            if (((ProjectionRecorder) engine).onProjectionResult(this, requestCode, resultCode, data)) {
                return;
            }
        }
        // 10003 is the request code passed to ActivityAudioLibrary.start in onClick.
        if (requestCode == 10003 && resultCode == RESULT_OK && data != null) {
            // The picked item becomes the player's data source and the controller's current item,
            // and the host is told about it.
            AudioItem audioItem = data.getParcelableExtra("KEY_AUDIO_ITEM");
            if (audioItem != null) {
                PlaybackController controller = presenter;
                Player player = controller.player;
                ((MusicPlayer) player).setDataSource(audioItem.path, false);
                controller.currentItem = audioItem;
                controller.host.setAudioItem(123, audioItem);
            }
        }
    }

    /**
     * A null item shows the select-music prompt and disables play/pause, so togglePlayPause cannot
     * be reached with nothing loaded.
     */
    public void updateSongTitle(PlaybackController instance, AudioItem audioItem) {
        if (audioItem != null) {
            titleView.setText(audioItem.title);
            // Focus is needed for the marquee ellipsize set in initView to scroll a long title.
            titleView.requestFocus();
            playPauseButton.setEnabled(true);
        } else {
            titleView.setText(R.string.select_music);
            playPauseButton.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mNextPage", nextPageButton.isSelected());
    }

    /**
     * The record button's selected state follows the flag passed by the record controller.
     */
    @Override
    public void onStateChanged(boolean isPlaying) {
        recordButton.setSelected(isPlaying);
    }

    @Override
    public void onFinished(String path, int duration) {
        // Clears the record button and hides the time; the path and duration passed in are not
        // used here.
        recordButton.setSelected(false);
        recordTimeView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onProgress(int duration) {
        recordTimeView.setText(DateUtils.formatDuration(duration));
    }

    @Override
    public void onStarted() {
        recordTimeView.setVisibility(View.VISIBLE);
        // Shows zero until the first onProgress arrives.
        recordTimeView.setText(DateUtils.formatDuration(0L));
    }

    /**
     * The span counts must match initView. invalidateItemDecorations makes the spacing decoration
     * recompute for the new column count.
     */
    @Override
    public void onOrientationChanged(boolean isLandscape) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(isLandscape ? 6 : 3);
            }
            recyclerView.invalidateItemDecorations();
            if (recyclerView != null && headView != null) {
                recyclerView.post(new BeatMusicScrollFlagsUpdater(this));
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The whole permission array is checked again, so recording starts only when RECORD_AUDIO
        // is held and otherwise falls through to the settings dialog.
        if (ToastUtils.hasPermissions(this, recordPermissions)) {
            AudioEngine.getInstance().playFile(this, "Beat", this);
        } else {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Builds a non-cancelable dialog that sends the user to app settings. Each empty field
        // gets a default, so the ask-again fallback applies only if the permissions_record_again
        // string is empty.
        DialogManager.AdConfigBuilder requestContent = AppUtils.buildAdConfig(this);
        requestContent.message = getString(R.string.permissions_record_again);
        if (TextUtils.isEmpty(requestContent.title)) {
            requestContent.title = getString(R.string.permission_title);
        }
        if (TextUtils.isEmpty(requestContent.message)) {
            requestContent.message = getString(R.string.permission_storage_ask_again);
        }
        if (TextUtils.isEmpty(requestContent.positiveText)) {
            requestContent.positiveText = getString(R.string.permission_open);
        }
        if (TextUtils.isEmpty(requestContent.negativeText)) {
            requestContent.negativeText = getString(android.R.string.cancel);
        }
        requestContent.cancelable = false;
        requestContent.canceledOnTouchOutside = false;
        // Fall back to the default settings request code for non-positive codes
        int settingsRequestCode = requestCode > 0 ? requestCode : 16061;
        new AppSettingsLauncher(this, requestContent, settingsRequestCode, 0).launchSettings();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_page:
                // Flips the toggle, then reloads the list. For example, going from unselected to
                // selected swaps in the list returned for true.
                v.setSelected(!v.isSelected());
                adapter.setItems(BeatListFactory.getBeatItems(v.isSelected()));
                break;
            case R.id.btn_record:
                // Without the permission, a rationale is shown and the request goes out with code
                // 12306; recording is then started from onPermissionsGranted instead of here.
                if (!ToastUtils.hasPermissions(this, recordPermissions)) {
                    DialogManager.AdConfigBuilder requestContent = AppUtils.buildAdConfig(this);
                    requestContent.message = getString(R.string.permissions_record_ask);
                    PermissionHelper helper = PermissionHelper.create(this);
                    // These fallbacks fill only null fields, unlike the isEmpty checks in
                    // onPermissionsDenied.
                    if (requestContent.title == null) {
                        requestContent.title = helper.getContext().getString(R.string.permission_title);
                    }
                    if (requestContent.message == null) {
                        requestContent.message = helper.getContext().getString(R.string.permission_storage_ask);
                    }
                    if (requestContent.positiveText == null) {
                        requestContent.positiveText = helper.getContext().getString(android.R.string.ok);
                    }
                    if (requestContent.negativeText == null) {
                        requestContent.negativeText = helper.getContext().getString(android.R.string.cancel);
                    }
                    requestContent.cancelable = false;
                    requestContent.canceledOnTouchOutside = false;
                    ToastUtils.requestPermissions(new PermissionRequest(helper, recordPermissions, 12306, requestContent));
                    break;
                }
                AudioEngine.getInstance().playFile(this, "Beat", this);
                break;
            case R.id.btn_play_pause:
                presenter.togglePlayPause();
                break;
            case R.id.btn_select_music:
                // The launch is gated by AndroidUtils.isClickAllowed, and the pick comes back to
                // onActivityResult under 10003.
                if (AndroidUtils.isClickAllowed()) {
                    ActivityAudioLibrary.start(this, 10003, "Beat", false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, back only stops the recording and stays on this screen; a second back
        // then leaves.
        if (((MicRecorder) AudioEngine.getInstance().getEngine()).recording) {
            AudioEngine.getInstance().getEngine().stop();
        } else {
            // Before leaving: reset without the flag used in initView, pause everything, and
            // republish each deck's item and playing flag to its state handler.
            presenter.reset(false);
            AudioEngine.getInstance().pauseAll(false);
            AudioEngine engine = AudioEngine.getInstance();
            Deck firstDeck = engine.channels[0];
            firstDeck.stateHandler.setAudioItemPlaying(firstDeck.channelId, firstDeck.audioItem, firstDeck.isPlaying());
            Deck secondDeck = engine.channels[1];
            secondDeck.stateHandler.setAudioItemPlaying(secondDeck.channelId, secondDeck.audioItem, secondDeck.isPlaying());
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where the activity is destroyed before initView assigned
        // presenter.
        PlaybackController controller = presenter;
        if (controller != null) {
            controller.listeners.items.remove(this);
        }
        AudioEngine.getInstance().getEngine().listeners.remove(this);
        super.onDestroy();
    }

    /**
     * Each pad plays a scale bounce on touch and triggers the sampler on click.
     */
    public class BeatItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        public TrackInfo boundItem;
        public ImageView imageView;
        public Animation animation;

        public BeatItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            imageView.setOnTouchListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The animation is built once per holder and reused. It scales from 90% to full size
            // around the centre over 1000 ms, and clearAnimation restarts it on each press.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (animation == null) {
                    animation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(1000L);
                    animation.setInterpolator(new ElasticInterpolator(0.4f));
                    animation.setRepeatMode(Animation.REVERSE);
                }
                v.clearAnimation();
                v.startAnimation(animation);
            }
            // Returning false leaves the touch unconsumed, so the item view's click listener still
            // receives the tap.
            return false;
        }

        @Override
        public void onClick(View v) {
            // boundItem is set in onBindViewHolder, so a click always plays the pad currently
            // shown in this holder.
            clickHandler.play(boundItem.label);
        }
    }

    public class BeatItemAdapter extends RecyclerView.Adapter<BeatItemHolder> {
        public List<TrackInfo> items;
        public LayoutInflater inflater;

        public BeatItemAdapter() {
            inflater = getLayoutInflater();
        }

        /**
         * Replaces the whole list and refreshes every row; no diffing is done.
         */
        void setItems(List<TrackInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public BeatItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BeatItemHolder(inflater.inflate(R.layout.activity_beat_music_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BeatItemHolder holder, int position) {
            TrackInfo beatItem = holder.boundItem = items.get(position);
            // TrackInfo.index is used directly as the drawable resource id.
            holder.imageView.setImageResource(beatItem.index);
        }

        @Override
        public int getItemCount() {
            return AndroidUtils.sizeOf(items);
        }
    }
}
