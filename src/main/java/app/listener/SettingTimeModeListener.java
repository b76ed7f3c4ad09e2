/*
 * Applies a time display mode picked from the settings list: saves the position, resets the
 * formatter's mode, notifies listeners and refreshes the setting's summary text.
 */
package app.listener;

import android.view.View;
import android.widget.AdapterView;

import com.prisario.mix.activity.SettingActivity;

import app.core.mix.event.TimeModeChangedEvent;
import app.core.mix.library.MusicLibrary;
import app.misc.RecordPreferences;
import app.core.mix.util.TimeFormatter;
import app.ui.dialog.BaseDialog;

public final class SettingTimeModeListener implements AdapterView.OnItemClickListener {
    public final SettingActivity activity;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SettingActivity activity = this.activity;
        BaseDialog.dismissAll();
        // The list position itself is stored, so the list order defines the stored values.
        RecordPreferences.getInstance().putInt("time_mode", position);
        // Set to -1 after saving so the formatter no longer holds the old mode.
        TimeFormatter.timeMode = -1;
        MusicLibrary.getInstance().post(new TimeModeChangedEvent());
        activity.timeModeItem.setTips(activity.getTimeModeText(position));
    }

    public SettingTimeModeListener(SettingActivity activity) {
        this.activity = activity;
    }
}
