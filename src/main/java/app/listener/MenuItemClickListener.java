/*
 * Handles the save action of the item-select toolbar: an empty selection just closes the screen,
 * otherwise the chosen items go to a single background save.
 */
package app.listener;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.activity.ActivityAudioItemSelect;

import d.f.b.thread.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import music.mixer.audio.effect.dj.mixer.R;

public final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    public final ActivityAudioItemSelect activity;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        boolean result;
        ActivityAudioItemSelect activityAudioItemSelect = this.activity;
        if (menuItem.getItemId() == R.id.menu_save) {
            // Snapshot, so the background task is unaffected by later changes to the adapter's
            // checked items.
            List selectedItemsCopy = new ArrayList<>(activityAudioItemSelect.adapter.checkedItems);
            if (selectedItemsCopy.isEmpty()) {
                activityAudioItemSelect.finish();
            } else if (!activityAudioItemSelect.initialized) {
                activityAudioItemSelect.initialized = true;
                Executor ioExecutor = AppConfig.getIoExecutor();
                ioExecutor.execute(new SaveSelectionTask(activityAudioItemSelect, selectedItemsCopy));
            }
        }
        // Every menu item is reported as handled, including ones other than save.
        result = true;
        return result;
    }

    public MenuItemClickListener(ActivityAudioItemSelect activity) {
        this.activity = activity;
    }
}
