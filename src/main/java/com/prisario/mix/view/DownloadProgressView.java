/*
 * A circular download indicator driven by an integer state. States 0 (idle) and 1 (waiting) draw a
 * full ring in the default color with an icon inside. State 2 (downloading) draws a background
 * ring, a clockwise progress arc from the top and a centered percentage. State 3 draws nothing and
 * does not handle touches. onSizeChanged computes the ring and icon rectangles that onDraw reuses.
 * Most setters invalidate only when their value is visible in the current state, while setProgress
 * always redraws.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import app.mix.MixStyleables;
import app.privacy.AndroidUtils;

public class DownloadProgressView extends View {

    public int strokeWidth;
    public final int padding;
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint;
    public float textSize;

    /**
     * Current progress
     */
    public float progress = 0f;
    /**
     * Kept in step with progress by setProgress, so onDraw never formats text itself.
     */
    public String progressText = "0%";

    /**
     * Current state: 0 idle, 1 waiting, 2 downloading, 3 inactive (nothing drawn, touch ignored)
     */
    public int state = 0;
    public int textColor;

    public final RectF arcRect;
    public final Rect boundsRect;
    public int progressBackgroundColor;
    public int progressColor;
    public int progressDefaultColor;
    public Drawable idleDrawable;
    public Drawable waitDrawable;
    public int tintColor;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Round caps give the progress arc rounded ends instead of square cuts.
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        arcRect = new RectF();
        boundsRect = new Rect();

        // Attributes are read by index into the styleable array, and each getter's second argument
        // is the fallback when that attribute is absent from the layout.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MixStyleables.tabLayoutAttrs);
        tintColor = typedArray.getColor(3, 0);
        padding = typedArray.getDimensionPixelOffset(2, 0);
        textSize = typedArray.getDimension(8, 6f);
        strokeWidth = typedArray.getDimensionPixelOffset(6, 6);
        textColor = typedArray.getColor(7, 0xFFFFFFFF);
        progressBackgroundColor = typedArray.getColor(0, 0xCCFFFFFF);
        progressColor = typedArray.getColor(5, 0xFF40FF88);
        progressDefaultColor = typedArray.getColor(1, 0xFFFFFFFF);

        // A resource id of 0 means the attribute is unset. The icons go through the setters so
        // that tintColor, which is read above, can tint them; a tint of 0 leaves them untinted.
        int idleIconId = typedArray.getResourceId(4, 0);
        if (idleIconId != 0)
            setIdleDrawable(AppCompatResources.getDrawable(context, idleIconId));
        int waitIconId = typedArray.getResourceId(9, 0);
        if (waitIconId != 0)
            setWaitDrawable(AppCompatResources.getDrawable(context, waitIconId));

        typedArray.recycle();

        // A size of 0 or less keeps the Paint's own size, and it also makes onDraw skip the
        // percentage text.
        if (textSize > 0)
            textPaint.setTextSize(textSize);

        textPaint.setColor(textColor);

        strokePaint.setStrokeWidth(strokeWidth);
    }


    public int getState() {
        return state;
    }

    @Override
    public void onDraw(Canvas c) {
        if (state == 2) {
            // Draw the unloaded region
            strokePaint.setColor(progressBackgroundColor);
            c.drawArc(arcRect, -90f, 360f, false, strokePaint);

            // Draw download progress clockwise from the top
            strokePaint.setColor(progressColor);
            // The sweep is 360 times progress, which is expected to run from 0 to 1; for example
            // 0.25 sweeps 90 degrees, from 12 o'clock to 3 o'clock.
            c.drawArc(arcRect, -90f, 360f * progress, false, strokePaint);

            if (textSize > 0 && progressText != null) {
                // The baseline is derived from the ring's vertical center so the text appears
                // centered inside it rather than sitting above the middle.
                float y = AndroidUtils.computeCenteredTextBaseline(textPaint, arcRect.centerY());
                c.drawText(progressText, arcRect.centerX(), y, textPaint);
            }

        } else if (state == 0) {
            // Draw the idle arc
            strokePaint.setColor(progressDefaultColor);
            c.drawArc(arcRect, -90f, 360f, false, strokePaint);

            if (idleDrawable != null) {
                idleDrawable.setBounds(boundsRect);
                idleDrawable.draw(c);
            }
            strokePaint.setColor(progressDefaultColor);
        } else if (state == 1) {
            strokePaint.setColor(progressDefaultColor);
            c.drawArc(arcRect, -90f, 360f, false, strokePaint);
            if (waitDrawable != null) {
                waitDrawable.setBounds(boundsRect);
                waitDrawable.draw(c);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        final Rect rect = new Rect();
        // Starts from the content area, which is the view size minus its padding.
        rect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());

        // Find the bounds of the painted arc
        int size = Math.min(rect.width(), rect.height());
        // The longer side is cut down to a centered square; for example 200 by 120 gives size 120,
        // dx 40 and dy 0, so the square spans 40 to 160 by 0 to 120.
        int dx = (rect.width() - size) / 2;
        int dy = (rect.height() - size) / 2;
        rect.inset(dx, dy);

        // Find the bounds of the image within the arc, inset by stroke width so the stroke does not overlap
        boundsRect.set(rect);
        // With padding 10 and stroke width 6, the 40..160 square gives icon bounds of 56..144
        // horizontally.
        boundsRect.inset(padding + strokeWidth, padding + strokeWidth);

        // Inset by half the stroke width to prevent cut off
        arcRect.set(rect);
        // A stroke is painted centered on its path, so insetting by half its width keeps the outer
        // edge inside the view: 6 px becomes a 3 px inset.
        arcRect.inset(strokeWidth / 2.f, strokeWidth / 2.f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In state 3 this returns false without calling super, so clicks and presses are not
        // handled at all.
        return state != 3 && super.onTouchEvent(event);
    }

    public void setState(int state) {
        // Setting the same state again causes no redraw.
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    public void setDrawableTintColor(int color) {
        tintColor = color;
        if (idleDrawable != null) {
            // wrap plus mutate gives this view its own drawable state, so the tint does not spread
            // to other users of the same resource.
            idleDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(idleDrawable).mutate();
            androidx.core.graphics.drawable.DrawableCompat.setTintList(idleDrawable, ColorStateList.valueOf(tintColor));
        }
        if (waitDrawable != null) {
            waitDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(waitDrawable).mutate();
            androidx.core.graphics.drawable.DrawableCompat.setTintList(waitDrawable, ColorStateList.valueOf(tintColor));
        }
        // Icons are drawn only in states 0 and 1, so other states need no redraw.
        if (state == 1 || state == 0) {
            invalidate();
        }
    }

    public void setIdleDrawable(Drawable idleDrawable) {
        // A tintColor of 0 counts as no tint here, and the drawable is stored as given.
        if (tintColor != 0 && idleDrawable != null) {
            this.idleDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(idleDrawable).mutate();
            androidx.core.graphics.drawable.DrawableCompat.setTintList(this.idleDrawable, ColorStateList.valueOf(tintColor));
        } else {
            this.idleDrawable = idleDrawable;
        }
        if (state == 0) invalidate();

    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
        if (state == 2) {
            invalidate();
        }
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        if (state == 2) {
            invalidate();
        }
    }

    public void setProgressDefaultColor(int progressDefaultColor) {
        this.progressDefaultColor = progressDefaultColor;
        if (state == 0 || state == 1) {
            invalidate();
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        if (state == 2) {
            invalidate();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // The percentage is truncated, not rounded: 0.456 gives 45.6, which becomes "45%".
        this.progressText = (int) (progress * 100) + "%";
        // Update the canvas when changing progress
        invalidate();
    }

    public void setWaitDrawable(Drawable waitDrawable) {
        if (tintColor != 0 && waitDrawable != null) {
            this.waitDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(waitDrawable).mutate();
            androidx.core.graphics.drawable.DrawableCompat.setTintList(this.waitDrawable, ColorStateList.valueOf(tintColor));
        } else {
            this.waitDrawable = waitDrawable;
        }
        if (state == 1) invalidate();

    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (textSize > 0)
            textPaint.setTextSize(textSize);
        if (state == 2) {
            invalidate();
        }
    }
}
