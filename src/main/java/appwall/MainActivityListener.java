package appwall;

import com.prisario.mix.activity.MainActivity;

import app.base.CallbackList;
import app.base.ToastUtils;

/**
 * Stateless listener shared through INSTANCE.
 */
public final class MainActivityListener implements CallbackList.Callback<SettingsChangeListener> {
    public static final MainActivityListener INSTANCE = new MainActivityListener();

    @Override
    public final void accept(SettingsChangeListener event) {
        // Assumes the event is a MainActivity; any other SettingsChangeListener throws ClassCastException.
        ToastUtils.setEnabled(((MainActivity) event).giftWall, true);
    }

}
