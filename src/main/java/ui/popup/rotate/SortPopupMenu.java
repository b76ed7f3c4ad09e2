package ui.popup.rotate;

import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.base.ColorUtil;
import ads.AppLog;
import app.util.AppUtils;
import app.audio.library.ActivityPopupBase;
import app.core.mix.library.MusicLibrary;
import app.audio.sort.SortComparator;
import app.popup.ListItem;
import app.style.Theme;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class SortPopupMenu extends ActivityPopupBase {
    public final int accentColor;

    @Override
    public void bindIcon(ImageView imageView, ListItem listItem, Theme theme) {
        super.bindIcon(imageView, listItem, theme);
        // Only visible icons are tinted. The three-state list uses the theme's default and
        // secondary colours around the accent colour.
        if (imageView.getVisibility() == 0) {
            ImageViewCompat.setImageTintList(imageView, ColorUtil.createThreeStateColorStateList(AppLog.getShadowColor(theme.isNightMode()), this.accentColor, AppLog.getHighlightColor(theme.isNightMode())));
        }
    }

    @Override
    public List<ListItem> loadItems() {
        SortComparator sortComparator = MusicLibrary.getInstance().sortComparator;
        int sortType = sortComparator.sortType();
        boolean z = sortComparator.ascending;
        ArrayList arrayList = new ArrayList();
        ListItem listItem = new ListItem();
        listItem.titleRes = R.string.sort_by;
        // A disabled header row. SongMenu-style width code and click handling treat it as a
        // non-action; clicking it falls through to the early return.
        listItem.disabled = true;
        arrayList.add(listItem);
        // Type codes: 0 title, 2 add date, 1 duration. The selected row shows a downward arrow
        // when ascending is true and an upward one otherwise.
        arrayList.add(createSortOption(R.string.sort_title, sortType == 0, z));
        arrayList.add(createSortOption(R.string.sort_add_date, sortType == 2, z));
        arrayList.add(createSortOption(R.string.sort_duration, sortType == 1, z));
        return arrayList;
    }

    @Override
    public void onItemSelected(ListItem listItem) {
        int i;
        window.dismiss();
        int i2 = listItem.titleRes;
        boolean z = true;
        // A newly picked type starts with ascending false for title and duration, and true for add
        // date.
        if (i2 == R.string.sort_title) {
            i = 0;
            z = false;
        } else if (i2 == R.string.sort_add_date) {
            i = 2;
        } else if (i2 == R.string.sort_duration) {
            z = false;
            i = 1;
        } else {
            return;
        }
        // Choosing the current sort type again flips its direction
        SortComparator sortComparator = MusicLibrary.getInstance().sortComparator;
        if (i == sortComparator.sortType()) {
            z = !sortComparator.ascending;
        }
        MusicLibrary library = MusicLibrary.getInstance();
        // The comparator is replaced, not mutated, before listeners are notified.
        library.sortComparator = SortComparator.create(i, z);
        library.notifySortChanged();
    }

    public SortPopupMenu(BaseDJMusicActivity baseDJMusicActivity) {
        super(baseDJMusicActivity, true);
        this.accentColor = AppUtils.getActivityThemeColor(this.activity);
    }

    public final ListItem createSortOption(int i, boolean z, boolean z2) {
        ListItem withSelected = ListItem.withSelected(i, z);
        if (z) {
            withSelected.iconRes = z2 ? R.drawable.vector_arrow_downward : R.drawable.vector_arrow_upward;
        }
        return withSelected;
    }
}
