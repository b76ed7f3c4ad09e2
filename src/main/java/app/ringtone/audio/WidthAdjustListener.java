/*
 * Caps the preview title's width once, after the first layout, so it leaves 35 dp of the title row
 * free.
 */
package app.ringtone.audio;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.prisario.ringtone.activity.AudioPreviewActivity;

import app.privacy.AndroidUtils;

public class WidthAdjustListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AudioPreviewActivity activity;

    public WidthAdjustListener(AudioPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters itself first, so the width change below, which triggers another layout, does
        // not run it again.
        activity.titleText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int iconWidth = activity.titleLayout.getWidth() - AndroidUtils.dpToPx(activity, 35.0f);
        // Example: a 300 px row with 35 dp at 70 px caps the title at 230 px; a title already
        // narrower keeps its width.
        if (activity.titleText.getWidth() > iconWidth) {
            ViewGroup.LayoutParams params = activity.titleText.getLayoutParams();
            params.width = iconWidth;
            activity.titleText.setLayoutParams(params);
        }
    }
}
