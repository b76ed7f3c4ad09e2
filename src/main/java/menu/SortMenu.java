/*
 * Lists the sort orders for the main audio list, marks the one stored in MainPrefs, and writes the
 * chosen order back before telling AudioList to refresh. Sort type 6 with the reverse flag off or
 * on is shown as two items, A–Z and Z–A. A last item keeps the stored type and only flips the
 * reverse flag.
 */
package menu;

import com.prisario.ringtone.activity.base.BaseActivity;

import app.popup.ListItem;
import app.popup.PopupListBase;
import app.ringtone.player.AudioList;
import util.MainPrefs;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class SortMenu extends PopupListBase<BaseActivity> {
    public SortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    public List<ListItem> loadItems() {
        // Prefs are read on each load so the marks follow the latest choice; with nothing stored
        // MainPrefs returns type 5 and reverse true, which marks only the add-time item.
        int sortType = MainPrefs.getInstance().getSortType();
        boolean sortReverse = MainPrefs.getInstance().isSortReverse();
        ArrayList<ListItem> arrayList = new ArrayList<>();
        // Only the type 6 items check the reverse flag; for example, type 0 with reverse true
        // marks just the tracks item.
        arrayList.add(ListItem.withSelected(R.string.main_sort_a_z, sortType == 6 && !sortReverse));
        arrayList.add(ListItem.withSelected(R.string.main_sort_z_a, sortType == 6 && sortReverse));
        arrayList.add(ListItem.withSelected(R.string.main_sort_tracks, sortType == 0));
        arrayList.add(ListItem.withSelected(R.string.main_sort_albums, sortType == 1));
        arrayList.add(ListItem.withSelected(R.string.main_sort_artists, sortType == 2));
        arrayList.add(ListItem.withSelected(R.string.main_sort_duration, sortType == 3));
        arrayList.add(ListItem.withSelected(R.string.main_sort_type, sortType == 4));
        arrayList.add(ListItem.withSelected(R.string.main_sort_add_time, sortType == 5));
        // The reverse toggle is never shown as selected.
        arrayList.add(ListItem.withTitle(R.string.main_sort_reverse));
        return arrayList;
    }

    @Override
    public void onItemSelected(ListItem item) {
        window.dismiss();
        switch (item.titleRes) {
            case R.string.main_sort_a_z:
                // Every item sets reverse to false except add time, which sets it to true, the
                // same pairing as the MainPrefs defaults.
                applySort(6, false);
                return;
            case R.string.main_sort_z_a:
                applySort(6, true);
                return;
            case R.string.main_sort_tracks:
                applySort(0, false);
                return;
            case R.string.main_sort_albums:
                applySort(1, false);
                return;
            case R.string.main_sort_artists:
                applySort(2, false);
                return;
            case R.string.main_sort_duration:
                applySort(3, false);
                return;
            case R.string.main_sort_type:
                applySort(4, false);
                return;
            case R.string.main_sort_add_time:
                applySort(5, true);
                return;
            case R.string.main_sort_reverse:
                // Flips the stored flag; for example, from A–Z (type 6, not reversed) this gives
                // Z–A.
                applySort(-1, !MainPrefs.getInstance().isSortReverse());
                return;
            default:
        }
    }

    // A sort type of -1 only changes the reverse flag
    public final void applySort(int sortType, boolean sortReverse) {
        if (sortType != -1) {
            // The keys written here must match the ones MainPrefs reads in getSortType and
            // isSortReverse, or the menu marks and list order will not follow the choice.
            MainPrefs.getInstance().putInt("key_main_sort", sortType);
        }
        MainPrefs.getInstance().putBoolean2("key_main_sort_reverse", sortReverse);
        // Runs after both prefs are written, so the refresh reads the new type and flag together.
        AudioList.getInstance().refresh();
    }
}
