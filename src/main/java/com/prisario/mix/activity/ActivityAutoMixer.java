/*
 * Runs the landscape auto-mix screen on top of the shared AutoMixer that onPreCreate fetches from
 * AudioEngine. initView builds the horizontal queue list, the rotating album view and the
 * controls. It then restarts the mixer session, picks the current and next deck and stamps the
 * session with startTime. The queue loads once MusicLibrary reports it is loaded, either at once
 * or later through refresh. onBackgroundResult merges the queue-set items and the library tracks
 * into the mixer's AutoMixQueue. updatePlayers and updateCurrentItem keep titles and album art in
 * step with the two decks.
 */
package com.prisario.mix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.view.TranslateRotateAlbumView;

import app.base.ColorUtil;
import app.base.PendingFlags;
import app.base.ResUtils;
import app.base.ToastUtils;
import ui.adapter.AutoMixerAdapter;
import app.mix.dialog.AutoMixTimeDialog.DurationChangedEvent;
import album.image.CircleCropTransform;
import album.image.TranslateRotateTarget;
import app.core.mix.library.MusicLibrary;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.Deck;
import app.audio.mixer.automix.AutoMixQueue;
import app.audio.mixer.automix.AutoMixer;
import app.audio.mixer.automix.QueueItemAction;
import app.audio.mixer.automix.SleepListener;
import app.audio.system.CallbackList;
import app.notification.remote.NotificationController;
import app.notification.remote.NotificationState;
import app.listener.AutoMixerBackListener;
import app.listener.AutoMixerHolder;
import app.listener.AutoMixerItemListener;
import app.listener.AutoMixerMenuListener;
import app.listener.AutoMixerRotateListener;
import app.listener.NoOpTouchListener;
import app.mix.ui.touch.CenterSnapHelper;
import app.mix.ui.touch.LeftOffsetDecoration;
import app.mix.ui.touch.SwipeDismissCallback;
import app.core.mix.view.recycler.animator.QueueItemAnimator;
import app.util.AppUtils;
import app.privacy.AndroidUtils;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class ActivityAutoMixer extends BaseDJMusicActivity implements View.OnClickListener,SleepListener {
    public static final int DEFAULT_VALUE = 0;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initView(View contentView, Bundle bundle) {
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.stop_auto_mix);
        toolbar.setNavigationOnClickListener(new AutoMixerBackListener(this));
        toolbar.inflateMenu(R.menu.menu_activity_auto_mix);
        toolbar.setOnMenuItemClickListener(new AutoMixerMenuListener(this));
        progressLayout = contentView.findViewById(R.id.progress_layout);
        progressLayout.setOnTouchListener(NoOpTouchListener.instance);
        int margin = AndroidUtils.dpToPx(this, 8f);
        recyclerView = findViewById(R.id.recycler_view);
        // reverseLayout is true, so adapter position 0 is laid out at the far end of the row, the
        // right edge in a left-to-right layout, and later positions run back toward the start.
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LeftOffsetDecoration(margin));
        recyclerView.setItemAnimator(new QueueItemAnimator());
        adapter = new AutoMixerAdapter(this);
        adapter.listener = new AutoMixerItemListener(this);
        recyclerView.setAdapter(adapter);
        snapHelper = new CenterSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        new ItemTouchHelper(new SwipeDismissCallback(new AutoMixerHolder(this))).attachToRecyclerView(recyclerView);
        albumView = findViewById(R.id.mix_rotate_view);
        albumView.setDefaultAlbumResource(R.drawable.rotate_mix_cd);
        albumView.setLogoResource(R.drawable.shape_mix_rotate_logo);
        albumView.setLogoSizeFactor(0.4f);
        albumView.setDragEnable(false);
        albumView.setOnAlbumRotateListener(new AutoMixerRotateListener(this));
        titleView1 = findViewById(R.id.mix_audio_title_1);
        titleView2 = findViewById(R.id.mix_audio_title_2);
        startTranslationView = findViewById(R.id.start_translation);
        startTranslationView.setBackground(AndroidUtils.createRoundRectRippleBackground(0x1affffff, 0x1affffff, AndroidUtils.dpToPx(this, 48f)));
        startTranslationView.setOnClickListener(this);
        playPauseButton = findViewById(R.id.mix_play_pause);
        // mixer is assigned in onPreCreate, which runs before initView, so it is non-null here.
        playPauseButton.setSelected(mixer.isPlaying());
        shuffleButton = findViewById(R.id.mix_shuffle);
        shuffleButton.setSelected(mixer.queue.shuffle);
        playPauseButton.setBackground(AndroidUtils.createOvalRippleBackground(0x1affffff, 0x1affffff));
        playPauseButton.setOnClickListener(this);
        addAudioView = findViewById(R.id.add_audio);
        addAudioView.setOnClickListener(this);
        findViewById(R.id.mix_shuffle).setOnClickListener(this);
        controlPanel = findViewById(R.id.mix_control_panel);
        translateMaskView = findViewById(R.id.mix_translate_mask);
        // This value is handed to mixer.reset in both finish and onDestroy, and it is also stored
        // as the mixer's sessionToken below.
        startTime = SystemClock.elapsedRealtime();
        // Restart the mixer session: attach it to both decks and pick the deck that drives playback
        AutoMixer autoMixer = mixer;
        // A session still active from an earlier screen is reset with its own stored token before
        // this screen takes the mixer over.
        if (autoMixer.isActive()) {
            autoMixer.reset(autoMixer.sessionToken);
        }
        CallbackList deckACallbacks = autoMixer.deckA.listeners;
        // The contains checks keep the mixer from being added twice to a deck's listeners when
        // initView runs again against the same shared mixer.
        if (!deckACallbacks.items.contains(autoMixer)) {
            deckACallbacks.items.add(autoMixer);
        }
        CallbackList deckBCallbacks = autoMixer.deckB.listeners;
        if (!deckBCallbacks.items.contains(autoMixer)) {
            deckBCallbacks.items.add(autoMixer);
        }
        // If A plays, A becomes current and B is paused. If only B plays, B becomes current and A
        // is paused. If neither plays, A is chosen unless A has no item and B has one. For
        // example, with both decks stopped, A empty and B holding a track, B becomes current.
        if (autoMixer.deckA.isPlaying()) {
            autoMixer.currentDeck = autoMixer.deckA;
            autoMixer.deckB.pause();
        } else if (!autoMixer.deckB.isPlaying()) {
            autoMixer.currentDeck = autoMixer.deckA.audioItem != null || autoMixer.deckB.audioItem == null ? autoMixer.deckA : autoMixer.deckB;
        } else {
            autoMixer.currentDeck = autoMixer.deckB;
            autoMixer.deckA.pause();
        }
        NotificationController controller = autoMixer.notificationController;
        NotificationState state = controller.state;
        state.active = true;
        // The notification mode takes the current deck's channelId, so this must come after the
        // deck choice above.
        state.mode = autoMixer.currentDeck.channelId;
        controller.refreshNotification();
        // nextDeck is always the deck that is not current.
        autoMixer.nextDeck = autoMixer.deckA == autoMixer.currentDeck ? autoMixer.deckB : autoMixer.deckA;
        // The activity joins the mixer's actions list, the same list onBackgroundResult dispatches
        // QueueItemAction through; the contains check avoids a duplicate entry.
        if (!autoMixer.actions.items.contains(this)) {
            autoMixer.actions.items.add(this);
        }
        // A later initView that finds the mixer active resets it with this token, and finish and
        // onDestroy pass the same startTime to reset.
        autoMixer.sessionToken = startTime;
        updatePlayers(mixer.currentDeck, mixer.nextDeck);
        boolean playing=mixer.isPlaying();
        playPauseButton.setSelected(playing);
        albumView.setRotateEnable(playing);
        // If the library has already loaded, the queue loads now. Otherwise the progress overlay
        // stays up until refresh sees it and starts loading.
        MusicLibrary.getInstance().loadData();
        if (MusicLibrary.getInstance().loaded) {
            startLoading();
        }else {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object processInBackground(Object params) {
        // Returns the library items for the set built by AppUtils.createQueueSet;
        // onBackgroundResult casts its result to the same list type and appends it to upcoming.
        return MusicLibrary.getInstance().getAudioItems(AppUtils.createQueueSet());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10004 is the request code onClick passes to ActivityAudioLibrary.startForOutput for the
        // add button; any other result goes to the base class.
        if ((requestCode==10004)&&(resultCode==Activity.RESULT_OK)) {
            // The picked items come from PendingFlags under KEY_AUDIO_ITEMS, not from the data
            // intent; a null list adds nothing and shows no toast.
            List<AudioItem> items= (List<AudioItem>) PendingFlags.takeCached("KEY_AUDIO_ITEMS",true);
            if (items!=null) {
                int count;
                int position;
                // The insertion point is the adapter position of the view CenterSnapHelper finds
                // at the centre, or -1 when there is none.
                View snappedView = snapHelper.findCenterView(layoutManager, snapHelper.getHorizontalHelper(layoutManager));
                if (snappedView != null) {
                    position = layoutManager.getPosition(snappedView);
                }else {
                    position = -1;
                }
                // Clamped at both ends. With no snapped view, -1 becomes 0 and the items go to the
                // head of upcoming. With a snapped position of 7 and 5 upcoming items, min(7, 5)
                // appends them at the end.
                int insertAt = Math.max(0, position);
                if (!mixer.isActive()) {
                    count = 0;
                } else {
                    AutoMixQueue queue = mixer.queue;
                    // removeAll drops picks already in upcoming, so count holds only new items. If
                    // all picks were duplicates, or the mixer is inactive and count stays 0, the
                    // list_contains_music toast is shown.
                    items.removeAll(queue.upcoming);
                    if (!items.isEmpty()) {
                        List<AudioItem> queueItems = queue.upcoming;
                        queueItems.addAll(Math.min(insertAt, queueItems.size()), items);
                        queue.dispatchQueueDiff();
                    }
                    count = items.size();
                }
                int messageId = count > 0 ? R.string.succeed : R.string.list_contains_music;
                ToastUtils.showToast(this,0, this.getResources().getString(messageId));
            }
        }else {
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    public CenterSnapHelper snapHelper;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public AutoMixerAdapter adapter;
    public TranslateRotateAlbumView albumView;
    public TextView titleView1, titleView2;
    public ImageView shuffleButton;
    public ImageView playPauseButton;
    public View addAudioView;
    public View progressLayout;
    public View startTranslationView;
    public View controlPanel;
    public View translateMaskView;
    public long startTime;
    public AutoMixer mixer;

    @Override
    public boolean isLandscape() {
        return true;
    }

    @Override
    public void finish() {
        // finish and onDestroy both hand reset the startTime that initView stored as the session
        // token.
        mixer.reset(startTime);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_audio) {
            ActivityAudioLibrary.startForOutput(this, 10004);
        }else if (view.getId() == R.id.start_translation) {
            mixer.skipTo(null);
        }else if (view.getId() == R.id.mix_shuffle) {
            // The button's selected state and queue.shuffle flip together, and initView seeds the
            // button from queue.shuffle, so the two stay matched.
            boolean selected = !view.isSelected();
            view.setSelected(selected);
            mixer.queue.shuffle = selected;
        }else if (view.getId() == R.id.mix_play_pause) {
            mixer.pauseOrResume();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_auto_mixer;
    }

    public static void start(Activity activity) {
        Intent despatcher = new Intent(activity, ActivityAutoMixer.class);
        despatcher.putExtra("requestLandscape", true);
        activity.startActivity(despatcher);
    }

    @Override
    public boolean onPreCreate(Bundle savedInstanceState) {
        // mixer is fetched before super.onPreCreate, so initView and the callbacks after it find
        // it set.
        mixer=AudioEngine.getInstance().getVisualizer();
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        mixer.reset(startTime);
        super.onDestroy();
    }

    @Override
    public void onBackgroundResult(Object params, Object result) {
        List<AudioItem> tracks = MusicLibrary.getInstance().getAudioItems(AppUtils.createTracksSet());
        AutoMixer autoMixer = mixer;
        List<AudioItem> queued = (List<AudioItem>) result;
        // The queue is filled only for a started mixer. Library tracks feed sources and
        // remaining, and the background result feeds upcoming.
        if (autoMixer.isActive()) {
            autoMixer.translating = true;
            AutoMixQueue queue = autoMixer.queue;
            queue.upcoming.addAll(queued);
            queue.sources.addAll(tracks);
            queue.remaining.addAll(tracks);
            // A track already on the current deck is taken out of remaining and upcoming so it is
            // not queued twice, and a stopped deck is seeked back to 0 with a flush. An empty deck
            // instead gets the queue's next item loaded and announced as a QueueItemAction.
            if (autoMixer.currentDeck.audioItem != null) {
                AutoMixQueue currentQueue = autoMixer.queue;
                AudioItem current = autoMixer.currentDeck.audioItem;
                currentQueue.remaining.remove(current);
                currentQueue.upcoming.remove(current);
                if (!autoMixer.isPlaying()) {
                    autoMixer.currentDeck.seekWithFlush(0, true);
                }
            } else {
                AudioItem item = autoMixer.queue.nextItem(false);
                if (item != null) {
                    Deck deck = autoMixer.currentDeck;
                    deck.loadItem(item, true);
                    autoMixer.actions.dispatch(new QueueItemAction(deck, item));
                }
            }
            // The next deck's track is removed first, then put at the head of upcoming, so it
            // appears exactly once.
            AudioItem next = autoMixer.nextDeck.audioItem;
            if (next != null) {
                AutoMixQueue nextQueue = autoMixer.queue;
                nextQueue.remaining.remove(next);
                nextQueue.upcoming.remove(next);
                nextQueue.upcoming.add(0, next);
            }
            // When refillUpcoming returns false, the changes above are pushed here with
            // dispatchQueueDiff.
            if (!autoMixer.queue.refillUpcoming()) {
                autoMixer.queue.dispatchQueueDiff();
            }
        }
    }

    @Override
    public void refresh() {
        // A visible overlay marks a load still waiting for the library. refresh hides it and
        // starts loading once, and later calls find it gone and do nothing.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
            startLoading();
        }
    }

    @Override
    public void onEvent(Object event) {
        // Durations from the settings dialog are copied onto the mixer by key; other keys and
        // other events are ignored.
        if (event instanceof DurationChangedEvent) {
            DurationChangedEvent durationEvent=(DurationChangedEvent) event;
            if ("auto_mix_transfer_duration".equals(durationEvent.key)) {
                mixer.transferDuration=durationEvent.duration;
            }else if ("auto_mix_end_time".equals(durationEvent.key)) {
                mixer.endTime=durationEvent.duration;
            }
        }
    }

    public void updateCurrentItem(int slot, AudioItem audioItem) {
        String audioTitle = audioItem != null ? audioItem.title : "";
        // A slot equal to the current deck's channelId writes titleView1 and turns on album
        // dragging; any other slot writes titleView2. A null item gets an empty title.
        TextView target = (slot == mixer.currentDeck.channelId) ? titleView1 : titleView2;
        target.setText(audioTitle);
        if (slot == mixer.currentDeck.channelId) {
            albumView.setDragEnable(true);
        }
        Context context = albumView.getContext();
        // The Glide load is skipped once the album view's context is a destroyed activity.
        if (!AppUtils.isActivityDestroyed(context)) {
            // Album size is 78% of the screen width, rounded down to an even number
            int size = (int) (ResUtils.getScreenWidth(context) * 0.78F) / 2 * 2;
            // The fixed ObjectKey signature is part of Glide's cache key, so these circle-cropped
            // images are cached apart from other loads of the same art. The target is given the
            // slot so the image is tied to that deck.
            RequestBuilder<Drawable> request = Glide.with(context).load(audioItem != null ? AppUtils.getAlbumArtUri(audioItem) : "")
                    .transform(new CircleCropTransform()).override(size, size).signature(new ObjectKey("loadTranslateRotateAlbum"));
            request.into(new TranslateRotateTarget(albumView, slot));
        }
    }

    public void updatePlayers(Deck first, Deck second) {
        albumView.setPlayerIndex(first.channelId);
        // The selected flags flip with whether the first deck is channel 0, so each view's state
        // shows which deck is current.
        boolean selected = (first.channelId == 0);
        titleView1.setSelected(!selected);
        titleView2.setSelected(selected);
        startTranslationView.setSelected(!selected);
        addAudioView.setSelected(!selected);
        // Text color is read after setSelected so the tints follow titleView1's color for its new
        // state. Shuffle gets a selected-state list built from -1 and that color, and play/pause
        // gets the color alone.
        ColorStateList selector = ColorUtil.createSelectedColorStateList(-1, titleView1.getCurrentTextColor());
        ImageViewCompat.setImageTintList(shuffleButton, selector);
        ImageViewCompat.setImageTintList(playPauseButton, ColorStateList.valueOf(titleView1.getCurrentTextColor()));
        // Both slots are redrawn, the first deck before the second.
        updateCurrentItem(first.channelId, first.audioItem);
        updateCurrentItem(second.channelId, second.audioItem);
    }
}
