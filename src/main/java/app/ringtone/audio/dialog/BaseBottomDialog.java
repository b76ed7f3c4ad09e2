/*
 * Dialog base that sits at the bottom edge on a bottom-sheet drawable, pads for the navigation bar
 * with translucent navigation, and reports itself as not cancelable, including by outside touches.
 */
package app.ringtone.audio.dialog;

import android.graphics.drawable.Drawable;

import music.mixer.audio.effect.dj.mixer.R;

import androidx.appcompat.content.res.AppCompatResources;

public class BaseBottomDialog extends BaseDialogFragment {

    @Override
    public final boolean isNavigationPadded() {
        return true;
    }

    @Override
    public Drawable createBackground() {
        return AppCompatResources.getDrawable(activity, R.drawable.bottom_dialog_bg);
    }

    @Override
    public boolean isBottomAligned() {
        return true;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public boolean hasTranslucentNavigation() {
        return true;
    }
}
