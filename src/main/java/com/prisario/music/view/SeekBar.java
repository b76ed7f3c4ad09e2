/*
 * Layout, state and drawing are kept apart: onSizeChanged works out the track rectangle once per
 * size, updateThumb places the thumb from the current fraction, and onDraw only paints those
 * rectangles. Every progress change, from code or from touch, goes through setProgressInner, which
 * clamps, moves the thumb and tells the listener. Touch maps a point on the track to a value with
 * progressAt and brackets each gesture with onStartTrackingTouch and onSeekFinished. Drawing and
 * thumb placement depend on mBgRect, so orientation has to be settled before the first size pass.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.privacy.AndroidUtils;

/**
 * Flat seek bar drawn by hand: a rounded track (mBgRect), the progress part over it and a round
 * thumb (mThumbRect). Horizontal unless isVertical, where progress grows from the bottom.
 * Subclasses draw extra parts by overriding drawProgress / drawThumb.
 */
public class SeekBar extends View {
    /**
     * Upper bound of progress; 0 is allowed, and the bar then shows empty.
     */
    public int mMax = 100;
    public int mProgress;
    public boolean mPressed;
    /**
     * Set only from the android:orientation attribute, and only its literal value "vertical" turns
     * it on. mBgRect is recomputed only in onSizeChanged, so a later change needs a new size pass.
     */
    public boolean isVertical;
    /**
     * Track bounds, inset by the thumb radius at both ends so a thumb at 0 or at max stays inside
     * the view.
     */
    public final Rect mBgRect = new Rect();
    public final Rect mThumbRect = new Rect();
    public int mProgressHeight;
    public int mThumbRadius;
    public final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public OnSeekBarChangeListener mListener;
    public Drawable mProgressDrawable;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Track thickness of 3 dp and thumb radius of 7 dp, turned into pixels once at
        // construction.
        mProgressHeight = AndroidUtils.dpToPx(context, 3);
        mThumbRadius = AndroidUtils.dpToPx(context, 7);
        mBgPaint.setColor(0x33FFFFFF);
        mProgressPaint.setColor(0xFFFFFFFF);
        mThumbPaint.setColor(0xFFFFFFFF);
        if (attrs != null) {
            isVertical = "vertical".equals(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation"));
        }
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onSeekFinished(SeekBar seekBar);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        // Negative values become 0, and progress is cut down to the new max without a listener
        // call.
        mMax = Math.max(0, max);
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        updateThumb();
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        setProgressInner(progress, false);
    }

    /**
     * Clamps to 0..mMax; the listener hears only real changes, with fromUser true when touch
     * caused them.
     */
    public void setProgressInner(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMax) {
            progress = mMax;
        }
        if (progress != mProgress) {
            mProgress = progress;
            updateThumb();
            invalidate();
            if (mListener != null) {
                mListener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    /**
     * Draws the track and progress with the drawable instead of the paints; its level follows
     * the progress (0..10000), as a ProgressBar's clip layer does.
     */
    public void setProgressDrawable(Drawable drawable) {
        mProgressDrawable = drawable;
        invalidate();
    }

    public void setThumbColor(int color) {
        mThumbPaint.setColor(color);
        invalidate();
    }

    public final float getPercent() {
        // Filled fraction of the track, 0..1; a max of 0 gives 0 instead of dividing by zero.
        return mMax > 0 ? (float) mProgress / mMax : 0f;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int half = mProgressHeight / 2;
        if (isVertical) {
            int cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2;
            // Vertical track: centred across the padded width, running top to bottom inside the
            // padding, inset by the thumb radius.
            mBgRect.set(cx - half, getPaddingTop() + mThumbRadius, cx - half + mProgressHeight, h - getPaddingBottom() - mThumbRadius);
        } else {
            int cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2;
            // Horizontal track: centred in the padded height; width 240, no padding and a thumb
            // radius of 20 px give left 20 and right 220.
            mBgRect.set(getPaddingLeft() + mThumbRadius, cy - half, w - getPaddingRight() - mThumbRadius, cy - half + mProgressHeight);
        }
        // The thumb position depends on mBgRect, so it is placed again right after the track
        // changes.
        updateThumb();
    }

    public void updateThumb() {
        float percent = getPercent();
        int cx, cy;
        if (isVertical) {
            cx = mBgRect.centerX();
            // Vertical bars fill from the bottom, so the thumb rises as progress grows.
            cy = (int) (mBgRect.bottom - mBgRect.height() * percent);
        } else {
            // With left 20, width 200 and progress 25 of 100, cx is 20 + 200 * 0.25 = 70.
            cx = (int) (mBgRect.left + mBgRect.width() * percent);
            cy = mBgRect.centerY();
        }
        mThumbRect.set(cx - mThumbRadius, cy - mThumbRadius, cx + mThumbRadius, cy + mThumbRadius);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
        drawThumb(canvas);
    }

    public void drawProgress(Canvas canvas) {
        if (mProgressDrawable != null) {
            mProgressDrawable.setBounds(mBgRect);
            // The level runs 0..10000, so 42% gives 4200.
            mProgressDrawable.setLevel((int) (getPercent() * 10000));
            mProgressDrawable.draw(canvas);
            return;
        }
        // A corner radius of half the thickness gives fully rounded ends.
        float r = Math.min(mBgRect.width(), mBgRect.height()) / 2f;
        canvas.drawRoundRect(mBgRect.left, mBgRect.top, mBgRect.right, mBgRect.bottom, r, r, mBgPaint);
        float percent = getPercent();
        if (isVertical) {
            float top = mBgRect.bottom - mBgRect.height() * percent;
            canvas.drawRoundRect(mBgRect.left, top, mBgRect.right, mBgRect.bottom, r, r, mProgressPaint);
        } else {
            // At 0% the progress rectangle has zero width.
            float right = mBgRect.left + mBgRect.width() * percent;
            canvas.drawRoundRect(mBgRect.left, mBgRect.top, right, mBgRect.bottom, r, r, mProgressPaint);
        }
    }

    public void drawThumb(Canvas canvas) {
        canvas.drawCircle(mThumbRect.exactCenterX(), mThumbRect.exactCenterY(), mThumbRadius, mThumbPaint);
    }

    /**
     * Inverse of updateThumb: the distance along the track as a fraction, clamped so a finger past
     * either end gives 0 or max, then rounded to the nearest value. With left 20, width 200 and
     * max 100, x = 170 gives 0.75 and so progress 75.
     */
    private int progressAt(float x, float y) {
        float percent;
        if (isVertical) {
            percent = mBgRect.height() > 0 ? (mBgRect.bottom - y) / mBgRect.height() : 0;
        } else {
            percent = mBgRect.width() > 0 ? (x - mBgRect.left) / mBgRect.width() : 0;
        }
        percent = Math.max(0f, Math.min(1f, percent));
        return Math.round(percent * mMax);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressed = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    // Tracking is reported before the jump to the touched point, so the listener
                    // sees the start ahead of the first fromUser change.
                    mListener.onStartTrackingTouch(this);
                }
                setProgressInner(progressAt(event.getX(), event.getY()), true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgressInner(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real lift applies the final point; a cancel keeps the last value the
                // moves reached.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setProgressInner(progressAt(event.getX(), event.getY()), true);
                }
                mPressed = false;
                invalidate();
                if (mListener != null) {
                    // Sent for both up and cancel, so every tracked gesture ends with it.
                    mListener.onSeekFinished(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
