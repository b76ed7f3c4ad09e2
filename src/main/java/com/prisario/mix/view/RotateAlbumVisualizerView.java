/*
 * Adds a level visualizer and a tempo readout to the spinning disc, drawn over the logo area.
 * onSizeChanged builds a row of vertical bars inside logoRect as drawLines point data with a
 * horizontal gradient paint. setVisualizerData then changes only the bar heights, and onDraw draws
 * a center line, the bars and two text lines unrotated over the spinning disc. setBpm and
 * setBpmRatio both rebuild bpmText from the product of the two values.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import app.privacy.AndroidUtils;
import app.util.AppUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class RotateAlbumVisualizerView extends RotateAlbumView {
    /**
     * Four floats per bar (x0, y0, x1, y1), as Canvas.drawLines expects; null when barRect is
     * empty, which stops both bar drawing and data updates.
     */
    public float[] barPoints;
    public float strokeWidth;
    public final Paint linePaint;
    public float barHeight;
    public float lineInset;
    public final Paint bpmTextPaint;
    public float bpmTextSize;
    public float bpmDesTextSize;
    public float bpm = 0;
    public String bpmText = "0.0";
    public int bpmColor = Color.BLUE;
    public int bpmDesColor = Color.WHITE;
    /**
     * Multiplier applied to bpm before it is shown.
     */
    public float bpmRatio = 1f;

    public final Rect barRect = new Rect();

    public RotateAlbumVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logoSizeFactor = 0.4f;
        lineInset = AndroidUtils.dpToPx(context, 4);
        barHeight = AndroidUtils.dpToPx(context, 0.5f);
        strokeWidth = AndroidUtils.dpToPx(context, 1.5f);

        bpmTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bpmTextPaint.setTextAlign(Paint.Align.CENTER);
        bpmTextSize = context.getResources().getDimensionPixelSize(R.dimen.play_rotate_bpm_text_size);
        bpmDesTextSize = context.getResources().getDimensionPixelSize(R.dimen.play_rotate_bpm_des_text_size);
        bpmTextPaint.setColor(Color.WHITE);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        barRect.set(logoRect);
        // Keeps the middle 60% of the logo width and 40% of its height; an 80x80 logoRect gives a
        // 48x32 barRect.
        barRect.inset((int) (logoRect.width() * 0.2f), (int) (logoRect.height() * 0.3f));
        if (!barRect.isEmpty()) {
            // Each bar takes one stroke plus one gap of the same width, with at least one bar: a
            // 48-pixel width with 1.5-pixel strokes gives 16 bars and 64 floats.
            int count = Math.max((int) ((barRect.width() / strokeWidth) / 2), 1);
            barPoints = new float[count * 4];

            float top = barRect.centerY() - barHeight / 2;
            float bottom = barRect.centerY() + barHeight / 2;
            // x is each bar's center line; it starts half a stroke in and steps two strokes.
            float x = barRect.left + strokeWidth / 2;
            for (int i = 0; i < count; i++) {
                barPoints[i * 4] = x;
                barPoints[i * 4 + 2] = x;
                barPoints[i * 4 + 1] = top;
                barPoints[i * 4 + 3] = bottom;
                x += strokeWidth * 2;
            }

            int[] colors = {-14249766, -12952833, -5552385, -53069, -52157, -14249766};
            // The gradient spans logoRect horizontally and its first and last stops share one
            // color; CLAMP repeats the edge colors beyond it.
            linePaint.setShader(new LinearGradient(logoRect.left, logoRect.centerY(), logoRect.right, logoRect.centerY(),
                    colors, null, Shader.TileMode.CLAMP));
        } else {
            barPoints = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        try {
            // Disc and album follow the spin, while the logo, line, bars and text below are drawn
            // after the restore, so they stay level.
            canvas.rotate(rotation, discRect.centerX(), discRect.centerY());
            if (defaultAlbumDrawable != null) {
                defaultAlbumDrawable.setBounds(discRect);
                defaultAlbumDrawable.draw(canvas);
            }
            if (albumDrawable != null) {
                albumDrawable.setBounds(albumRect);
                albumDrawable.draw(canvas);
            }
        } finally {
            canvas.restore();
        }
        if (logoDrawable != null) {
            logoDrawable.setBounds(logoRect);
            logoDrawable.draw(canvas);
        }

        // Baseline line across the logo, pulled in from each side by a stroke width plus
        // lineInset.
        canvas.drawLine(logoRect.left + strokeWidth + lineInset, logoRect.centerY(), logoRect.right - strokeWidth - lineInset,
                logoRect.centerY(), linePaint);
        if (barPoints != null) {
            canvas.drawLines(barPoints, linePaint);
        }

        // The value sits above the center and the label below it, each offset by 20% of the logo
        // height.
        float bpmTextExtra = logoRect.height() * 0.2f;
        float tx = logoRect.centerX();
        bpmTextPaint.setTextSize(bpmTextSize);
        bpmTextPaint.setColor(bpmColor);
        float ty = AndroidUtils.computeCenteredTextBaseline(bpmTextPaint, logoRect.centerY() - bpmTextExtra);
        canvas.drawText(bpmText, tx, ty, bpmTextPaint);
        bpmTextPaint.setTextSize(bpmDesTextSize);
        bpmTextPaint.setColor(bpmDesColor);
        ty = AndroidUtils.computeTextBaseline(bpmTextPaint, logoRect.centerY() + bpmTextExtra);
        canvas.drawText("BPM", tx, ty, bpmTextPaint);

        if (indicatorDrawable != null) {
            indicatorDrawable.setBounds(indicatorRect);
            indicatorDrawable.draw(canvas);
        }
    }

    /**
     * Each value grows a bar evenly above and below the flat baseline; a value of 1 adds half of
     * barRect's height. Values beyond the bar count are ignored, bars without a value stay as they
     * were, and null flattens all bars. No redraw is requested, so the change shows on the next
     * onDraw.
     */
    public void setVisualizerData(float[] interpolatedData) {
        if (barPoints != null) {
            int count = barPoints.length / 4;

            float top = barRect.centerY() - barHeight / 2;
            float bottom = barRect.centerY() + barHeight / 2;

            if (interpolatedData == null) {
                for (int i = 0; i < count; i++) {
                    barPoints[i * 4 + 1] = top;
                    barPoints[i * 4 + 3] = bottom;
                }
            } else {
                float ratio = 0.5f;
                float maxHeight = barRect.height() * ratio;
                for (int i = 0; i < count && i < interpolatedData.length; i++) {
                    float barWidth = interpolatedData[i] * maxHeight;
                    barPoints[i * 4 + 1] = top - barWidth / 2;
                    barPoints[i * 4 + 3] = bottom + barWidth / 2;
                }
            }
        }
    }

    public float getBpm() {
        return bpm;
    }

    public void setBpm(float bpm) {
        this.bpm = bpm;
        float tempo = bpm * bpmRatio;
        // Tempos below 1 show as "0.0"; the redraw is skipped while rotateEnable is set, leaving
        // the new text to the next frame drawn for the spin.
        this.bpmText = tempo < 1 ? "0.0" : AppUtils.formatVersion(tempo);
        if (!rotateEnable) {
            postInvalidate();
        }
    }

    public void setBpmColor(int bpmColor) {
        this.bpmColor = bpmColor;
        postInvalidate();
    }

    public void setBpmDesColor(int bpmDesColor) {
        this.bpmDesColor = bpmDesColor;
        postInvalidate();
    }

    public float getBpmRatio() {
        return bpmRatio;
    }

    /**
     * Uses the same text rule as setBpm, so the shown value updates without a new bpm.
     */
    public void setBpmRatio(float bpmRatio) {
        this.bpmRatio = bpmRatio;
        float tempo = bpm * bpmRatio;
        this.bpmText = tempo < 1 ? "0.0" : AppUtils.formatVersion(tempo);
        if (!rotateEnable) {
            postInvalidate();
        }
    }
}
