/*
 * Positions an anchored popup of the DJ music activity just below its anchor, offset to the right.
 * In landscape it adds the same system UI flags as the other popup bases.
 */
package app.audio.library;

import android.view.View;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.privacy.AndroidUtils;
import app.util.AppUtils;
import app.popup.AnchorPopup;

public abstract class AnchoredPopupBase extends AnchorPopup<BaseDJMusicActivity> {

    public AnchoredPopupBase(BaseDJMusicActivity activity, boolean followAnchor) {
        super(activity, followAnchor);
    }

    @Override
    public int[] getLocation(View anchor) {
        // The window position lines the popup's right edge up 12dp past the anchor's right edge.
        // Example at density 2: anchor x 300, width 48, popup width 200 gives 300 + 48 - 200 + 24
        // = 172, so the right edge lands at 372. The y value is the anchor's bottom edge.
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        location[0] = location[0] + anchor.getWidth() - window.getWidth() + AndroidUtils.dpToPx(activity, 12.0F);
        location[1] = location[1] + anchor.getHeight();
        return location;
    }

    @Override
    public void inflateContent() {
        super.inflateContent();
        if (activity.isLandscape()) {
            AppUtils.addSystemUiFlags(container, 4102);
        }
    }

}
