/*
 * Renders an audio waveform that scrolls under a fixed center cursor: each pixel column draws one
 * amplitude bar from samples, with tick marks, an optional selection band and vertical marker
 * lines drawn over the bars. onSizeChanged must run first, since it sets the content size, the
 * baseline and the tick extents that onDraw relies on; onDraw then derives pixelsPerSample and
 * sampleCount from tempo on every frame. While playing, onDraw pulls the position from the deck of
 * the WavePanel given as listener, and computeScroll keeps requesting frames. When not playing,
 * setPosition or a horizontal drag through the GestureDetector moves playPosition, and a drag also
 * seeks the deck.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.audio.mixer.stream.Deck;
import app.audio.system.MusicPlayer;
import d.e.j.k.loop.BeatItem;
import app.ui.sidepanel.WavePanel;
import app.privacy.AndroidUtils;
import music.mixer.audio.effect.dj.mixer.R;

import java.util.ArrayList;
import java.util.List;

public class WaveView extends View implements GestureDetector.OnGestureListener {
    public Paint paint;
    public int selectionStart, selectionEnd;
    public Rect selectionRect;
    /**
     * Amplitude values scaled by maxBarHeight, so a value of 1 gives a bar of amplitudeRatio times
     * the content height.
     */
    public float[] samples;
    /**
     * Reused for drawLines, four floats (x0, y0, x1, y1) per bar; onSizeChanged sizes it to the
     * view width and onDraw grows it if a frame needs more bars.
     */
    public float[] linesBuffer;
    public int sampleCount;
    /**
     * Position in the units the deck reports; dividing it by pixelsPerSample gives the pixel
     * column shown at the center.
     */
    public int playPosition;
    public int lineColor = 0xff2d2e73;
    public int tickColor = 0xffffffff;
    public int shortTickColor = 0xffffffff;
    public float barHeightRatio = 0.9f;
    public float shortTickRatio = 0.8f;
    public float amplitudeRatio = 0.9f;
    public int cursorColor = 0xffffff00;
    public int selectionColor = 0x8affffff;
    public float tempo = 1f;
    public boolean touchActive;
    public boolean playing;
    public boolean bottomAligned = true;
    public int tickSpacing;
    /**
     * Set to 500 divided by tickSpacing, so with pixelsPerSample = tempo * durationPerSample each
     * tick step of tickSpacing / tempo columns spans 500 position units at any tempo: tickSpacing
     * 256 and tempo 2 give a tick every 128 columns, and 128 * 2 * 500 / 256 = 500.
     */
    public float durationPerSample;
    public float tickTop, tickBottom, shortTickTop, shortTickBottom;
    public int tickWidth, shortTickWidth, cursorWidth;
    public GestureDetector gestureDetector;
    public BeatItem mainMarker;
    public List<BeatItem> markers;
    public int minBarHeight;
    public float baseY;
    public int contentWidth, contentHeight;
    public PositionChangedListener positionListener;
    /**
     * Position units per pixel column, recomputed in each onDraw; it stays 0 before the first
     * frame, which onTouchEvent checks before handling gestures.
     */
    public float pixelsPerSample;
    public float maxBarHeight;
    public boolean selectionVisible;

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickSpacing = AndroidUtils.dpToPx(context, 128f);
        minBarHeight = AndroidUtils.dpToPx(context, 2f);
        tickWidth = AndroidUtils.dpToPx(context, 1f);
        shortTickWidth = AndroidUtils.dpToPx(context, 1f);
        cursorWidth = AndroidUtils.dpToPx(context, 1f);
        // Attributes are read by index into R.styleable.WaveView, each falling back to the default
        // already in the field.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
            bottomAligned = array.getBoolean(12, bottomAligned);
            tickSpacing = (int) array.getDimension(8, tickSpacing);
            lineColor = array.getColor(3, lineColor);
            tickColor = array.getColor(5, tickColor);
            shortTickColor = array.getColor(9, shortTickColor);
            minBarHeight = (int) array.getDimension(4, minBarHeight);
            tickWidth = (int) array.getDimension(7, tickWidth);
            shortTickWidth = (int) array.getDimension(11, shortTickWidth);
            barHeightRatio = array.getFloat(6, barHeightRatio);
            shortTickRatio = array.getFloat(10, shortTickRatio);
            cursorWidth = (int) array.getDimension(0, cursorWidth);
            amplitudeRatio = array.getFloat(13, amplitudeRatio);
            cursorColor = array.getColor(14, cursorColor);
            selectionColor = array.getColor(2, selectionColor);
            array.recycle();
        }
        // Computed after the attributes so that a styled tickSpacing is used.
        durationPerSample = 500F / tickSpacing;
        selectionRect = new Rect();
        mainMarker = new BeatItem("", 0, Color.RED);
        markers = new ArrayList<>(7);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        gestureDetector = new GestureDetector(context, this);
    }

    /**
     * Converts a position to a view x the same way as the play position and draws a vertical line
     * only when it falls within left..right; callers set the stroke width beforehand.
     */
    public final void drawMarker(Canvas canvas, int color, int position, float top, float bottom, int translateX, int left, int right) {
        paint.setColor(color);
        float x = position / pixelsPerSample + translateX;
        if (x >= left && x <= right) {
            canvas.drawLine(x, top, x, bottom, paint);
        }
    }

    public void setSamples(float[] samples) {
        // Only a different array resets position and markers; passing the same array again just
        // redraws it.
        if (this.samples != samples) {
            playPosition = 0;
            markers.clear();
            mainMarker.position = 0;
        }
        this.samples = samples;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScroll runs as part of drawing, so invalidating here keeps frames coming while
        // playing and lets onDraw follow the deck.
        if (playing) {
            invalidate();
        }
    }

    public float getDurationPerSample() {
        return durationPerSample;
    }

    public int getPosition() {
        return playPosition;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = contentWidth;
        // Content size stays 0 until onSizeChanged has run.
        if (width <= 0 || contentHeight <= 0) {
            return;
        }
        float tempo = this.tempo;
        // Guards the divisions by tempo below.
        if (tempo <= 0) {
            return;
        }
        pixelsPerSample = tempo * durationPerSample;
        // One column per tempo samples, rounded: 1000 samples at tempo 2 give 500 columns.
        sampleCount = Math.round(AndroidUtils.lengthOf(samples) / tempo);
        if (sampleCount <= 0 || pixelsPerSample <= 0) {
            return;
        }
        if (playing) {
            // Reading the deck this way requires positionListener to be a WavePanel whenever
            // playing is true; the live position is clamped into 0..getRawPosition().
            int duration = ((WavePanel) positionListener).deck.getRawPosition();
            playPosition = ((WavePanel) positionListener).deck.getCurrentPosition();
            playPosition = Math.max(0, Math.min(playPosition, duration));
        }
        int sampleIndex = (int) (playPosition / pixelsPerSample);
        int paddingLeft = getPaddingLeft();
        int right = paddingLeft + width;

        // 绘制时，以sampleIndex映射到控件的中间
        int translateX = paddingLeft + (width >> 1) - sampleIndex;

        paint.setStrokeWidth(1);
        paint.setColor(cursorColor);
        // The visible columns run half the width to each side of the center; from and to clamp
        // them to the existing columns 0..sampleCount, so near either end part of the view stays
        // empty.
        int start = sampleIndex - (width >> 1);
        int end = sampleIndex + (width >> 1);
        int from = start < 0 ? 0 : start;
        int to = end > sampleCount ? sampleCount : end;
        if (to > from) {
            int count = to - from;
            // count is at most width, the span between start and end, so a buffer of width lines
            // covers a full frame.
            if (linesBuffer == null) {
                linesBuffer = new float[width * 4];
            } else if (linesBuffer.length / 4 < count) {
                linesBuffer = new float[count * 4];
            }

            for (int i = from, j = 0; i < to; i++, j++) {
                // Maps column i back to sample i * tempo, because pixelsPerSample /
                // durationPerSample equals tempo; tempo 2 reads every second sample.
                int index = (int) ((i * pixelsPerSample) / durationPerSample);
                float value = (index >= 0 && index < samples.length) ? samples[index] : 0;
                float pos = maxBarHeight * value;
                // Bars never drop below minBarHeight, so silent stretches still show a thin line.
                pos = pos < minBarHeight ? minBarHeight : pos;
                float x = translateX + i;
                // Bars grow up from the bottom baseline when bottomAligned, otherwise down from
                // the top one.
                float y2 = bottomAligned ? baseY - pos : baseY + pos;
                int k = j * 4;
                linesBuffer[k] = x;
                linesBuffer[k + 1] = baseY;
                linesBuffer[k + 2] = x;
                linesBuffer[k + 3] = y2;
            }
            canvas.drawLines(linesBuffer, 0, count * 4, paint);

            // Tick marks over the unclamped visible range; every fourth one is a long tick
            float step = tickSpacing / tempo;
            // One extra tick index before and two after keep partly visible ticks from being lost
            // to truncation; the check below discards ticks outside the samples or outside the
            // padded area.
            int tickStart = (int) (start / step) - 1;
            int tickEnd = (int) (end / step) + 2;
            // Tracks whether paint already holds the short tick style, so runs of short ticks skip
            // resetting it; a long tick clears the flag because it changes the paint.
            boolean isShortTicksColorSet = false;
            for (int i = tickStart; i < tickEnd; i++) {
                float tickPosition = i * step;
                float x = translateX + tickPosition;
                if (tickPosition >= 0 && tickPosition < sampleCount && x >= paddingLeft && x <= right) {
                    if (i % 4 == 0) {
                        paint.setColor(tickColor);
                        paint.setStrokeWidth(tickWidth);
                        canvas.drawLine(x, tickTop, x, tickBottom, paint);
                        isShortTicksColorSet = false;
                    } else {
                        if (!isShortTicksColorSet) {
                            paint.setColor(shortTickColor);
                            paint.setStrokeWidth(shortTickWidth);
                            isShortTicksColorSet = true;
                        }
                        canvas.drawLine(x, shortTickTop, x, shortTickBottom, paint);
                    }
                }
            }
            // A closing long tick marks the last column, independent of the tick grid.
            float lastTickX = sampleCount + translateX - 1;
            paint.setColor(tickColor);
            paint.setStrokeWidth(tickWidth);
            if (lastTickX >= paddingLeft && lastTickX <= right) {
                canvas.drawLine(lastTickX, tickTop, lastTickX, tickBottom, paint);
            }

            // Both selection bounds are positions converted to columns, shifted into view
            // coordinates and clamped to the padded area; the band spans the long tick height.
            if (selectionVisible) {
                float selectionStartPixel = selectionStart;
                int endPixel = (int) (selectionEnd / pixelsPerSample);
                sampleIndex = (int) tickTop;
                int translate = (int) tickBottom;
                selectionStartPixel = (int) (selectionStartPixel / pixelsPerSample);
                selectionStartPixel = selectionStartPixel + translateX;
                selectionStartPixel = selectionStartPixel < paddingLeft ? paddingLeft : selectionStartPixel;
                selectionStartPixel = selectionStartPixel > right ? right : selectionStartPixel;
                // selectionEnd is an end position, so the right edge needs no start added.
                int selectionEndPixel = endPixel + translateX;
                selectionEndPixel = selectionEndPixel < paddingLeft ? paddingLeft : selectionEndPixel;
                selectionEndPixel = selectionEndPixel > right ? right : selectionEndPixel;

                selectionRect.set((int) selectionStartPixel, sampleIndex, (int) selectionEndPixel, translate);
                // The rect is empty when both edges clamp to the same side or the end lies before
                // the start, and then nothing is drawn.
                if (!selectionRect.isEmpty()) {
                    paint.setColor(selectionColor);
                    canvas.drawRect(selectionRect, paint);
                }
            }
            // Markers come last so they sit on top of bars, ticks and selection; mainMarker is
            // drawn before the others.
            paint.setStrokeWidth(cursorWidth);
            drawMarker(canvas, mainMarker.color, mainMarker.position, tickTop, tickBottom, translateX, paddingLeft, right);
            for (BeatItem marker : markers) {
                drawMarker(canvas, marker.color, marker.position, tickTop, tickBottom, translateX, paddingLeft, right);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sized from the full width, which covers the content width onDraw fills.
        linesBuffer = new float[w * 4];
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        contentWidth = w - paddingLeft - paddingRight;
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        contentHeight = h - paddingTop - paddingBottom;

        // baseY is the inner bottom edge when bottomAligned, otherwise the inner top edge; bars
        // and ticks all start from it.
        baseY = bottomAligned ? h - paddingBottom : paddingTop;
        maxBarHeight = contentHeight * amplitudeRatio;
        // Example: a contentHeight of 100 with the default ratios gives bars up to 90 px, long
        // ticks of 90 px and short ticks of 72 px.
        float barHeight = contentHeight * barHeightRatio;
        if (bottomAligned) {
            tickBottom = baseY;
            tickTop = baseY - barHeight;

            shortTickBottom = baseY;
            shortTickTop = baseY - barHeight * shortTickRatio;
        } else {
            tickTop = baseY;
            tickBottom = baseY + barHeight;
            shortTickTop = baseY;
            shortTickBottom = baseY + barHeight * shortTickRatio;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true here is what makes the GestureDetector go on to report scrolls.
        touchActive = true;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (touchActive) {
            // distanceX is the previous x minus the current x, so dragging left moves forward; the
            // offset is clamped to 0..sampleCount columns before converting back to a position.
            float offset = (playPosition / pixelsPerSample);
            offset += distanceX;
            offset = Math.max(0, Math.min(sampleCount, offset));
            playPosition = (int) (offset * pixelsPerSample);
            if (positionListener != null) {
                // A drag seeks the deck directly, which requires the listener to be a WavePanel
                // and its playback a MusicPlayer.
                Deck deck = ((WavePanel) positionListener).deck;
                ((MusicPlayer) deck.playback).seekTo(playPosition, false);
                deck.timer.postUpdate();
            }
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without samples, or before a frame has set sampleCount and pixelsPerSample, touches go
        // to the default View handling, so onScroll never divides by a zero scale.
        if (AndroidUtils.lengthOf(samples) == 0 || sampleCount == 0 || pixelsPerSample <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setPressed(false);
                onSingleTapUp(event);
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    public void setPosition(int position) {
        if (!playing && AndroidUtils.lengthOf(samples) > 0) {
            // The upper bound is the position of the last column, samples.length *
            // durationPerSample, which equals sampleCount * pixelsPerSample at any tempo; calls
            // are ignored while playing because onDraw then takes the deck's position.
            position = Math.max(0, Math.min((int) (samples.length * durationPerSample), position));
            if (position != playPosition) {
                playPosition = position;
                invalidate();
            }
        }
    }

    public void setTempo(float tempo) {
        // No clamping here: a tempo of 0 or less makes onDraw draw nothing.
        this.tempo = tempo;
        invalidate();
    }

    public void setPositionChangedListener(PositionChangedListener positionListener) {
        this.positionListener = positionListener;
    }

    public interface PositionChangedListener {
    }
}
