package appwall;

import com.prisario.mix.activity.MainActivity;

import lib.common.base.Listeners;
import lib.common.base.ToastUtils;

/**
 * Stateless listener shared through INSTANCE.
 */
public final class MainActivityListener implements Listeners.Listener<WallEvent> {
    public static final MainActivityListener INSTANCE = new MainActivityListener();

    @Override
    public final void onResult(WallEvent event) {
        // Assumes the event is a MainActivity; any other WallEvent throws ClassCastException.
        ToastUtils.setEnabled(((MainActivity) event).appWallEntry, true);
    }

}
