/*
 * Animator update listener that calls postInvalidate on its BpmSettingPreviewView on every
 * animation frame, so the view redraws from its own state; the animated value itself is never
 * read.
 */
package app.mix.ui;

import android.animation.ValueAnimator;

import com.prisario.mix.view.BpmSettingPreviewView;

public final class BpmPreviewRedrawListener implements ValueAnimator.AnimatorUpdateListener {
    public final BpmSettingPreviewView preview;

    public BpmPreviewRedrawListener(BpmSettingPreviewView preview) {
        this.preview = preview;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        preview.postInvalidate();
    }
}
