/*
 * Shows a landscape grid of samplers for one player and starts a background load of the sampler
 * list. open() passes the player index in the "player_index" extra, and initView reads it back and
 * hands it to the adapter. initView also makes the adapter the listener of the sampler player. It
 * then builds a ConfigLoader from four sampler handlers and stores it in ConfigCache under
 * "loadSamplers", cancelling any earlier loader with that key first. finish() looks up the same
 * key to cancel the load, while onPause and onDestroy stop and release the player.
 */
package com.prisario.mix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.base.BaseDJMusicActivity;

import ads.AdController;
import online.torranor.ConfigCache;
import online.torranor.ConfigLoader;
import online.torranor.ConfigParams;
import app.ui.sidepanel.RewardAdController;
import app.listener.SamplerStoreBackListener;
import app.listener.SamplerStoreHolder;
import ui.adapter.SamplerStoreAdapter;
import app.audio.system.MusicPlayer;
import app.audio.system.Player;
import app.mix.ui.touch.UniformInsetDecoration;
import app.privacy.AndroidUtils;
import sampler.player.OnlineSamplerPlayer;
import sampler.data.SamplerDataHandler;
import sampler.data.SamplerUpdateHelper;
import sampler.data.SamplerVersionHandler;
import d.f.b.thread.AppConfig;

import java.util.concurrent.Executor;

import music.mixer.audio.effect.dj.mixer.R;

public class ActivitySamplerStore extends BaseDJMusicActivity {
    /**
     * Index used when the intent carries no "player_index" extra.
     */
    public static final int DEFAULT_INDEX = 0;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public Toolbar toolbar;
    /**
     * Only assigned in initView, so onPause and onDestroy check it for null before using it.
     */
    public OnlineSamplerPlayer samplerPresenter;
    public SamplerStoreAdapter adapter;
    public RewardAdController samplerHelper;

    @Override
    public boolean isLandscape() {
        return true;
    }

    /**
     * The index goes under the same "player_index" key that initView reads.
     */
    public static void open(Activity activity, int playerIndex) {
        Intent intent = new Intent(activity, ActivitySamplerStore.class);
        intent.putExtra("player_index", playerIndex);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sampler_store;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // -1 marks a missing extra and becomes DEFAULT_INDEX, so no extra gives index 0; any other
        // value, negative ones included, passes through unchanged.
        int index = getIntent().getIntExtra("player_index", -1);
        if (index == -1) {
            index = DEFAULT_INDEX;
        }
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new SamplerStoreBackListener(this));
        samplerPresenter = new OnlineSamplerPlayer();
        samplerHelper = new RewardAdController(this);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // Three columns in landscape and two otherwise, the same rule onOrientationChanged applies
        // later.
        layoutManager = new GridLayoutManager(this, screenLandscape ? 3 : 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SamplerStoreAdapter(this, index, samplerPresenter);
        // The adapter becomes the player's listener, so player callbacks reach the grid items.
        samplerPresenter.listener = adapter;
        recyclerView.setAdapter(adapter);
        // The same 4dp value is used both as the inset between items and as the list's own
        // padding.
        int padding = AndroidUtils.dpToPx(this, 4.0f);
        recyclerView.addItemDecoration(new UniformInsetDecoration(padding));
        recyclerView.setPadding(padding, padding, padding, padding);
        AdController.getInstance().registerGroups(new String[]{"ADMOB_VIDEO_REWARD"});
        SamplerDataHandler dataHandler = new SamplerDataHandler();
        SamplerVersionHandler versionHandler = new SamplerVersionHandler();
        SamplerUpdateHelper updateHelper = new SamplerUpdateHelper();
        SamplerStoreHolder storeHolder = new SamplerStoreHolder(this);

        ConfigParams params = new ConfigParams();
        params.key = "loadSamplers";
        params.disabled = false;
        params.pending = false;
        params.sdcardSource = dataHandler;
        params.assetsSource = versionHandler;
        params.versionComparator = updateHelper;
        params.remoteLoader = storeHolder;
        ConfigCache cache = ConfigCache.getInstance();
        // Cancel a running load with the same key before starting a new one
        ConfigLoader previous = cache.entries.get(params.key);
        if (previous != null && !previous.cancelSignal.isCancelled()) {
            previous.cancelSignal.cancel();
            // Detaches the SamplerStoreHolder of the cancelled loader, which was built from the
            // activity that started it.
            previous.params.remoteLoader = null;
        }
        ConfigLoader loader = new ConfigLoader<>(params);
        Executor executor;
        Runnable task;
        // pending is set to false above, so only the StartupTask branch on AppConfig.getIoExecutor()
        // runs here.
        if (params.pending) {
            executor = AppConfig.getQuickExecutor();
            task = loader.new OnlyOnlineTask();
        } else {
            executor = AppConfig.getIoExecutor();
            task = loader.new StartupTask();
        }
        // The task starts before the entry is stored; put then replaces any earlier loader, so
        // finish finds this one.
        executor.execute(task);
        cache.entries.put(params.key, loader);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (samplerPresenter != null) {
            // Clears the loop flag before pausing; the cast throws ClassCastException if the
            // player is some other Player type.
            samplerPresenter.loop = false;
            Player player = samplerPresenter.player;
            if (player != null) {
                ((MusicPlayer) player).pause();
            }
        }
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        if (layoutManager != null) {
            // Null check, because orientation callbacks can arrive before initView has created the
            // layout manager.
            layoutManager.setSpanCount(isLandscape ? 3 : 2);
        }
    }

    @Override
    public void onDestroy() {
        if (samplerPresenter != null) {
            // The player is released before the base class is destroyed.
            samplerPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // This key must equal params.key from initView, or the running load is never cancelled.
        ConfigLoader loader = ConfigCache.getInstance().entries.get("loadSamplers");
        // Uses the same cancel-and-detach steps as initView, so a load still running stops
        // reporting to the store holder.
        if (loader != null && !loader.cancelSignal.isCancelled()) {
            loader.cancelSignal.cancel();
            loader.params.remoteLoader = null;
        }
        super.finish();
    }
}
