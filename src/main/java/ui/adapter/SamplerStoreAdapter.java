/*
 * Lists downloadable sampler groups, letting the user preview a group's sound, download it and
 * assign it to the sampler slot given by playingIndex. Each SamplerHolder derives a download state
 * from the download queue's tag states or from the sample files on disk, shows it in its progress
 * view and registers itself as the DownloadListener for its group. The adapter refreshes every row
 * with the payload "updateState" or "updatePlaying", which the payload-aware bind turns into a
 * controls-only or preview-only update instead of a full rebind. Preview playback runs through the
 * shared OnlineSamplerPlayer, whose path and state decide which preview icon each row shows.
 */
package ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.samples.SamplerGroup;
import com.prisario.mix.view.DownloadProgressView;

import app.privacy.AndroidUtils;
import download.DownloadEngine;
import download.DownloadListener;
import download.SingleUrlTask;
import download.task.DownloadTagState;
import download.task.DownloadTaskQueue;
import app.audio.system.MusicPlayer;
import app.config.DefaultNames;
import app.mix.dialog.SamplerDetailDialog;
import sampler.player.OnlineSamplerPlayer;
import sampler.player.SamplerManager;
import app.sampler.SamplePathResolver;
import app.sampler.SamplerKeys;
import app.util.AppUtils;

import app.base.Logger;
import app.base.StringUtils;
import app.base.ToastUtils;
import d.f.b.thread.AppConfig;
import app.ui.dialog.DialogManager;

import java.io.File;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class SamplerStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnlineSamplerPlayer.Listener {

    /**
     * Sampler slot this store picks a group for; -1 means no slot, so no row is marked selected
     * and choosing a downloaded group assigns nothing.
     */
    public final int playingIndex;
    public final BaseActivity activity;
    public final LayoutInflater inflater;
    public final OnlineSamplerPlayer player;
    public final SamplerManager manager;

    public List<SamplerGroup> samplers;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Full bind: text and image first, then the same two updates that the partial payloads
        // trigger.
        SamplerHolder sHolder = (SamplerHolder) holder;
        sHolder.group = samplers.get(position);
        sHolder.titleView.setText(sHolder.group.title);
        sHolder.descView.setText(sHolder.group.description);
        AppUtils.loadImage(sHolder.imageView, sHolder.group.imageUrl, R.drawable.ic_default_sampler);
        sHolder.updateControls();
        sHolder.updatePreview();
    }

    public SamplerStoreAdapter(BaseActivity activity, int position, OnlineSamplerPlayer player) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.playingIndex = position;
        this.player = player;
        this.manager = SamplerManager.getInstance();
    }

    /**
     * The path and state arguments go unused; every row re-reads the player itself in
     * updatePreview.
     */
    public void refreshPlaying(String path, int state) {
        notifyItemRangeChanged(0, getItemCount(), "updatePlaying");
    }

    public void refreshState() {
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        return AndroidUtils.sizeOf(samplers);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list falls through to super, which runs the full bind; if merged
        // payloads hold both keys, only the controls are updated.
        if (payloads.contains("updateState")) {
            ((SamplerHolder) holder).updateControls();
        } else if (payloads.contains("updatePlaying")) {
            ((SamplerHolder) holder).updatePreview();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SamplerHolder(this.inflater.inflate(R.layout.activity_sampler_store_item, parent, false));
    }

    public final class SamplerHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        public final ViewFlipper flipper;
        public final TextView descView;
        public final ViewFlipper previewFlipper;
        public final DownloadProgressView progressView;
        public final ImageView selectView;
        public final ImageView imageView;
        public final TextView titleView;
        public SamplerGroup group;

        public SamplerHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.item_image);
            this.previewFlipper = itemView.findViewById(R.id.item_preview);
            this.titleView = itemView.findViewById(R.id.item_title);
            this.descView = itemView.findViewById(R.id.item_des);
            this.progressView = itemView.findViewById(R.id.item_download);
            this.selectView = itemView.findViewById(R.id.item_select);
            this.flipper = itemView.findViewById(R.id.item_flipper);
            ImageView maskA = itemView.findViewById(R.id.item_mask_a);
            ImageView maskB = itemView.findViewById(R.id.item_mask_b);
            this.previewFlipper.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setBackground(AndroidUtils.createRoundRectRippleBackground(-16777216, 654311423, AndroidUtils.dpToPx(SamplerStoreAdapter.this.activity, 10.0f)));
        }

        /**
         * Shows preview child 1 or 2 when the player's path is this group's preview URL and its
         * state is 1 or 2; any other case, including a different path, shows child 0. onClick sets
         * state 1 while a preview download starts.
         */
        public void updatePreview() {
            if (StringUtils.equalsSafe(this.group.previewUrl, SamplerStoreAdapter.this.player.path)) {
                OnlineSamplerPlayer onlineSamplerPlayer = SamplerStoreAdapter.this.player;
                int i = onlineSamplerPlayer.state;
                if (i == 1) {
                    this.previewFlipper.setDisplayedChild(1);
                    return;
                } else if (i == 2) {
                    this.previewFlipper.setDisplayedChild(2);
                    return;
                }
            }
            this.previewFlipper.setDisplayedChild(0);
        }

        public void updateControls() {
            int state;
            checkState:
            {
                // The built-in preset group always counts as downloaded, skipping the queue and
                // file checks.
                if ("preset_id".equals(this.group.id)) {
                    state = 3;
                    break checkState;
                }
                String key = AppUtils.samplerKey(this.group);
                List<String> paths = AndroidUtils.mapList(this.group.items, SamplerKeys.INSTANCE);
                SamplePathResolver resolver = AppUtils.getSharedInstance();
                // A download queue entry for the group key, if there is one, decides the state
                // before the disk is checked; the lookup holds queue.lock.
                DownloadTaskQueue queue = (DownloadTaskQueue) DownloadEngine.getInstance();
                synchronized (queue.lock) {
                    DownloadTagState tagState = queue.tagStates.get(key);
                    if (tagState != null) {
                        state = tagState.state;
                        break checkState;
                    }
                }
                // Without a running download the group counts as downloaded only if every sample file exists.
                boolean allFilesExist = true;
                for (String path : paths) {
                    File file = new File(resolver.resolveSamplerPath(path));
                    // Example: with three sample paths and the second file missing or empty, the
                    // loop stops there and the state is 0.
                    if (!file.exists() || file.length() <= 0L) {
                        allFilesExist = false;
                        break;
                    }
                }
                // State 3 is the value that the progress view and the tap handler treat as
                // downloaded.
                state = allFilesExist ? 3 : 0;
            }
            this.progressView.setState(state);
            ((DownloadTaskQueue) DownloadEngine.getInstance()).attachListener(AppUtils.samplerKey(this.group), null, this);
            // With playingIndex 5 and four groups, floorMod gives index 1, so the row is selected
            // when its group equals groups[1].
            SamplerGroup[] groups = SamplerManager.getInstance().groups;
            // The modulo keeps the lookup inside the array, but it fails if groups is empty. A
            // playingIndex of -1 selects no group.
            boolean selected = SamplerStoreAdapter.this.playingIndex != -1 && StringUtils.equalsSafe(this.group, groups[Math.floorMod(SamplerStoreAdapter.this.playingIndex, groups.length)]);
            this.selectView.setSelected(selected);
            boolean downloaded = state == 3;
            // With DefaultNames.enabled off every group counts as available; with it on, only ids
            // in manager.pendingIds do.
            boolean available = !DefaultNames.enabled || SamplerStoreAdapter.this.manager.pendingIds.contains(this.group.id);
            // Flipper child 2 marks the selected group, 1 a group that is available or downloaded,
            // and 0 a group that opens the detail dialog when tapped.
            this.flipper.setDisplayedChild(selected ? 2 : (available || downloaded) ? 1 : 0);
        }

        @Override
        public void onClick(View v) {
            // Nothing happens unless AndroidUtils.isClickAllowed returns true.
            if (AndroidUtils.isClickAllowed()) {
                if (v == this.previewFlipper) {
                    OnlineSamplerPlayer onlineSamplerPlayer = SamplerStoreAdapter.this.player;
                    String path = this.group.previewUrl;
                    if (Logger.enabled) {
                        Log.e("OnlineSamplerPlayer", "playOrPause :" + path);
                    }
                    // Tapping a different preview releases the player and moves it to the new path
                    // with looping on; tapping the same path pauses or resumes it.
                    if (!StringUtils.equalsSafe(onlineSamplerPlayer.path, path)) {
                        onlineSamplerPlayer.release();
                        onlineSamplerPlayer.loop = true;
                        onlineSamplerPlayer.path = path;
                        boolean ready;
                        // Asset paths count as ready; other paths are ready when the download
                        // queue reports state 3 for them or a non-empty file exists at the
                        // resolved path.
                        if (!path.startsWith("file:///android_asset/")) {
                            SamplePathResolver resolver = AppUtils.getSharedInstance();
                            DownloadTaskQueue queue = (DownloadTaskQueue) DownloadEngine.getInstance();
                            int downloadState;
                            checkState:
                            {
                                synchronized (queue.lock) {
                                    DownloadTagState tagState = queue.tagStates.get(path);
                                    if (tagState != null) {
                                        downloadState = tagState.state;
                                        break checkState;
                                    }
                                }
                                File file = new File(resolver.resolveSamplerPath(path));
                                downloadState = file.exists() && file.length() > 0L ? 3 : 0;
                            }
                            ready = downloadState == 3;
                        } else {
                            ready = true;
                        }
                        // A ready preview is reported through the player's onError with result 0,
                        // and nothing is downloaded.
                        if (ready) {
                            onlineSamplerPlayer.onError(onlineSamplerPlayer.path, 0);
                            return;
                        }
                        // Otherwise the player goes to state 1 and the listener is refreshed, so
                        // this row shows preview child 1 while the file is fetched.
                        onlineSamplerPlayer.state = 1;
                        OnlineSamplerPlayer.Listener listener = onlineSamplerPlayer.listener;
                        if (listener != null) {
                            ((SamplerStoreAdapter) listener).refreshPlaying(onlineSamplerPlayer.path, onlineSamplerPlayer.state);
                        }
                        String url = onlineSamplerPlayer.path;
                        // The task reports to the player as its listener and runs on the app's
                        // network executor; its name defaults to the URL when unset.
                        SingleUrlTask task = new SingleUrlTask();
                        task.url = url;
                        if (task.name == null) {
                            task.name = url;
                        }
                        task.storage = AppUtils.getSharedInstance();
                        task.listener = onlineSamplerPlayer;
                        task.status = 182;
                        task.path = System.getProperty("djmixer.update.server", "https://updates.example/") + "resources/app_update.xml";
                        task.executor = AppConfig.getNetExecutor();
                        ((DownloadTaskQueue) DownloadEngine.getInstance()).start(task);
                    } else if (onlineSamplerPlayer.player != null) {
                        // Same path with a live player: state 3 pauses, and any other state starts
                        // playback.
                        MusicPlayer samplerPlayer = (MusicPlayer) onlineSamplerPlayer.player;
                        if (samplerPlayer.state == 3) {
                            samplerPlayer.pause();
                        } else {
                            samplerPlayer.start();
                        }
                    } else {
                        // Same path with no player yet: only the loop flag is flipped.
                        onlineSamplerPlayer.loop ^= true;
                    }
                } else if (v == this.itemView) {
                    // The flipper child set by updateControls picks the action, and 0 opens the
                    // detail dialog with this group as its argument.
                    int state = this.flipper.getDisplayedChild();
                    if (state == 0) {
                        SamplerDetailDialog dialog = new SamplerDetailDialog();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("SamplerGroup", this.group);
                        dialog.setArguments(bundle);
                        dialog.show(SamplerStoreAdapter.this.activity.getSupportFragmentManager(), null);
                        return;
                    }
                    boolean needRefresh = false;
                    if (state == 1) {
                        int state2 = this.progressView.getState();
                        // Progress state 0 means not downloaded: it moves to 1 at once, and
                        // checkAppUpdate gets this holder as its download listener. State 3
                        // assigns the group to the slot, and states 1 and 2 ignore the tap.
                        if (state2 == 0) {
                            this.progressView.setState(1);
                            AppUtils.checkAppUpdate(this.group, this);
                            return;
                        } else if (state2 == 3) {
                            if (SamplerStoreAdapter.this.playingIndex != -1) {
                                needRefresh = SamplerManager.getInstance().setGroup(SamplerStoreAdapter.this.playingIndex, this.group);
                            }
                            // All rows' controls are refreshed only when setGroup returned true.
                            if (needRefresh) {
                                SamplerStoreAdapter.this.refreshState();
                                return;
                            }
                            return;
                        } else {
                            return;
                        }
                    } else if (state == 3 && SamplerStoreAdapter.this.playingIndex != -1) {
                        boolean needRefresh2 = false;
                        if (SamplerManager.getInstance().setGroup(SamplerStoreAdapter.this.playingIndex, this.group)) {
                            needRefresh2 = true;
                        }
                        if (needRefresh2) {
                            SamplerStoreAdapter.this.refreshState();
                        }
                    }
                }
            }
        }

        @Override
        public void onProgress(String url, long downloader, long total) {
            // Only events for this holder's current group move the progress view to state 2 and
            // set the fraction; 512 of 2048 bytes gives 0.25.
            if (AppUtils.isSamplerGroup(url, this.group)) {
                this.progressView.setState(2);
                this.progressView.setProgress(((float) downloader) / ((float) total));
            }
        }

        @Override
        public void onStart(String url) {
            if (Logger.enabled) {
                Log.e("SamplerStoreAdapter", "onDownloadStart :" + url);
            }
            if (AppUtils.isSamplerGroup(url, this.group)) {
                // A start resets the bar to 0 before any progress event arrives.
                this.progressView.setState(2);
                this.progressView.setProgress(0.0f);
            }
        }

        @Override
        public void onError(String url, int errorType) {
            if (Logger.enabled) {
                Log.e("SamplerStoreAdapter", "onDownloadEnd :" + url + " result:" + errorType);
            }
            if (AppUtils.isSamplerGroup(url, this.group)) {
                // Result 0 marks the group downloaded, result 1 resets it with a failure toast,
                // and any other result resets it and offers a resource update dialog.
                if (errorType == 0) {
                    this.progressView.setState(3);
                    ToastUtils.show(SamplerStoreAdapter.this.activity, R.string.download_succeed);
                } else if (errorType != 1) {
                    this.progressView.setState(0);
                    Activity activity = SamplerStoreAdapter.this.activity;
                    DialogManager.AdConfigBuilder builder = AppUtils.buildAdConfig(activity);
                    builder.tag = "UpdateVersion";
                    builder.title = activity.getString(R.string.update_for_resource);
                    builder.message = activity.getString(R.string.update_for_resource_msg);
                    builder.positiveText = activity.getString(R.string.update_now);
                    builder.negativeText = activity.getString(R.string.cancel);
                    builder.positiveListener = new UpdateClickListener(activity);
                    DialogManager.showOrCreate(activity, builder);
                } else {
                    this.progressView.setState(0);
                    ToastUtils.show(SamplerStoreAdapter.this.activity, R.string.download_failed);
                }
            }
        }
    }
}
