/*
 * List popup base for the DJ music activity: after the parent inflates its content, it adds fixed
 * system UI flags to the container, in landscape only.
 */
package app.audio.library;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.util.AppUtils;
import app.popup.PopupListBase;

public abstract class ActivityPopupBase extends PopupListBase<BaseDJMusicActivity> {

    public ActivityPopupBase(BaseDJMusicActivity activity, boolean followRotation) {
        super(activity, followRotation);
    }

    @Override
    public void inflateContent() {
        super.inflateContent();
        if (activity.isLandscape()) {
            AppUtils.addSystemUiFlags(container, 4102);
        }
    }
}
