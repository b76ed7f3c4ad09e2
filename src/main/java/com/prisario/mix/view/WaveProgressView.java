/*
 * Draws an audio waveform from samples as one vertical line per pixel column, shades the played
 * part up to position, and adds a cursor and triangular markers; a press or drag seeks.
 * onSizeChanged derives the content width, wave height, amplitude scale and line buffer from the
 * view size. onDraw then derives visibleSampleCount and pixelsPerSample from the sample count and
 * durationPerSample. onTouchEvent reuses those last drawn values, so touches get default handling
 * until a draw with data has run. position, marker positions and touch results share one unit: a
 * pixel offset times pixelsPerSample.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.audio.mixer.stream.Deck;
import d.e.j.k.loop.BeatItem;
import app.audio.system.MusicPlayer;
import app.mix.MixStyleables;
import app.privacy.AndroidUtils;
import app.ui.sidepanel.WavePanel;
import util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class WaveProgressView extends View {
    public List<BeatItem> markers;
    public BeatItem currentMarker;
    public Path markerPath;
    public Rect progressRect;
    public Paint wavePaint;
    public float[] samples;
    public float[] lineBuffer;
    public int position;
    /**
     * As a color, Integer.MIN_VALUE is 0x80000000, a half-transparent black shade.
     */
    public int progressColor = Integer.MIN_VALUE;
    public int waveLineColor = 0xffffff00;
    public int cursorColor = 0xffff0000;
    public float strokeWidth;
    public float barWidth;
    public float amplitudeRatio = 0.5f;
    public float amplitudeScale;
    public float durationPerSample;
    public float pixelsPerSample;
    public int contentWidth;
    public int contentLeft;
    public int contentRight;
    public int visibleSampleCount;
    public int waveHeight;
    /**
     * Only the touch handling uses this listener, and it requires a WavePanel.
     */
    public OnPositionChangedListener positionChangedListener;
    public boolean showBaseline = false;

    public WaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = AndroidUtils.dpToPx(context, 1);
        barWidth = AndroidUtils.dpToPx(context, 8);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, MixStyleables.waveAttrs);
            progressColor = typedArray.getColor(6, progressColor);
            waveLineColor = typedArray.getColor(10, waveLineColor);
            amplitudeRatio = typedArray.getFloat(1, amplitudeRatio);
            cursorColor = typedArray.getColor(7, cursorColor);
            strokeWidth = typedArray.getDimension(8, strokeWidth);
            barWidth = typedArray.getDimension(9, barWidth);
            showBaseline = typedArray.getBoolean(0, showBaseline);
            typedArray.recycle();
        }
        progressRect = new Rect();
        currentMarker = new BeatItem("", 0, Color.RED);
        markers = new ArrayList<>(7);
        markerPath = new Path();
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public final void drawMarker(Canvas canvas, int color, int marker) {
        // Converts the marker position back to pixels and clamps it between contentLeft and
        // contentRight, which onDraw sets before drawing any marker. The triangle is barWidth wide
        // at the top padding and points down half the wave height.
        float x = getPaddingLeft() + (marker / pixelsPerSample);
        float startY = getPaddingTop();
        float h = waveHeight >> 1;
        x = Math.max(contentLeft, Math.min(x, contentRight));
        markerPath.reset();
        markerPath.moveTo(x - barWidth / 2f, startY);
        markerPath.lineTo(x + barWidth / 2f, startY);
        markerPath.lineTo(x, startY + h);
        markerPath.close();
        wavePaint.setColor(color);
        canvas.drawPath(markerPath, wavePaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no size, no samples or no positive durationPerSample nothing can be scaled, so at
        // most a 1 px baseline is drawn across the vertical center of the padded area.
        if (contentWidth <= 0 || waveHeight <= 0
                || AndroidUtils.lengthOf(samples) == 0
                || durationPerSample <= 0) {
            if (showBaseline) {
                wavePaint.setStrokeWidth(1);
                wavePaint.setColor(waveLineColor);
                int h = getHeight() - getPaddingTop() - getPaddingBottom();
                float x = getPaddingLeft();
                float endX = getWidth() - getPaddingRight();
                float y = getPaddingTop() + h / 2f;
                canvas.drawLine(x, y, endX, y, wavePaint);
            }
            return;
        }
        contentLeft = getPaddingLeft();
        contentRight = getWidth() - getPaddingRight();
        int sampleCount = samples.length;
        // When there are no more samples than pixels, each sample gets one column. Otherwise the
        // columns are capped at contentWidth and each spans several samples. For example, 1000
        // samples, contentWidth 500 and durationPerSample 10 give visibleSampleCount 500 and
        // pixelsPerSample 20, and column idx reads sample 2 * idx.
        if (contentWidth >= sampleCount) {
            visibleSampleCount = sampleCount;
            pixelsPerSample = durationPerSample;
        } else {
            visibleSampleCount = contentWidth;
            pixelsPerSample = sampleCount * durationPerSample / contentWidth;
        }
        if (visibleSampleCount > 0 && !(pixelsPerSample <= 0)) {
            // The buffer holds four floats per line. onSizeChanged normally sizes it to width * 4,
            // and it only grows when more columns are needed.
            if (lineBuffer == null) {
                lineBuffer = new float[getWidth() * 4];
            } else if (lineBuffer.length / 4 < visibleSampleCount) {
                lineBuffer = new float[visibleSampleCount * 4];
            }
            wavePaint.setStrokeWidth(1);
            wavePaint.setColor(waveLineColor);
            int x = getPaddingLeft();
            int centerY = getPaddingTop();
            for (int sample, idx = 0; idx < visibleSampleCount; idx++) {
                sample = (int) (idx * pixelsPerSample / durationPerSample);
                // Guards against float rounding producing an index equal to sampleCount.
                float h = (sample < sampleCount ? samples[sample] : 0);
                // Heights are at least 1 px, so silent parts still show a line.
                h = Math.max(1, h * amplitudeScale);
                float lineX = x + idx;
                // MathUtil.centerStart places each line within waveHeight from the top padding,
                // and the line runs from y to y + h.
                float y = MathUtil.centerStart(waveHeight, h, 2, centerY);
                int offset = idx * 4;
                lineBuffer[offset] = lineX;
                lineBuffer[offset + 1] = y;
                lineBuffer[offset + 2] = lineX;
                lineBuffer[offset + 3] = y + h;
            }
            canvas.drawLines(lineBuffer, 0, visibleSampleCount * 4, wavePaint);
        }
        if (visibleSampleCount > 0 && !(pixelsPerSample <= 0)) {
            int x = getPaddingLeft();
            // Dividing by pixelsPerSample turns position into pixels. With pixelsPerSample 20,
            // position 4000 puts the cursor 200 px from the left padding, clamped to the content
            // area.
            float offset = (position / pixelsPerSample);
            float progressX = x + offset;
            float startY = getPaddingTop();
            float endY = getHeight() - getPaddingBottom();
            progressX = Math.max(contentLeft, Math.min(progressX, contentRight));
            progressRect.set(x, (int) startY, (int) progressX, (int) endY);
            wavePaint.setColor(progressColor);
            canvas.drawRect(progressRect, wavePaint);
            wavePaint.setColor(cursorColor);
            wavePaint.setStrokeWidth(strokeWidth);
            canvas.drawLine(progressX, startY, progressX, endY, wavePaint);
            // currentMarker is drawn first and each added marker after it, so later markers paint
            // over earlier ones.
            drawMarker(canvas, currentMarker.color, currentMarker.position);
            for (BeatItem beatItem : markers) {
                drawMarker(canvas, beatItem.color, beatItem.position);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        lineBuffer = new float[w * 4];
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        waveHeight = h - getPaddingTop() - getPaddingBottom();
        // With amplitudeRatio 0.5 and a 100 px wave height, amplitudeScale is 50, so a sample of 1
        // draws a 50 px line.
        amplitudeScale = waveHeight * amplitudeRatio;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to default View handling when the view is disabled or there is nothing to
        // seek in.
        if (!isEnabled() || AndroidUtils.lengthOf(samples) == 0
                || durationPerSample <= 0 || visibleSampleCount <= 0 || pixelsPerSample <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            // DOWN and MOVE fall through to the seek below. UP and CANCEL only clear the pressed
            // state, and any other action is consumed without seeking.
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return true;
        }
        if (isPressed()) {
            float x = event.getX();
            x -= getPaddingLeft();
            // The touch is clamped to the drawn columns and then scaled. A touch 100 px in with
            // pixelsPerSample 20 seeks to 2000.
            x = Math.max(0, Math.min(visibleSampleCount, x));
            int newPosition = (int) (x * pixelsPerSample);
            if (position != newPosition) {
                position = newPosition;
                if (null != positionChangedListener) {
                    // The cast throws unless the listener is a WavePanel, and its deck's playback
                    // must be a MusicPlayer. The seek is sent only when a listener is set, but
                    // position updates and the view redraws either way.
                    Deck deck = ((WavePanel) positionChangedListener).deck;
                    ((MusicPlayer) deck.playback).seekTo(newPosition, false);
                    deck.timer.postUpdate();
                }
                invalidate();
            }
        }
        return true;
    }

    public void setSamples(float[] samples) {
        if (this.samples != samples) {
            // A new array resets position and all markers. Passing the same array only redraws.
            position = 0;
            currentMarker.position = 0;
            markers.clear();
        }
        this.samples = samples;
        invalidate();
    }

    public int getMaxSampleCount() {
        // Width available for columns; onDraw thins out samples beyond this count.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public void setDurationPerSample(float durationPerSample) {
        // This setter does not invalidate, so the new value takes effect at the next draw.
        this.durationPerSample = durationPerSample;
    }

    public void setPosition(int position) {
        if (this.position != position) {
            this.position = position;
            invalidate();
        }
    }

    public void setPositionChangedListener(OnPositionChangedListener positionChangedListener) {
        this.positionChangedListener = positionChangedListener;
    }

    public void setWaveLineColor(int waveLineColor) {
        this.waveLineColor = waveLineColor;
        invalidate();
    }

    public interface OnPositionChangedListener {

    }
}
