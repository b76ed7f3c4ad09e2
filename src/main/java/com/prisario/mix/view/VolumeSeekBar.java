/*
 * Seek bar that pulses a glow drawable around the bar while it is set to shine and its progress is
 * 0. updateShineAnimator keeps one repeating alpha animator running only while progress is 0,
 * shining is set, the bar is attached and the drawable loaded; in any other case it tears the
 * animator down. It reruns on shine changes, attach, detach and the end of each touch gesture.
 * Each frame stores the alpha and invalidates, and drawThumb paints the glow beneath the thumb.
 */
package com.prisario.mix.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import app.privacy.AndroidUtils;
import androidx.appcompat.content.res.AppCompatResources;

import music.mixer.audio.effect.dj.mixer.R;

public class VolumeSeekBar extends CustomSeekBar implements ValueAnimator.AnimatorUpdateListener {
    public Drawable shineDrawable;
    public int shineAlpha = 255;
    public ValueAnimator shineAnimator;
    public boolean shining = false;
    public int shineInsetX;
    public int shineInsetY;
    public boolean attached;

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // onSizeChanged extends this glow 8 dp beyond the view on each side.
        shineDrawable = AppCompatResources.getDrawable(context, R.drawable.volume_shine);
        shineInsetX = AndroidUtils.dpToPx(context, 8);
        shineInsetY = AndroidUtils.dpToPx(context, 8);
    }

    @Override
    public void drawThumb(Canvas canvas) {
        // The check runs on every draw as well, so the glow vanishes as soon as progress leaves 0
        // during a drag, before the animator is stopped on release.
        boolean if0 = getProgress() == 0;
        if (shineDrawable != null && if0 && shining) {
            shineDrawable.setAlpha(shineAlpha);
            shineDrawable.draw(canvas);
        }
        super.drawThumb(canvas);
    }

    public final void updateShineAnimator() {
        if (getProgress() == 0 && shining && attached && shineDrawable != null) {
            if (shineAnimator == null) {
                // Alpha goes from 0.1 to 1 and back over 2 seconds, so shineAlpha ranges from 25
                // to 255.
                shineAnimator = ValueAnimator.ofFloat(0.1f, 1, 0.1f);
                shineAnimator.addUpdateListener(this);
                shineAnimator.setDuration(2000);
                shineAnimator.setInterpolator(new LinearInterpolator());
                shineAnimator.setRepeatCount(ValueAnimator.INFINITE);
                shineAnimator.start();
            }
        } else if (shineAnimator != null) {
            shineAnimator.removeUpdateListener(this);
            shineAnimator.cancel();
            shineAnimator = null;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        shineAlpha = (int) (255 * ((Float) animation.getAnimatedValue()));
        invalidate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateShineAnimator();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateShineAnimator();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shineDrawable != null) {
            Rect r = new Rect(0, 0, w, h);
            // Negative insets grow the rect. If 8 dp is 24 px, a 300 x 60 view gets glow bounds
            // (-24, -24, 324, 84).
            r.inset(-shineInsetX, -shineInsetY);
            shineDrawable.setBounds(r);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // Progress can change during a drag, so the animator is checked again once the gesture
        // ends or is cancelled.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            updateShineAnimator();
        }
        return result;
    }

    public void setAnimatorDrawableColor(int color) {
        if (shineDrawable != null) {
            // SRC_ATOP recolors the glow's visible pixels with the given color and keeps its alpha
            // shape.
            shineDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        invalidate();
    }

    public void setShine(boolean shine) {
        if (shining != shine) {
            shining = shine;
            updateShineAnimator();
            invalidate();
        }
    }
}
