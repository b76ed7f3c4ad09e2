/*
 * Renders a scrollable, zoomable audio waveform with a start marker, an end marker and a playhead,
 * and turns touches into clip edits, seeks and scrolling. Every position (scroll offset, clip
 * ends, playhead) is kept in milliseconds and converted to pixels through the WaveModel each time
 * it is drawn or moved. onTouchEvent feeds the scale detector first and the gesture detector only
 * when no pinch is in progress. onDown picks whether a gesture drags a marker or scrolls the wave,
 * and onScroll and onFling then update state and invalidate. onDraw rebuilds the handle hit
 * rectangles on each frame, so onDown tests touches against the last drawn layout, and changes are
 * reported to the listener cast to AudioTrimActivity.
 */
package com.prisario.ringtone.model.soundclip;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import com.prisario.ringtone.activity.AudioTrimActivity;

import app.ui.browser.ClipExporter;
import app.audio.parser.SoundFile;
import app.audio.parser.WaveModel;
import util.MainPrefs;
import app.privacy.AndroidUtils;
import app.base.ColorUtil;
import music.mixer.audio.effect.dj.mixer.R;

public class AudioWaveView extends View implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Fraction of the drawable height the loudest frame may fill; drawWaveform scales every bar by
     * it.
     */
    private static final float DRAW_RATIO = 0.9F;
    public int waveColor = 0xFF00FFF8;
    public int maskColor = 0x26000000;
    public Paint textPaint;
    public int textColor = 0xFFFFFFFF;
    public int textSize = 12;
    public int textPadding = 2;
    public Paint positionPaint;
    public int positionColor = 0xFFFFFF00;
    public int positionStrokeWidth = 1;
    public Drawable leftMarker;
    public Drawable rightMarker;
    public Paint waveformPaint;
    public Paint markerPaint;
    public int markerColor = 0xFFFFFFFF;
    public int selectionColor = 0x33000000;
    public int markerStrokeWidth = 1;
    public int markerTop = 30;
    public int markerSize = 30;
    /**
     * Time in milliseconds of the last down that started a wave scroll; onTouchEvent treats an up
     * within 230 ms of it as a tap.
     */
    public long tapTime = -1;
    public ValueAnimator guideAnimator;

    /**
     * Scale factor at which zoom last changed; onScale compares the current factor with it so zoom
     * steps once per 0.2 of change.
     */
    public float lastScale = 0;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    public Rect waveBounds = new Rect(); // 波形的四个边界
    public Rect leftRect = new Rect();
    public Rect middleRect = new Rect();
    public Rect rightRect = new Rect();

    public boolean draggingLeftMarker;
    public boolean draggingRightMarker;
    public boolean scrollingWave;
    public boolean touching;
    /**
     * Set only once onScroll actually moves the wave; onFling ignores flings without it, and the
     * tap check in onTouchEvent needs it false.
     */
    public boolean canFling;
    /**
     * When true, onDraw reads the player position, keeps the playhead centred and keeps redrawing
     * itself.
     */
    public boolean playing;

    public Rect leftHandle = new Rect();
    public Rect rightHandle = new Rect();

    public int viewWidth, viewHeight; // 渲染区域宽和高
    public int paddingTop, paddingBottom; // 渲染区域内边距
    /**
     * Screen x values computed in onDraw: the scroll position in pixels, and the left and right
     * marker positions relative to it.
     */
    public float leftOffsetPx, leftClipPx, rightClipPx;
    public OnWaveListener waveListener; // 波形回调

    // 频谱seekbar的当前位置
    public int scrollOffset;
    /**
     * Playhead time in milliseconds; during playback onDraw replaces it with the player's
     * position.
     */
    public int currentPosition;
    /**
     * Selection start and end in milliseconds; the setters and drag code keep 0 <= leftClip <=
     * rightClip <= duration.
     */
    public int leftClip;
    public int rightClip = 15000;
    /**
     * When true the part between the markers is drawn in waveColor and the outside is shaded; when
     * false the colours and shading are swapped.
     */
    public boolean clipMiddle = true;

    public WaveModel waveModel;
    public OverScroller scroller;
    public boolean showGuide = false;
    /**
     * guideActive true means the left marker is pulsing; after the left marker is first pressed it
     * turns false while the right marker pulses.
     */
    public boolean guideActive = false;

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // These sizes are declared in dp and converted to pixels once here, so after construction
        // the fields hold pixels.
        textPadding = AndroidUtils.dpToPx(context, textPadding);

        markerStrokeWidth = AndroidUtils.dpToPx(context, markerStrokeWidth);
        positionStrokeWidth = AndroidUtils.dpToPx(context, positionStrokeWidth);
        markerTop = AndroidUtils.dpToPx(context, markerTop);
        markerSize = AndroidUtils.dpToPx(context, markerSize);

        Resources res = getResources();

        leftMarker = res.getDrawable(R.drawable.marker_left);
        rightMarker = res.getDrawable(R.drawable.marker_right);

        // The marker drawables must be loaded before this call because it sets their drawable
        // state.
        updateMarkerStates(false, true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        textPaint.setTextSize(AndroidUtils.spToPx(context, textSize));
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        positionPaint = new Paint();
        positionPaint.setAntiAlias(false);
        positionPaint.setColor(positionColor);
        positionPaint.setStrokeWidth(positionStrokeWidth);
        positionPaint.setStyle(Paint.Style.FILL);

        waveformPaint = new Paint();
        waveformPaint.setAntiAlias(false);
        waveformPaint.setColor(waveColor);
        waveformPaint.setStrokeWidth(1F);
        waveformPaint.setStyle(Paint.Style.FILL);

        markerPaint = new Paint();
        markerPaint.setAntiAlias(false);
        markerPaint.setColor(markerColor);
        markerPaint.setStrokeWidth(markerStrokeWidth);
        markerPaint.setStyle(Paint.Style.FILL);

        waveModel = new WaveModel();
        // frameSpacing is the x distance between drawn frames (see drawWaveform); it starts at 1
        // pixel.
        waveModel.frameSpacing = 1;

        scroller = new OverScroller(context);
        scaleDetector = new ScaleGestureDetector(context, this);

        gestureDetector = new GestureDetector(context, this);
        // Long press is turned off so a finger held still and then moved keeps producing scroll
        // events.
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * 加大频谱的缩放倍数
     */
    public boolean canZoomIn() {
        // True while a waveform is loaded and zoomLevel is below 5, the highest level zoomOut
        // increments to.
        WaveModel waveModel = this.waveModel;
        return waveModel.isLoaded() && waveModel.zoomLevel < (6 - 1);
    }

    public final void drawMarker(Canvas canvas, Drawable drawable, Rect bounds) {
        if (drawable == null) return;

        // Draws the handle only when its rectangle overlaps the wave area, so handles scrolled
        // fully off screen are skipped.
        if (waveBounds.left < bounds.right && bounds.left < waveBounds.right &&
                waveBounds.top < bounds.bottom && bounds.top < waveBounds.bottom || waveBounds.contains(bounds)) {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }

    /**
     * 计算波形的滚动偏移
     */
    @Override
    public void computeScroll() {
        // The scroller runs in pixels; its current x is converted back to milliseconds and clamped
        // to [0, duration] because scrollOffset is stored as time.
        if (scroller.computeScrollOffset()) {
            scrollOffset = waveModel.pixelsToTime(scroller.getCurrX());
            scrollOffset = Math.max(0, Math.min(scrollOffset, waveModel.duration));
            invalidate();
        }
    }

    /**
     * Sets the playhead to 0, then either resets the selection to the first 15000 ms (the whole
     * clip if shorter) or clamps the existing one into range, scrolls back toward the start and
     * reports both ends; e.g. reset with duration 9000 gives 0 to 9000.
     */
    public void updateClip(boolean reset) {
        int duration = waveModel.duration;
        currentPosition = 0;
        if (reset) {
            leftClip = 0;
            rightClip = Math.min(duration, 15000);
        } else {
            if (leftClip > duration) {
                leftClip = duration;
            }
            // e.g. left 4000, right 20000, duration 12000 gives right 12000; a leftClip past the
            // duration was first moved to it, so right then equals left.
            rightClip = Math.max(leftClip, Math.min(duration, rightClip));
        }
        ensureVisible(0);
        if (waveListener != null) {
            ((AudioTrimActivity) waveListener).onLeftClipChanged(leftClip, true);
            ((AudioTrimActivity) waveListener).onRightClipChanged(rightClip, true);
        }
        postInvalidate();
    }

    public int getDuration() {
        return waveModel.duration;
    }

    public SoundFile getSoundFile() {
        return waveModel.soundFile;
    }

    /**
     * Content width without horizontal padding; half of it is the centre line used by scrolling
     * and playhead following.
     */
    private int getViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * 滚动到指定位置
     */
    public final void scrollToTime(int time) {
        // Turns the target into its distance from the time now at the view centre; a positive
        // result means scrolling toward later audio.
        time -= scrollOffset + waveModel.pixelsToTime(getViewWidth() >> 1);
        // Pixels are computed from the absolute distance and the sign is restored afterwards.
        float desired = waveModel.timeToPixels(Math.abs(time));
        if (time < 0) {
            desired = -desired;
        }
        float actual = waveModel.timeToPixels(scrollOffset);
        // Clamps the new left-edge pixel into [0, maxScrollOffset] and keeps only the change; e.g.
        // actual 200 px with desired -500 px gives fx -200, stopping at the start.
        float fx = Math.max(0, Math.min(maxScrollOffset(waveModel.duration), actual + desired)) - actual;
        if (fx != 0) {
            // Animates over 1500 ms; computeScroll applies each step.
            scroller.startScroll((int) actual, 0, (int) fx, 0, 1500);
            invalidate();
        }
    }

    /**
     * 缩放频谱
     */
    public void zoomOut() {
        if (canZoomIn()) {
            scroller.abortAnimation();
            canFling = false;
            WaveModel waveModel = this.waveModel;
            if (waveModel.isLoaded() && waveModel.zoomLevel < 5) {
                waveModel.zoomLevel++;
                waveModel.applyZoom();
            }
            if (waveListener != null) {
                ((AudioTrimActivity) waveListener).onZoomChanged();
            }
            postInvalidate();
        }
    }

    /**
     * Decrements zoomLevel by one, down to 0, the counterpart of zoomOut; onScale calls it when
     * the fingers spread apart.
     */
    public void zoomIn() {
        WaveModel waveModel = this.waveModel;
        if (waveModel.isLoaded() && waveModel.zoomLevel > 0) {
            scroller.abortAnimation();
            canFling = false;
            if (waveModel.isLoaded() && waveModel.zoomLevel > 0) {
                waveModel.zoomLevel--;
                waveModel.applyZoom();
            }
            if (waveListener != null) {
                ((AudioTrimActivity) waveListener).onZoomChanged();
            }
            postInvalidate();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scroller.abortAnimation();
        int px = (int) e.getX();
        int py = (int) e.getY();

        touching = true;
        scrollingWave = false;
        canFling = false;
        draggingLeftMarker = false;
        draggingRightMarker = false;

        // Hit-tests against the handle rectangles placed by the last onDraw.
        if (leftHandle.contains(px, py)) {
            draggingLeftMarker = true;

            // animate: pressed!
            updateMarkerStates(true, false);

            // During the guide, the first press on the left marker stops its pulse, restores full
            // alpha and starts pulsing the right marker instead.
            if (showGuide && guideActive) {
                stopGuideAnimation();
                guideActive = false;
                leftMarker.setAlpha(255);
                // start animating the right marker
                startGuideAnimation(false);
            } else {
                invalidate();
            }
        } else if (rightHandle.contains(px,py)) {
            draggingRightMarker = true;

            // animate: pressed!
            updateMarkerStates(false, true);

            // The guide is in its right-marker stage only when guideActive is false; pressing the
            // right marker then ends the guide and writes false under key_clip_guide.
            if (showGuide && !guideActive) {
                stopGuideAnimation();
                rightMarker.setAlpha(255);
                showGuide = false;
                MainPrefs.getInstance().putBoolean2("key_clip_guide", false);
            }
            invalidate();
        } else {
            scrollingWave = true;
            tapTime = System.currentTimeMillis();
        }
        // The mode flags are already set at this point; returning false makes the gesture detector
        // report the down as unhandled, so the view gets no further events of this gesture.
        if (!isEnabled() || !waveModel.isLoaded()) {
            return false;
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Runs after the ACTION_UP handling in onTouchEvent, so the tap check there still sees
        // scrollingWave before these flags are cleared.
        draggingLeftMarker = false;
        draggingRightMarker = false;
        scrollingWave = false;
        canFling = false;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        final WaveModel waveModel;

        if (draggingLeftMarker) {
            waveModel = this.waveModel;
            int duration = waveModel.duration;

            final float max = waveModel.timeToPixels(duration);
            float leftMarkerFX = waveModel.timeToPixels(leftClip);

            // distanceX is the previous x minus the current x, so subtracting it moves the marker
            // along with the finger.
            leftMarkerFX -= distanceX;
            final float leftFX = Math.max(0, Math.min(leftMarkerFX, max));

            int leftClip = waveModel.pixelsToTime(leftFX);
            leftClip = Math.max(0, Math.min(leftClip, duration));
            // offset is how far the start moved; adding it to rightClip shifts the whole selection
            // and keeps its length until the end reaches the duration. E.g. 2000–8000 dragged by
            // +500 ms becomes 2500–8500; with duration 8200 the end stops at 8200.
            final int offset = leftClip - this.leftClip;

            this.leftClip = leftClip;

            // 右侧标记的位置也得移动
            rightClip += offset;

            // 保证不能超过最大的时长
            if (rightClip > duration) {
                rightClip = duration;
            }

            if (waveListener != null) {
                if (draggingLeftMarker) {
                    ((AudioTrimActivity) waveListener).editTimeView.setStartTimeSelect(true);
                }
                ((AudioTrimActivity) waveListener).onLeftClipChanged(this.leftClip, true);
                ((AudioTrimActivity) waveListener).onRightClipChanged(this.rightClip, true);
            }

            invalidate();

            return true;
        } else if (draggingRightMarker) {
            waveModel = this.waveModel;
            // This local rightClip holds the duration here and is reused below for the new end
            // time.
            int rightClip = waveModel.duration;

            final float leftClipPx = waveModel.timeToPixels(leftClip);
            final float maxPx = waveModel.timeToPixels(rightClip);

            float rightMarkerFX = waveModel.timeToPixels(this.rightClip);
            rightMarkerFX -= distanceX;
            // Clamped in pixels between the left marker and the end of the audio, so the end
            // marker never passes the start.
            final float markerFX = Math.max(leftClipPx, Math.min(rightMarkerFX, maxPx));

            int duration = rightClip;
            rightClip = waveModel.pixelsToTime(markerFX);
            rightClip = Math.max(leftClip, Math.min(rightClip, duration));

            this.rightClip = rightClip;

            if (waveListener != null) {
                if (draggingRightMarker) {
                    ((AudioTrimActivity) waveListener).editTimeView.setEndTimeSelect(true);
                }
                ((AudioTrimActivity) waveListener).onRightClipChanged(rightClip, true);
            }

            invalidate();

            return true;
        } else if (scrollingWave) {
            // Marks that the wave really moved, which lets onFling run and stops the release from
            // counting as a tap.
            canFling = true;
            waveModel = this.waveModel;
            int duration = waveModel.duration;
            float maxPx = maxScrollOffset(duration);

            float leftEdgeFX = waveModel.timeToPixels(scrollOffset);
            // Dragging left gives a positive distanceX and a larger offset, revealing later audio;
            // the maxScrollOffset limit stops the last frame at the centre line.
            leftEdgeFX += distanceX;
            leftEdgeFX = Math.max(0, Math.min(leftEdgeFX, maxPx));

            scrollOffset = waveModel.pixelsToTime(leftEdgeFX);
            scrollOffset = Math.max(0, Math.min(scrollOffset, duration));

            invalidate();
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;

                // This runs before the detectors see the event, so the flags from this gesture are
                // still set.
                if (draggingLeftMarker) {
                    if (!playing) {
                        // When paused, the released marker is brought to the view centre.
                        scrollToTime(leftClip);
                    }
                    if (waveListener != null) {
                        ((AudioTrimActivity) waveListener).onMarkerReleased(true);
                    }
                }
                if (draggingRightMarker) {
                    if (!playing) {
                        scrollToTime(rightClip);
                    }
                    if (waveListener != null) {
                        ((AudioTrimActivity) waveListener).onMarkerReleased(false);
                    }
                }
                WaveModel waveModel = this.waveModel;
                // A tap is a down away from both handles that never scrolled and lasted under 230
                // ms.
                if (waveModel.isLoaded() && scrollingWave && !canFling && (System.currentTimeMillis() - tapTime) < 230) {
                    float fx = waveModel.timeToPixels(scrollOffset);
                    // The tapped time is the scroll position plus the tap x, both converted
                    // through pixels.
                    int time = waveModel.pixelsToTime(fx + event.getX());

                    invalidate();

                    if (waveListener != null) {
                        if (time >= 0 && time <= waveModel.duration) {
                            AudioTrimActivity audioTrimActivity = (AudioTrimActivity) waveListener;
                            // In mode 3 a tap exports the current selection with the fade settings
                            // instead of seeking playback.
                            if (audioTrimActivity.modeView.getCurrentMode() == 3) {
                                ClipExporter exporter = ClipExporter.getInstance();
                                exporter.saveClip(audioTrimActivity, audioTrimActivity.waveView.getSoundFile(), audioTrimActivity.audioInfo.audio, audioTrimActivity.waveView.getLeftClipPosition(),
                                        audioTrimActivity.waveView.getRightClipPosition(), audioTrimActivity.fadeSettings.fade);
                            } else {
                                audioTrimActivity.player.seekTo(time);
                                if(!audioTrimActivity.player.isPlaying()) {
                                    audioTrimActivity.player.play();
                                }
                            }
                        }
                    }
                }
                break;
        }
        // Pinch events go to the scale detector first; the gesture detector sees events only while
        // no pinch is in progress, so one move does not both zoom and scroll, and its result
        // replaces the scale detector's.
        boolean ta = scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            ta = gestureDetector.onTouchEvent(event);
        }
        return ta;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocity is negated because the offset grows as content moves left; the fling is bounded
        // to [0, maxScrollOffset] px and computeScroll turns each step back into time.
        if (canFling) {
            final int duration = waveModel.duration;
            float maxPx = maxScrollOffset(duration);
            float currentFX = waveModel.timeToPixels(scrollOffset);
            scroller.fling(
                    (int) currentFX, 0,
                    (int) -velocityX, 0,
                    0, (int) maxPx,
                    0, 0);
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Largest left-edge pixel offset that puts the given time at the view centre; e.g. 3000 px of
     * audio in a 1000 px view allows 2500 px, and audio shorter than half the view allows none.
     */
    public final float maxScrollOffset(int rightClip) {
        final float halfDistance = getViewWidth() >> 1;
        float maxPx = waveModel.timeToPixels(rightClip);
        return maxPx <= halfDistance ? 0 : maxPx - halfDistance;
    }

    // 保证在屏幕可视范围内
    public final void ensureVisible(int time) {
        // spaceLeft is the time span covered by the visible width.
        int spaceLeft = waveModel.pixelsToTime(getViewWidth());

        int delta = time - scrollOffset;
        // Re-centres when the time is left of the visible range, within 1000 ms of its left edge,
        // or within 1000 ms of its right edge; e.g. span 10000, offset 5000, time 14500 gives
        // delta 9500 >= 9000 and scrolls.
        if (delta < 1000 || delta >= spaceLeft - 1000) {
            scrollToTime(time);
        }
    }

    public int getLeftClipPosition() {
        return leftClip;
    }

    public int getRightClipPosition() {
        return rightClip;
    }

    /**
     * Switches each marker between pressed and empty drawable state; a null marker is skipped.
     */
    public final void updateMarkerStates(boolean leftPressed, boolean rightPressed) {
        if (leftMarker != null) {
            leftMarker.setState(leftPressed ? ColorUtil.STATE_PRESSED : ColorUtil.EMPTY_STATE);
        }
        if (rightMarker != null) {
            rightMarker.setState(rightPressed ? ColorUtil.STATE_PRESSED : ColorUtil.EMPTY_STATE);
        }
    }

    public void setLeftClipPosition(int position, boolean updateText) {
        // Clamped to [0, rightClip] so the start never passes the end; while playing, the view is
        // left to the playback following in onDraw.
        leftClip = Math.max(0, Math.min(position, rightClip));
        if (!playing) {
            ensureVisible(leftClip);
            postInvalidate();
        }
        if (waveListener != null) {
            ((AudioTrimActivity) waveListener).onLeftClipChanged(leftClip, updateText);
        }
    }

    public void setRightClipPosition(int position, boolean updateText) {
        // Clamped to [leftClip, duration] so the end never precedes the start or passes the
        // audio's end.
        rightClip = Math.max(leftClip, Math.min(position, getDuration()));
        if (!playing) {
            ensureVisible(rightClip);
            postInvalidate();
        }
        if (waveListener != null) {
            ((AudioTrimActivity) waveListener).onRightClipChanged(rightClip, updateText);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The handle rectangles are cleared first so that, while no waveform is loaded, onDown
        // finds no handle to grab.
        leftRect.setEmpty();
        middleRect.setEmpty();
        rightRect.setEmpty();
        leftHandle.setEmpty();
        rightHandle.setEmpty();
        canvas.drawColor(0);

        final WaveModel model = waveModel;
        if (!model.isLoaded()) {
            return;
        }

        int drawStartFrame, endClipFrame, drawEndFrame;

        final int drawWidth;

        // leftOffsetPx is the scroll position in pixels; subtracting it turns the clip times into
        // screen x values.
        leftOffsetPx = waveModel.timeToPixels(this.scrollOffset);
        leftClipPx = waveModel.timeToPixels(leftClip) - leftOffsetPx;
        rightClipPx = waveModel.timeToPixels(rightClip) - leftOffsetPx;

        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();

        viewWidth = getWidth();
        drawWidth = viewWidth ;
        viewHeight = getHeight() - paddingTop - paddingBottom;
        waveBounds.set(0, paddingTop, viewWidth, viewHeight);

        final float[] fr = model.frames;

        waveformPaint.setColor(waveColor);

        float framesPerPixel = model.frameSpacing;

        final int scrollOffset = this.scrollOffset;
        // The first visible frame is the scroll time divided by milliseconds per frame, clamped to
        // the frame array, or -1 when there are no frames.
        drawStartFrame = fr == null || fr.length == 0 ? -1 : Math.max(0, Math.min((int) (scrollOffset / model.getMillisPerFrame()), model.frames.length - 1));
        // Adds how many frames fit across the width, rounded up; with frameSpacing 2 and width
        // 1001 px that is 501 frames.
        drawEndFrame = drawStartFrame + (int) ((drawWidth + framesPerPixel - 1) / framesPerPixel);
        if (drawStartFrame <= 0) {
            drawStartFrame = 0;
        }
        if (drawEndFrame >= fr.length - 1) {
            drawEndFrame = fr.length - 1;
        }

        // Frame counts from the view's left edge to each marker, rounded up; added to
        // drawStartFrame they give the frame index under each marker.
        final int endLeftClipFrameOffset = (int) ((leftClipPx + framesPerPixel - 1) / framesPerPixel);
        endClipFrame = (int) ((rightClipPx + framesPerPixel - 1) / framesPerPixel);

        waveformPaint.setColor(clipMiddle ? maskColor : waveColor);

        // The waveform is drawn in three passes: before the left marker, after the right marker,
        // then between them, with the middle range one frame shorter at each end so the boundary
        // frames come only from the outer passes.
        drawWaveform(canvas, waveformPaint, fr, framesPerPixel, drawStartFrame, drawStartFrame + endLeftClipFrameOffset, drawStartFrame, drawEndFrame);

        drawWaveform(canvas, waveformPaint, fr, framesPerPixel, drawStartFrame + endClipFrame, drawEndFrame, drawStartFrame, drawEndFrame);

        waveformPaint.setColor(clipMiddle ? waveColor : maskColor);
        drawWaveform(canvas, waveformPaint, fr, framesPerPixel, 1 + drawStartFrame + endLeftClipFrameOffset, -1 + drawStartFrame + endClipFrame, drawStartFrame, drawEndFrame);

        textPaint.setColor(textColor);

        // 时间刻度每隔140帧绘制一次
        int distance = model.frameSpacing * 140;
        // sec is the milliseconds spanned by one 140-frame tick interval, and distance is that
        // interval's width in pixels.
        float sec = model.getMillisPerFrame() * 140F;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent) + textPadding;
        final float bottom = getPaddingTop() + textHeight;
        // Starts one tick before the first visible one so a label straddling the left edge is
        // still drawn, and runs to the tick beyond the right edge.
        int px = (int) (leftOffsetPx / distance) - 1;
        for (int s = (drawWidth + distance - 1) / distance + (px + 1); px <= s; px++) {
            String text = "";
            float x = px * distance - leftOffsetPx;
            // Ticks before time zero get an empty label; the rest show mm:ss, e.g. tick 3 at 50 ms
            // per frame is 3 × 7000 = 21000 ms, drawn as 00:21.
            if (px >= 0) {
                int msec = (int) (px * sec);
                int sec1 = msec / 1000;
                int min = sec1 / 60;
                sec1 %= 60;
                StringBuffer sb = new StringBuffer();
                if (min < 10) {
                    sb.append("0");
                }
                sb.append(min);
                sb.append(":");
                if (sec1 < 10) {
                    sb.append("0");
                }
                sb.append(sec1);
                text = sb.toString();
            }
            canvas.drawText(text, x, bottom, textPaint);
        }
        boolean scrolling = false;

        // While playing, unless the user is touching or a scroll is running, a zero-length scroll
        // moves the wave at once so the playhead time sits at the view centre; computeScroll
        // applies it.
        if (playing) {
            currentPosition = ((AudioTrimActivity) waveListener).player.getPosition();
            scrolling = !scroller.isFinished();
            if (!touching && scroller.isFinished() && currentPosition > 0) {
                int delta = currentPosition - (scrollOffset + waveModel.pixelsToTime(this.getViewWidth() >> 1));
                float desired = waveModel.timeToPixels(Math.abs(delta));
                if (delta < 0) {
                    desired = -desired;
                }
                float actual = waveModel.timeToPixels(scrollOffset);
                float fx = Math.max(0, Math.min(maxScrollOffset(waveModel.duration), actual + desired)) - actual;
                if (fx != 0) {
                    scroller.startScroll((int) actual, 0, (int) fx, 0, 0);
                }
            }
        }

        final float seekPx;
        // The playhead is drawn at its true x before it reaches the centre, while touching, when
        // paused or during a scroll; otherwise it is pinned to the centre to match the following
        // above.
        if (waveModel.timeToPixels(currentPosition) < this.getViewWidth() >> 1 || touching || !this.playing || scrolling) {
            seekPx = waveModel.timeToPixels(currentPosition) - leftOffsetPx;
        } else {
            seekPx = getViewWidth() >> 1;
        }

        positionPaint.setColor(positionColor);
        drawVerticalLine(canvas, positionPaint, seekPx);

        int leftClipPosition = (int) leftClipPx;
        int rightClipPosition = (int) rightClipPx;

        markerPaint.setColor(selectionColor);
        // Shades either the two areas outside the selection or the selection itself, the opposite
        // of where the waveform was drawn in waveColor.
        if (clipMiddle) {
            leftRect.set(0, 0, leftClipPosition, getHeight());
            rightRect.set(rightClipPosition, 0, viewWidth, getHeight());
            canvas.drawRect(leftRect, markerPaint);
            canvas.drawRect(rightRect, markerPaint);
        } else {
            middleRect.set(leftClipPosition, 0, rightClipPosition, getHeight());
            canvas.drawRect(middleRect, markerPaint);
        }

        markerPaint.setColor(markerColor);
        drawVerticalLine(canvas, markerPaint, leftClipPosition);
        drawVerticalLine(canvas, markerPaint, rightClipPosition);

        // Hit rectangles for onDown: the left handle hangs right of the left marker near the top,
        // the right handle left of the right marker near the bottom, both markerSize square and
        // markerTop from their edge.
        leftHandle.set(leftClipPosition, markerTop, leftClipPosition + markerSize, markerSize + markerTop);
        rightHandle.set(rightClipPosition - markerSize, paddingTop + viewHeight - markerSize - markerTop, rightClipPosition,
                paddingTop + viewHeight - markerTop);

        // Each handle is shifted outward by half the line width so it sits flush with the outer
        // edge of its marker line.
        int markerOffset = markerStrokeWidth >> 1;
        leftHandle.offset(-markerOffset, 0);
        rightHandle.offset(markerOffset, 0);

        drawMarker(canvas, leftMarker, leftHandle);
        drawMarker(canvas, rightMarker, rightHandle);

        // Requests another frame while playing so the playhead keeps advancing with no outside
        // invalidation.
        if (playing) {
            invalidate();
        }
    }

    public final void drawVerticalLine(Canvas canvas, Paint paint, float fx) {
        // Lines whose x falls outside the view width are skipped.
        if (fx < 0 || fx > viewWidth) return;

        canvas.drawLine(fx, 0, fx, getHeight(), paint);
    }

    public final void drawWaveform(Canvas canvas, Paint paint, float[] heights, float lScale, int l, int r, int l1, int r1) {
        // The drawing range [l, r] is intersected with the visible range [l1, r1]; an empty result
        // draws nothing.
        if (l > r || l > r1 || r < l1)
            return;

        if (l < l1)
            l = l1;
        if (r > r1)
            r = r1;

        if (l > r)
            return;

        float x;
        float y;

        // The loop also stops at the array bounds, so indices outside the frame array are never
        // read.
        for (; l >= 0 && l < heights.length && l <= r; l++) {
            // Each bar's height is a share of the drawable height, at least 1 px, centred
            // vertically below paddingTop; its x is the frame index times the spacing minus the
            // scroll pixels.
            float height = Math.max(1F, viewHeight * heights[l] * DRAW_RATIO);
            x = l * lScale - leftOffsetPx;
            y = (viewHeight - height) / 2F + paddingTop;
            canvas.drawLine(x, y, x, y + height, paint);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning false means no event is marked handled, so the factor stays relative to the
        // start of the pinch; zoom steps each time it moves 0.2 past the factor at the last step.
        if (detector.getScaleFactor() - lastScale > 0.2) {
            lastScale = detector.getScaleFactor();
            zoomIn();
        } else if (detector.getScaleFactor() - lastScale < -0.2) {
            lastScale = detector.getScaleFactor();
            zoomOut();
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Records the starting factor so the first zoom step needs a full 0.2 change.
        lastScale = detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    public void setClipMiddle(boolean clipMiddle) {
        this.clipMiddle = clipMiddle;
        postInvalidate();
    }

    public void setCurrentPosition(int currentPosition) {
        // Clamped to [0, duration]; during playback onDraw replaces it with the player position.
        this.currentPosition = Math.max(0, Math.min(currentPosition, getDuration()));
        postInvalidate();
    }

    public void setOnWaveListener(OnWaveListener onWaveListener) {
        this.waveListener = onWaveListener;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        postInvalidate();
    }

    public interface OnWaveListener {

    }

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
        // Starting the guide restores both markers to full alpha and pulses the left one;
        // stopGuideAnimation runs first so only one animator is active.
        if (showGuide) {
            leftMarker.setAlpha(255);
            rightMarker.setAlpha(255);
            guideActive = true;
            stopGuideAnimation();
            // only the left marker will be animated
            startGuideAnimation(true);
        }
    }

    public final void startGuideAnimation(boolean left) {
        // Pulses a marker's alpha between 0 and 255 every 500 ms, reversing indefinitely until
        // stopGuideAnimation cancels it.
        guideAnimator = ValueAnimator.ofInt(0, 255);
        guideAnimator.setDuration(500);
        guideAnimator.setRepeatMode(ValueAnimator.REVERSE);
        guideAnimator.setRepeatCount(ValueAnimator.INFINITE);
        guideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                Drawable marker = left ? leftMarker : rightMarker;
                marker.setAlpha(value);
                invalidate();
            }
        });
        guideAnimator.start();
    }

    public void stopGuideAnimation() {
        // Cancelling and clearing the field lets startGuideAnimation run again without leaving an
        // earlier animator going.
        if (guideAnimator != null) {
            guideAnimator.cancel();
            guideAnimator = null;
        }
    }
}
