/*
 * Gift grid fed from the data source's in-memory list rather than the database. initViews,
 * onLoadEnd and onDataChanged each take that list, using an empty one if the source is not
 * initialized. Each keeps only uninstalled entries at or past the start index for wall and passes
 * them to showGifts. showGifts splits them into two GiftListAdapters and picks the grid or empty
 * state. The fragment registers in initViews and removes itself from both notifier lists in
 * onDestroyView.
 */
package app.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.prisario.appwall.GiftEntity;

import app.base.ResUtils;
import app.base.ToastUtils;
import ads.AppLog;
import appwall.AppWallManager;
import app.wall.data.GiftDataSource;
import app.gift.load.LoadNotifier;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class NetGiftFragment extends BaseGiftFragment implements GiftDataSource.LoadStateListener, GiftDataSource.DataChangeListener {
    public View emptyView;
    public View firstContainer;
    public GridView firstGrid;
    public GiftListAdapter firstAdapter;
    public View gridContainer;
    public View loadingView;
    public View secondContainer;
    public GridView secondGrid;
    public GiftListAdapter secondAdapter;

    @Override // app.wall.data.GiftDataSource.LoadStateListener
    public void onLoadStart() {
        if (this.viewDestroyed) {
            return;
        }
        // Shown entries stay up during a reload; the spinner appears only when both grids are
        // empty.
        showState(!this.firstAdapter.isEmpty() || !this.secondAdapter.isEmpty() ? 1 : 2);
    }

    @Override // app.wall.data.GiftDataSource.LoadStateListener
    public void onLoadEnd() {
        if (this.viewDestroyed) {
            return;
        }
        GiftDataSource dataSource = AppWallManager.getInstance().giftManager;
        // An uninitialized source yields an empty list, which leads to the empty state and the
        // failure toast below.
        List gifts = dataSource.initialized ? dataSource.gifts.gifts : new ArrayList<>(0);
        int start = AppLog.getStartIndex("wall");
        ArrayList arrayList = new ArrayList();
        for (GiftEntity e : (List<GiftEntity>) gifts) {
            if (e.index >= start && !e.installed) {
                arrayList.add(e);
            }
        }
        showGifts(arrayList);
        // The toast fires on every load end that leaves nothing to show, including when the source
        // is not initialized.
        if (arrayList.isEmpty()) {
            ToastUtils.show(this.activity, R.string.gift_load_failed);
        }
    }

    @Override // app.wall.data.GiftDataSource.DataChangeListener
    public void onDataChanged() {
        GiftDataSource dataSource = AppWallManager.getInstance().giftManager;
        // Same filter as onLoadEnd, with no toast when the result is empty.
        List gifts = dataSource.initialized ? dataSource.gifts.gifts : new ArrayList<>(0);
        int start = AppLog.getStartIndex("wall");
        ArrayList arrayList = new ArrayList();
        for (GiftEntity e : (List<GiftEntity>) gifts) {
            if (e.index >= start && !e.installed) {
                arrayList.add(e);
            }
        }
        showGifts(arrayList);
    }

    @Override // app.gift.BaseGiftFragment, androidx.fragment.app.Fragment
    public void onDestroyView() {
        AppWallManager.getInstance().giftManager.notifier.loadStateListeners.remove(this);
        // Leaves both notifier lists before the base class marks the view destroyed.
        AppWallManager.getInstance().giftManager.notifier.dataChangeListeners.remove(this);
        super.onDestroyView();
    }

    @Override // app.gift.BaseGiftFragment
    public void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        this.gridContainer = root.findViewById(R.id.gift_grid_content);
        this.loadingView = root.findViewById(R.id.gift_loading);
        this.emptyView = root.findViewById(R.id.gift_empty_view);
        this.firstContainer = root.findViewById(R.id.gift_grid_content_first);
        this.secondContainer = root.findViewById(R.id.gift_grid_content_second);
        int columns = ResUtils.isTablet(this.activity) ? 4 : 3;
        this.firstGrid = this.gridContainer.findViewById(R.id.gift_grid_view_first);
        this.firstGrid.setNumColumns(columns);
        this.firstAdapter = new GiftListAdapter(this.activity);
        this.firstGrid.setAdapter(this.firstAdapter);
        this.secondGrid = this.gridContainer.findViewById(R.id.gift_grid_view_second);
        this.secondGrid.setNumColumns(columns);
        this.secondAdapter = new GiftListAdapter(this.activity);
        this.secondGrid.setAdapter(this.secondAdapter);
        GiftDataSource dataSource = AppWallManager.getInstance().giftManager;
        List gifts = dataSource.initialized ? dataSource.gifts.gifts : new ArrayList<>(0);
        int start = AppLog.getStartIndex("wall");
        ArrayList arrayList = new ArrayList();
        for (GiftEntity e : (List<GiftEntity>) gifts) {
            if (e.index >= start && !e.installed) {
                arrayList.add(e);
            }
        }
        // The spinner shows only while the loader is busy and nothing is available yet. Otherwise
        // whatever is available is shown at once, which may be the empty state.
        if (!dataSource.loader.appWallLoading || !arrayList.isEmpty()) {
            showGifts(arrayList);
        } else {
            showState(2);
        }
        LoadNotifier listeners = AppWallManager.getInstance().giftManager.notifier;
        if (!listeners.loadStateListeners.contains(this)) {
            listeners.loadStateListeners.add(this);
        }
        AppWallManager.getInstance().addListener(this);
    }

    public final void showGifts(List<GiftEntity> gifts) {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        int start = AppLog.getStartIndex("wall");
        for (GiftEntity e : gifts) {
            // Entries from start to start+5 fill the first grid and start+6 onward fill the
            // second; anything below start is dropped. For example, with start 2, indexes 2–7 go
            // to the first grid and 8 onward to the second.
            if (e.index < start + 6) {
                if (e.index >= start) {
                    arrayList.add(e);
                }
            } else {
                arrayList2.add(e);
            }
        }
        this.firstAdapter.gifts = arrayList;
        this.firstAdapter.notifyDataSetChanged();
        this.secondAdapter.gifts = arrayList2;
        this.secondAdapter.notifyDataSetChanged();
        int state = 1;
        // The empty state is used only when the input list is empty; otherwise state 1, with each
        // half shown if it has entries.
        if (gifts.isEmpty()) {
            state = 3;
        }
        showState(state);
    }

    @Override // app.gift.BaseGiftFragment
    public int getLayoutResId() {
        return R.layout.fragment_gift_app;
    }

    public final void showState(int state) {
        // States: 1 grid, 2 loading, 3 empty; 0 and 8 are View.VISIBLE and View.GONE.
        this.gridContainer.setVisibility(state == 1 ? 0 : 8);
        this.loadingView.setVisibility(state == 2 ? 0 : 8);
        this.emptyView.setVisibility(state == 3 ? 0 : 8);
        // A sub-grid's container shows only in state 1 and only with a non-empty adapter.
        this.firstContainer.setVisibility((state != 1 || this.firstAdapter.isEmpty()) ? 8 : 0);
        this.secondContainer.setVisibility((state == 1 && !this.secondAdapter.isEmpty()) ? 0 : 8);
        // The animation is cleared each time and restarted only while the loading view is visible.
        this.loadingView.clearAnimation();
        if (this.loadingView.getVisibility() == View.VISIBLE) {
            this.loadingView.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.loading));
        }
    }
}
