/*
 * Extends the shared seek bar with three behaviours: a translucent halo around the thumb while it
 * is pressed, a fixed marker dot at signProgress on the track, and a snap to that marker when a
 * quick tap lands near it. drawProgress and drawThumb draw their circles before calling the
 * superclass, so the superclass drawing lies on top. onTouchEvent lets the superclass move the
 * progress first and only then checks for the tap. A signProgress outside 0..mMax turns off both
 * the marker and the snap.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.music.view.SeekBar;

import app.privacy.AndroidUtils;

public class MySeekBar extends SeekBar {

    /**
     * Starts at -1, which hides the marker and disables tap snapping.
     */
    public int signProgress;
    public final Paint shadowPaint, signPaint;
    /**
     * Set to half the view height in onSizeChanged, so the pressed halo spans the full height.
     */
    public int radius;
    /**
     * 8dp in pixels: the largest distance along the track between the released progress and the
     * marker that still counts as a tap on the marker.
     */
    public final int tapDistance;
    public long touchDownTime;

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        signProgress = -1;
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(0x30FFFFFF);
        signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        signPaint.setStyle(Paint.Style.FILL);
        signPaint.setColor(0xFFFFFFFF);
        tapDistance = AndroidUtils.dpToPx(context, 8);
    }

    public void setShadowColor(int color) {
        if (shadowPaint != null) {
            shadowPaint.setColor(color);
        }
    }

    public void setSignProgress(int signProgress) {
        this.signProgress = signProgress;
    }

    public void setSignColor(int color) {
        if (signPaint != null) {
            signPaint.setColor(color);
        }
    }


    @Override
    public void drawProgress(Canvas canvas) {
        if (mPressed) {
            canvas.save();
            canvas.drawCircle((mThumbRect.left + mThumbRect.right) / 2, (mThumbRect.top + mThumbRect.bottom)
                    / 2, radius, shadowPaint);
            canvas.restore();
        }
        super.drawProgress(canvas);
    }

    @Override
    public void drawThumb(Canvas canvas) {
        if (signProgress >= 0 && signProgress <= mMax && mMax > 0) {
            float percent = (1.0f * signProgress) / mMax;
            float x = 0, y = 0;
            if (isVertical) {
                x = mBgRect.centerX();
            } else {
                x = mBgRect.left + mBgRect.width() * percent;
            }

            if (isVertical) {
                y = mBgRect.bottom - mBgRect.height() * percent;
            } else {
                y = mBgRect.centerY();
            }
            // The dot radius is two thirds of the track thickness; a 6px high horizontal track
            // gives a 4px dot.
            canvas.drawCircle(x, y, 2.0f * (isVertical ? mBgRect.width() : mBgRect.height()) / 3.0f, signPaint);
        }
        super.drawThumb(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (isEnabled() && signProgress >= 0 && signProgress <= mMax && mMax > 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownTime = System.currentTimeMillis();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // getProgress already reflects the touch point, because the superclass handled the
                // event first.
                int distance = Math.abs(getProgress() - signProgress);
                // Converts the progress gap to pixels along the track; a 400px wide track with
                // mMax 100 and a gap of 2 gives 8px.
                int pixelOffset = (isVertical ? mBgRect.height() : mBgRect.width()) * distance / mMax;
                // Snaps only when the press lasted under 200ms and the gap is under tapDistance; a
                // slower drag keeps the position where the finger lifted.
                if (System.currentTimeMillis() - touchDownTime < 200 && pixelOffset < tapDistance) {
                    setProgressInner(signProgress, true);
                }
            }
        }
        return result;
    }
}
