/*
 * A CustomSeekBar that draws progress as two colored fills meeting around the centre, and overlays
 * a sliding arrow at one end. An arrow shows only when exactly one side is playing and the thumb
 * sits at the opposite end: left playing at max gives the left arrow, and right playing at 0 gives
 * the right arrow. updateArrowAnimation recomputes this on attach, detach, touch release and
 * playing changes. It starts or stops a looping animator whose fadeFraction offsets the arrow in
 * onDraw. Arrow size comes from onSizeChanged.
 */
package com.prisario.mix.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.content.res.AppCompatResources;

import app.util.math.outline.MathUtil;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * 带交叉渐变效果的SeekBar
 */

public class CrossFadeSeekBar extends CustomSeekBar implements ValueAnimator.AnimatorUpdateListener {

    public Drawable leftArrow;
    public Drawable rightArrow;
    public final Rect arrowBounds = new Rect();
    public final Rect drawBounds = new Rect();

    public boolean leftPlaying = false;
    public boolean rightPlaying = false;
    public int playDirection = 0;
    public float fadeFraction;

    public ValueAnimator fadeAnimator;
    public boolean attached;

    public CrossFadeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossFadeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        leftArrow = AppCompatResources.getDrawable(context, R.drawable.cross_fade_arrow_left);
        rightArrow = AppCompatResources.getDrawable(context, R.drawable.cross_fade_arrow_right);
    }

    @Override
    public void drawCenteredProgress(Canvas canvas) {
        // A max of 0 gives f = 0 instead of dividing by zero.
        float f = max > 0 ? (float) progress / (float) max : 0f;
        progressRect.set(backgroundRect);
        float corner = vertical ? backgroundRect.width() : backgroundRect.height() / 2f;
        // Below half, the left half is drawn full in the left color. The right fill starts at a
        // point from MathUtil.interpolate on fraction, clamped to the right edge. For f = 0.25,
        // fraction is 0.5.
        if (f < 0.5f) {
            float fraction = f / 0.5f;
            progressRect.right = backgroundRect.centerX();
            progressRect.left = backgroundRect.left;
            fillPaint.setColor(isEnabled() ? progressColorLeftBottom : disabledColor);
            canvas.drawRoundRect(progressRect, corner, corner, fillPaint);
            progressRect.right = backgroundRect.right;
            progressRect.left = MathUtil.interpolate(1f, fraction, backgroundRect.width() / 2f, backgroundRect.centerX());
            if (progressRect.left > progressRect.right)
                progressRect.left = progressRect.right;
            fillPaint.setColor(isEnabled() ? progressColorRightTop : disabledColor);
        } else {
            // At half or more, the right half is full in the right color, and the left fill's
            // right edge is interpolated and clamped to its left. For f = 0.75, fraction is 0.5.
            float fraction = (f - 0.5f) / 0.5f;
            progressRect.left = backgroundRect.left;
            // progressRect.width() still equals the background width here, because only left was
            // reassigned, to the same value.
            progressRect.right = (int) MathUtil.interpolate(1f, fraction, progressRect.width() / 2f, progressRect.left);
            if (progressRect.right < progressRect.left)
                progressRect.right = progressRect.left;
            fillPaint.setColor(isEnabled() ? progressColorLeftBottom : disabledColor);
            canvas.drawRoundRect(progressRect, corner, corner, fillPaint);
            progressRect.right = backgroundRect.right;
            progressRect.left = backgroundRect.centerX();
            fillPaint.setColor(isEnabled() ? progressColorRightTop : disabledColor);
        }
        // Draws whichever right-side rectangle the branch set up.
        canvas.drawRoundRect(progressRect, corner, corner, fillPaint);
    }

    public final void updateArrowAnimation() {
        // -1 means the thumb is at or below 0, 1 at or above max, and 0 anywhere between.
        playDirection = 0;
        int progress = getProgress();
        if (progress <= 0)
            playDirection = -1;
        else if (progress >= getMax())
            playDirection = 1;
        boolean leftCross = leftPlaying && !rightPlaying && playDirection == 1;
        boolean rightCross = rightPlaying && !leftPlaying && playDirection == -1;
        // The animator is created only once and runs only while attached; leaving either state
        // cancels it.
        if ((leftCross || rightCross) && attached && leftArrow != null && rightArrow != null) {
            if (fadeAnimator == null) {
                // The value goes 0→1→0 every 2000 ms, linearly and without end, so the arrow
                // slides out and back each cycle.
                fadeAnimator = ValueAnimator.ofFloat(0f, 1f, 0f);
                fadeAnimator.addUpdateListener(this);
                fadeAnimator.setDuration(2000);
                fadeAnimator.setInterpolator(new LinearInterpolator());
                fadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
                fadeAnimator.start();
            }
        } else if (fadeAnimator != null) {
            // The listener is removed before cancel, so no late frame writes fadeFraction.
            fadeAnimator.removeUpdateListener(this);
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        fadeFraction = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateArrowAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateArrowAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int sw = w - paddingLeft - paddingRight;
        int sh = h - paddingTop - paddingBottom;
        if (sw <= 0 || sh <= 0)
            return;

        // The same conditions as updateArrowAnimation, so an arrow is drawn only while its
        // animation state applies.
        boolean left = leftPlaying && ! rightPlaying && playDirection == 1;
        boolean right = rightPlaying && !leftPlaying && playDirection == -1;

        // 画左箭头
        if (leftArrow != null && left) {
            // Shifts the left arrow left by up to half its width. A 40 px arrow at fraction 0.5
            // sits 10 px left of paddingLeft.
            int translateX = paddingLeft - (int) (arrowBounds.width() / 2 * fadeFraction);
            drawBounds.set(arrowBounds);
            drawBounds.offset(translateX, paddingTop);
            leftArrow.setBounds(drawBounds);
            leftArrow.draw(canvas);
        }

        // 画右箭头
        if (rightArrow != null && right) {
            // Starts flush with the right padding edge and slides right by up to half the arrow's
            // width.
            int translateX = w - paddingRight - arrowBounds.width() + (int) (arrowBounds.width() / 2 * fadeFraction);
            drawBounds.set(arrowBounds);
            drawBounds.offset(translateX, paddingTop);
            rightArrow.setBounds(drawBounds);
            rightArrow.draw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int sh = h - getPaddingTop() - getPaddingBottom();
        if (leftArrow != null) {
            // Keeps the left drawable's aspect ratio at the content height: 20×40 intrinsic with
            // sh = 60 gives a width of 30. Both arrows share these bounds.
            int sw = (int) ((float) leftArrow.getIntrinsicWidth() / leftArrow.getIntrinsicHeight() * sh);
            arrowBounds.set(0, 0, sw, sh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = super.onTouchEvent(event);
        // Re-evaluated only when a drag ends, so the arrow appears after the thumb is released at
        // an end, not during the drag.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            updateArrowAnimation();
        return res;
    }

    public void setLeftPlaying(boolean leftPlaying) {
        // Ignored when the value is unchanged, which avoids restarting work on repeated calls.
        if (this.leftPlaying != leftPlaying) {
            this.leftPlaying = leftPlaying;
            updateArrowAnimation();
            invalidate();
        }
    }

    public void setRightPlaying(boolean rightPlaying) {
        if (this.rightPlaying != rightPlaying) {
            this.rightPlaying = rightPlaying;
            updateArrowAnimation();
            invalidate();
        }
    }
}
