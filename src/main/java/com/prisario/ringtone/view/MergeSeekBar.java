/*
 * Draws a seek bar whose track is split into one segment per duration, with each segment's length
 * proportional to its duration. Segments are separated by 1dp gaps, and the track gets rounded
 * half-disc caps. dragDirection and offset shift the length of every segment except the last.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prisario.music.view.SeekBar;

import app.privacy.AndroidUtils;

import java.util.List;

public class MergeSeekBar extends SeekBar {
    public Paint paint;
    public int progressColor = 0xffffffff;

    public float gap;
    public List<Integer> durations;
    public RectF bounds = new RectF();
    public Path path;
    public int dragDirection = 0;
    public int offset;

    /**
     * Max becomes the sum of the durations; for example, [3000, 5000] gives 8000. A null or empty
     * list leaves max unchanged, and progress is reset to 0 in all cases.
     */
    public void setDurationList(List<Integer> durations) {
        this.durations = durations;
        if (durations != null && !durations.isEmpty()) {
            int max = 0;
            for (Integer integer : durations) {
                max += integer;
            }
            setMax(max);
        }
        setProgress(0);
        postInvalidate();
    }

    public MergeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        gap = AndroidUtils.dpToPx(context, 1.0f);

        paint = new Paint();
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.FILL);
        // The stroke is as wide as the track's height, so drawLine produces a bar as thick as the
        // track.
        paint.setStrokeWidth(mProgressHeight);

        path = new Path();
    }

    /**
     * Angles run clockwise from the +x axis. Starting at 90 and sweeping 180 covers the left half
     * of the circle; starting at 270 covers the right half.
     */
    public final void drawRoundEnd(Canvas canvas, float centerX, float centerY, float radius, boolean isLeftEnd) {
        path.reset();
        path.moveTo(centerX, centerY + radius);
        bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        path.addArc(bounds, isLeftEnd ? 90 : 270, 180);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void drawProgress(Canvas canvas) {
        float progressWidth = mBgRect.width();
        float progressHeight = mBgRect.height();
        float startX = mBgRect.left;
        float startY = mBgRect.top + progressHeight / 2;

        drawRoundEnd(canvas, startX, startY, progressHeight / 2, true);

        float endX;
        if (mMax > 0 && durations != null && !durations.isEmpty()) {
            // Removes the gaps from the drawable width. Example: 300 px with three segments and a
            // 2 px gap leaves 296 px.
            float realProgressWidth = progressWidth - gap * (durations.size() - 1);
            for (int i = 0; i < durations.size(); i++) {
                int duration = durations.get(i);
                if (i < durations.size() - 1) {
                    // Direction 2 shortens and direction 1 lengthens each non-last segment by
                    // offset; any other value leaves them as they are.
                    if (dragDirection == 2) {
                        duration -= offset;
                    } else if (dragDirection == 1) {
                        duration += offset;
                    }
                }
                // Example: 3000 of a max of 8000 over 296 px gives a segment 111 px wide.
                float width = duration * realProgressWidth / mMax;
                canvas.drawLine(startX, startY, startX + width, startY, paint);
                startX += width;
                startX += gap;
            }
            // Drops the gap that was added after the last segment.
            endX = startX - gap;
        } else {
            // Without durations, the whole background rect is filled.
            canvas.drawRect(mBgRect, paint);
            endX = startX + progressWidth;
        }

        drawRoundEnd(canvas, endX, startY, progressHeight / 2, false);
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        paint.setColor(color);
        postInvalidate();
    }
}
