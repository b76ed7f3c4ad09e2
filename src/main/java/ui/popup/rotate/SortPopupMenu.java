/*
 * A popup for choosing the library's sort order. It shows a disabled "sort by" header, then title,
 * add-date and duration options; the current type is marked selected and carries a direction
 * arrow. Choosing an option installs a new SortComparator in MusicLibrary and calls
 * notifySortChanged, and choosing the current type again flips its direction. The same type codes
 * are used for reading and writing the comparator: 0 for title, 1 for duration, 2 for add date.
 */
package ui.popup.rotate;

import android.view.View;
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
        // Only visible icons are tinted. The three-state list combines the theme's shadow and
        // highlight colors, chosen by night mode, with the accent color read in the constructor.
        if (imageView.getVisibility() == View.VISIBLE) {
            ImageViewCompat.setImageTintList(imageView, ColorUtil.createThreeStateColorStateList(AppLog.getShadowColor(theme.isNightMode()), this.accentColor, AppLog.getHighlightColor(theme.isNightMode())));
        }
    }

    @Override
    public List<ListItem> loadItems() {
        SortComparator sortComparator = MusicLibrary.getInstance().sortComparator;
        int sortType = sortComparator.sortType();
        boolean ascending = sortComparator.ascending;
        ArrayList arrayList = new ArrayList();
        ListItem listItem = new ListItem();
        listItem.titleRes = R.string.sort_by;
        // The header is disabled, so it labels the options and is not a choice itself.
        listItem.disabled = true;
        arrayList.add(listItem);
        arrayList.add(createSortOption(R.string.sort_title, sortType == 0, ascending));
        arrayList.add(createSortOption(R.string.sort_add_date, sortType == 2, ascending));
        arrayList.add(createSortOption(R.string.sort_duration, sortType == 1, ascending));
        return arrayList;
    }

    @Override
    public void onItemSelected(ListItem listItem) {
        int sortType;
        window.dismiss();
        int titleRes = listItem.titleRes;
        // When the type changes, title and duration start with ascending false and add date starts
        // with ascending true.
        boolean ascending = true;
        if (titleRes == R.string.sort_title) {
            sortType = 0;
            ascending = false;
        } else if (titleRes == R.string.sort_add_date) {
            sortType = 2;
        } else if (titleRes == R.string.sort_duration) {
            ascending = false;
            sortType = 1;
        } else {
            // Any other entry, such as the header, only closes the menu and leaves the sort
            // unchanged.
            return;
        }
        // Choosing the current sort type again flips its direction
        SortComparator sortComparator = MusicLibrary.getInstance().sortComparator;
        if (sortType == sortComparator.sortType()) {
            // For example, if the list is sorted by duration with ascending true, tapping duration
            // gives ascending false.
            ascending = !sortComparator.ascending;
        }
        MusicLibrary library = MusicLibrary.getInstance();
        // The field is replaced before notifySortChanged is called, so anything that reads it
        // during notification sees the new order.
        library.sortComparator = SortComparator.create(sortType, ascending);
        library.notifySortChanged();
    }

    public SortPopupMenu(BaseDJMusicActivity baseDJMusicActivity) {
        super(baseDJMusicActivity, true);
        // Read once here and reused for every icon tint.
        this.accentColor = AppUtils.getActivityThemeColor(this.activity);
    }

    public final ListItem createSortOption(int titleRes, boolean selected, boolean ascending) {
        ListItem withSelected = ListItem.withSelected(titleRes, selected);
        if (selected) {
            // Ascending true shows the downward arrow and false the upward one; options that are
            // not selected get no icon here.
            withSelected.iconRes = ascending ? R.drawable.vector_arrow_downward : R.drawable.vector_arrow_upward;
        }
        return withSelected;
    }
}
