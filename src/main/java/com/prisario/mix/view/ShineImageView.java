/*
 * Image view that can pulse an extra shine drawable, and optionally its background and image, by
 * animating their alpha. setShine, attach and detach each set a flag and then call updateAnimator,
 * which keeps one repeating animator only while the view is both shining and attached. Each
 * animation frame stores a new alpha and invalidates. onDraw applies that alpha to the shine,
 * background and image drawables as the attribute flags select, and paints them at full alpha when
 * not shining.
 */
package com.prisario.mix.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import app.mix.MixStyleables;
import androidx.appcompat.content.res.AppCompatResources;

public class ShineImageView extends AppCompatImageView implements ValueAnimator.AnimatorUpdateListener {
    public Drawable shineDrawable;
    public int shineAlpha = 255;
    public ValueAnimator shineAnimator;
    public boolean shining = false;
    public boolean shineForeground;
    public boolean shineBackground;
    public boolean attached;
    public boolean hideUnshined;

    public ShineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ShineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public final void updateAnimator() {
        if (shining && attached) {
            if (shineAnimator == null) {
                // Alpha rises linearly from 0.3 to 1 and back over 2 seconds, so shineAlpha swings
                // between 76 and 255 on each cycle.
                shineAnimator = ValueAnimator.ofFloat(0.3f, 1, 0.3f);
                shineAnimator.addUpdateListener(this);
                shineAnimator.setDuration(2000);
                shineAnimator.setInterpolator(new LinearInterpolator());
                shineAnimator.setRepeatCount(ValueAnimator.INFINITE);
                shineAnimator.start();
            }
        } else if (shineAnimator != null) {
            // The listener is removed before cancel so no late frame invalidates a view that has
            // stopped shining or is detached. Nulling the field lets the next start build a fresh
            // animator.
            shineAnimator.removeUpdateListener(this);
            shineAnimator.cancel();
            shineAnimator = null;
        }
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MixStyleables.progressAttrs);
        // A missing attribute gives resource id 0, which leaves shineDrawable null, and then no
        // extra drawable is painted.
        int shineSrcId = typedArray.getResourceId(3, 0);
        if (shineSrcId != 0) {
            shineDrawable = AppCompatResources.getDrawable(context, shineSrcId);
        }
        // Each flag keeps its current field value, false by default, when its attribute is absent.
        shineForeground = typedArray.getBoolean(2, shineForeground);
        shineBackground = typedArray.getBoolean(1, shineBackground);
        hideUnshined = typedArray.getBoolean(0, hideUnshined);
        typedArray.recycle();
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
        updateAnimator();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateAnimator();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With hideUnshined false, the shine drawable shows at full alpha even when not shining.
        // It is drawn before super.onDraw, so the image paints over it.
        if ((shining || !hideUnshined) && shineDrawable != null) {
            shineDrawable.setAlpha(shining ? shineAlpha : 255);
            shineDrawable.draw(canvas);
        }
        Drawable background = getBackground();
        if (background != null) {
            background.setAlpha(shining && shineBackground ? shineAlpha : 255);
        }
        Drawable foreground = getDrawable();
        if (foreground != null) {
            foreground.setAlpha(shining && shineForeground ? shineAlpha : 255);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shineDrawable != null) {
            // The shine covers the whole view. A drawable starts with empty bounds and would draw
            // nothing without this.
            shineDrawable.setBounds(0, 0, w, h);
        }
    }

    public void setShine(boolean shine) {
        // Skips animator and redraw work when the state does not change.
        if (shining != shine) {
            shining = shine;
            updateAnimator();
            invalidate();
        }
    }
}
