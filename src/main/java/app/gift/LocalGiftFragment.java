/*
 * Gift grid fed from the local gift table. loadGifts reads the newest-version rows on the IO
 * executor and marks each with its position, install state and cache flags. Then, on the UI
 * thread, it splits the uninstalled entries into two GiftGridAdapters by position and switches the
 * view between grid, loading and empty states. The first load that finds nothing starts a network
 * fetch. The fragment registers in initViews, unregisters in onDestroyView, and repeats loadGifts
 * on each load end or data change.
 */
package app.gift;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.prisario.appwall.GiftEntity;

import app.base.FileUtils;
import app.base.ResUtils;
import d.f.b.thread.AppConfig;
import ads.AppLog;
import app.privacy.AndroidUtils;
import appwall.AppWallManager;
import app.wall.db.GiftDatabase;
import app.wall.data.GiftDataSource;
import app.gift.load.GameGiftUpdateThread;
import app.gift.load.GiftLoader;
import app.gift.load.LoadNotifier;
import app.lib.wall.resource.ResourceUrls;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class LocalGiftFragment extends BaseGiftFragment implements GiftDataSource.LoadStateListener, GiftDataSource.DataChangeListener {
    public GiftGridAdapter firstAdapter;
    public View firstContainer;
    public GridView firstGrid;
    public View gridContainer;
    public View loadingView;
    public View secondContainer;
    public GridView secondGrid;
    public GiftGridAdapter secondAdapter;
    public View emptyView;
    /**
     * Cleared by the first loadGifts that completes on a live view, so the network fallback is
     * tried at most once per fragment instance.
     */
    public boolean firstLoad = true;

    @Override // app.wall.data.GiftDataSource.LoadStateListener
    public void onLoadStart() {
        if (this.viewDestroyed) {
            return;
        }
        // Entries already on screen stay visible during a reload (state 1); only a fragment with
        // both grids empty shows the spinner (state 2).
        showState(!this.firstAdapter.isEmpty() || !this.secondAdapter.isEmpty() ? 1 : 2);
    }

    @Override // app.wall.data.GiftDataSource.LoadStateListener
    public void onLoadEnd() {
        if (this.viewDestroyed) {
            return;
        }
        // The lists are re-read from the database rather than taken from the loader.
        loadGifts();
    }

    @Override // app.gift.BaseGiftFragment, androidx.fragment.app.Fragment
    public void onDestroyView() {
        // Both listener lists are cleared of this fragment, so the data source holds no reference
        // to it once the view is gone.
        AppWallManager.getInstance().giftManager.notifier.loadStateListeners.remove(this);
        AppWallManager.getInstance().giftManager.notifier.dataChangeListeners.remove(this);
        super.onDestroyView();
    }

    @Override // app.gift.BaseGiftFragment
    public void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        this.gridContainer = root.findViewById(R.id.gift_grid_content);
        this.firstContainer = root.findViewById(R.id.gift_grid_content_first);
        this.secondContainer = root.findViewById(R.id.gift_grid_content_second);
        this.loadingView = root.findViewById(R.id.gift_loading);
        this.emptyView = root.findViewById(R.id.gift_empty_view);
        // Tablets get four columns and phones three, the same for both grids.
        int columns = ResUtils.isTablet(this.activity) ? 4 : 3;
        this.firstGrid = this.gridContainer.findViewById(R.id.gift_grid_view_first);
        this.firstGrid.setNumColumns(columns);
        this.firstAdapter = new GiftGridAdapter(this.activity);
        this.firstGrid.setAdapter(this.firstAdapter);
        this.secondGrid = this.gridContainer.findViewById(R.id.gift_grid_view_second);
        this.secondGrid.setNumColumns(columns);
        this.secondAdapter = new GiftGridAdapter(this.activity);
        this.secondGrid.setAdapter(this.secondAdapter);
        // While the loader is busy, the spinner shows and the grids fill on onLoadEnd; otherwise
        // the table is read right away.
        if (AppWallManager.getInstance().giftManager.loader.appWallLoading) {
            showState(2);
        } else {
            loadGifts();
        }
        LoadNotifier listeners = AppWallManager.getInstance().giftManager.notifier;
        // The contains check prevents duplicate registration when the view is recreated on the
        // same fragment.
        if (!listeners.loadStateListeners.contains(this)) {
            listeners.loadStateListeners.add(this);
        }
        AppWallManager.getInstance().addListener(this);
    }

    @Override // app.gift.BaseGiftFragment
    public int getLayoutResId() {
        return R.layout.fragment_gift_app;
    }

    @Override // app.wall.data.GiftDataSource.DataChangeListener
    public void onDataChanged() {
        loadGifts();
    }

    public final void loadGifts() {
        AppConfig.getIoExecutor().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                GiftDatabase database = GiftDatabase.getInstance();
                FragmentActivity activity = LocalGiftFragment.this.activity;
                final List<GiftEntity> result = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Only rows sharing the highest version are read, ordered by _index, so any
                    // older batch still in the table is ignored.
                    cursor = database.dbHelper.acquire()
                            .rawQuery("select * from gift where version = (select max(version) from gift) order by _index asc",
                            null);
                    if (cursor != null) {
                        int index = 0;
                        while (cursor.moveToNext()) {
                            GiftEntity gift = database.readGift(cursor);
                            // index is the row's position in this result, not a stored value; the
                            // split below and GiftGridAdapter's badge rule both rely on it.
                            gift.index = index;
                            gift.installed = AppLog.isPackageInstalled(activity, gift.packageName);
                            gift.iconCached = FileUtils.exists(ResourceUrls.getCachePath(gift.icon));
                            String posterPath = gift.poster;
                            // A null poster path counts as not cached.
                            gift.posterCached = posterPath != null && FileUtils.exists(ResourceUrls.getCachePath(posterPath));
                            index++;
                            result.add(gift);
                        }
                    }
                } catch (Exception e) {
                    AppLog.logError("GameDBManager", e);
                } finally {
                    // The cursor is closed and the helper released even when the query throws, and
                    // the UI step still runs with whatever rows were read.
                    AndroidUtils.closeQuietly(cursor);
                    database.dbHelper.release();
                }
                LocalGiftFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        int state;
                        // The result is dropped if the view was destroyed while the query ran.
                        if (!LocalGiftFragment.this.viewDestroyed) {
                            if (LocalGiftFragment.this.firstLoad) {
                                LocalGiftFragment.this.firstLoad = false;
                                // An empty first result starts a network load, but only if the
                                // data source is initialized and no load is running; beginLoad(1)
                                // is called before the update thread starts.
                                if (result.isEmpty()) {
                                    GiftDataSource dataSource = AppWallManager.getInstance().giftManager;
                                    if (dataSource.initialized) {
                                        GiftLoader loadHelper = dataSource.loader;
                                        if (AppLog.debug) {
                                            Log.v("GiftLoadHelper", "loadFromNet:");
                                        }
                                        if (!loadHelper.appWallLoading) {
                                            loadHelper.beginLoad(1);
                                            new GameGiftUpdateThread(loadHelper).start();
                                        }
                                    }
                                }
                            }
                            ArrayList firstGifts = new ArrayList();
                            ArrayList secondGifts = new ArrayList();
                            // Installed gifts are left out; indexes 0–5 go to the first grid and 6
                            // onward to the second. For example, with ten rows where index 3 is
                            // installed, the first grid gets 0, 1, 2, 4 and 5, and the second gets
                            // 6–9.
                            for (GiftEntity e : result) {
                                if (!e.installed) {
                                    if (e.index < 6) {
                                        firstGifts.add(e);
                                    } else {
                                        secondGifts.add(e);
                                    }
                                }
                            }
                            LocalGiftFragment.this.firstAdapter.gifts = firstGifts;
                            LocalGiftFragment.this.firstAdapter.notifyDataSetChanged();
                            LocalGiftFragment.this.secondAdapter.gifts = secondGifts;
                            LocalGiftFragment.this.secondAdapter.notifyDataSetChanged();
                            LocalGiftFragment localGiftFragment = LocalGiftFragment.this;
                            // The empty state (3) is used only when both grids are empty;
                            // otherwise the grid state (1).
                            if (firstGifts.isEmpty() && secondGifts.isEmpty()) {
                                state = 3;
                            } else {
                                state = 1;
                            }
                            localGiftFragment.showState(state);
                        }
                    }
                });
            }
        });
    }

    public final void showState(int state) {
        // States: 1 shows the grid, 2 the loading view and 3 the empty view. 0 and 8 are
        // View.VISIBLE and View.GONE.
        this.gridContainer.setVisibility(state == 1 ? 0 : 8);
        this.loadingView.setVisibility(state == 2 ? 0 : 8);
        this.emptyView.setVisibility(state == 3 ? 0 : 8);
        // Each sub-grid's container shows only in state 1 and only when its adapter has items, so
        // an empty half takes no space.
        this.firstContainer.setVisibility((state != 1 || this.firstAdapter.isEmpty()) ? 8 : 0);
        this.secondContainer.setVisibility((state == 1 && !this.secondAdapter.isEmpty()) ? 0 : 8);
        // Clearing first stops the spinner animation whenever the loading view is hidden; it
        // restarts only while the view is visible.
        this.loadingView.clearAnimation();
        if (this.loadingView.getVisibility() == View.VISIBLE) {
            this.loadingView.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.loading));
        }
    }
}
