/*
 * Draws and drives a slider that runs horizontally or vertically, with a filled track, tick marks
 * on both sides, a drawable thumb and, while dragging, a value label. The constructor reads styled
 * attributes, onSizeChanged works out the background, track and thumb sizes, and onDraw paints
 * from those rectangles and the current progress. Touch drags turn finger movement into progress
 * units, can snap to a start point, and report to a SeekBarChangeListener. Setting progress from
 * code clamps the value to 0..max, recomputes the geometry, redraws and notifies the listener only
 * when the value really changes.
 */
package com.prisario.mix.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;

import music.mixer.audio.effect.dj.mixer.R;
import app.privacy.AndroidUtils;
import app.base.ColorUtil;

public class CustomSeekBar extends View {

    /**
     * When true the slider runs bottom to top and progress grows as the finger moves up; otherwise
     * it runs left to right.
     */
    public boolean vertical;
    /**
     * When true the fill grows outward from the middle of the track, with one color below half and
     * another at or above half.
     */
    public boolean centered;
    /**
     * With thumbInset the thumb centre travels inside the background, and the background is
     * shortened at each end by thumbInsetRatio times the thumb's length along the axis.
     */
    public boolean thumbInset;
    public float thumbInsetRatio;
    public int max;
    public int progress;
    public int progressBgColor;
    public int progressColor;
    public int progressColorLeftBottom;
    public int progressColorRightTop;
    public int disabledColor;
    /**
     * The tick layout needs both scaleCount and scaleGroupSize to be at least 2; otherwise no
     * ticks are drawn.
     */
    public int scaleCount;
    public int scaleGroupSize;
    public int scaleLineColor;
    public int scaleLineActiveColor;
    public int scaleLineShortColor;
    public int scaleLineShortActiveColor;
    public float scaleLineWidth;
    public float scaleLineShortWidth;
    public float scaleLinePadding;
    public float scaleLineSpaceRatio;
    public float textSize;
    public int trackThickness;
    public float cornerRadius;
    public Drawable thumbDrawable;
    /**
     * Distance in progress units around startPoint within which a drag snaps onto startPoint.
     */
    public int touchSlop;
    /**
     * Thumb size in pixels, recomputed in onSizeChanged from the view size and the drawable's
     * aspect ratio.
     */
    public float thumbWidth;
    public float thumbHeight;

    /**
     * Extra margin around the thumb, in pixels, that still counts as touching it when a drag
     * begins.
     */
    public final float touchPadding;
    public final Rect thumbRect;
    public final RectF touchRect;
    public final RectF trackRect;
    public final RectF backgroundRect;
    public final RectF progressRect;
    public final PointF lastTouch;
    public final Paint fillPaint;
    public final Paint textPaint;
    /**
     * A negative value (the default -1) turns snapping off; zero or more is the progress value
     * that drags snap onto.
     */
    public int startPoint;
    public boolean dragging;
    /**
     * Drag progress with no clamp, used only by the snapping path, so it can run past 0 or max
     * while the shown progress stays clamped.
     */
    public int dragStartProgress;

    // 事件监听器
    public SeekBarChangeListener listener;
    /**
     * The running progress animation, kept so that a new set call can cancel it first.
     */
    public ObjectAnimator animator;
    /**
     * When both are 0, or rangeStart is not below rangeEnd, no value label is shown during a drag.
     */
    public int rangeStart;
    public int rangeEnd;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        vertical = false;
        centered = false;
        thumbInset = false;
        thumbInsetRatio = 0f;
        max = 1000;
        progress = 0;
        progressBgColor = Color.BLACK;
        progressColor = Color.BLUE;
        progressColorLeftBottom = Color.RED;
        progressColorRightTop = Color.BLUE;
        disabledColor = 0xFF808080;
        scaleCount = 5;
        scaleGroupSize = 2;
        scaleLineColor = Color.GRAY;
        scaleLineActiveColor = Color.GRAY;
        scaleLineShortColor = Color.GRAY;
        scaleLineShortActiveColor = Color.GRAY;
        // The size defaults are given in dp here and changed to pixels below, before any attribute
        // values are read.
        scaleLineWidth = 1;
        scaleLineShortWidth = 1;
        scaleLinePadding = 0;
        scaleLineSpaceRatio = 0.5f;
        textSize = 12;
        startPoint = -1;
        trackThickness = AndroidUtils.dpToPx(context, 12);
        // Attribute dimensions come back already in pixels, so only these defaults need the dp
        // conversion.
        scaleLineWidth = AndroidUtils.dpToPx(context, scaleLineWidth);
        scaleLineShortWidth = AndroidUtils.dpToPx(context, scaleLineShortWidth);
        scaleLinePadding = AndroidUtils.dpToPx(context, scaleLinePadding);
        textSize = AndroidUtils.dpToPx(context, textSize);
        // Each attribute is read by its styleable index, and the value set above is kept when the
        // attribute is absent.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
            vertical = array.getBoolean(26, vertical);
            centered = array.getBoolean(22, centered);
            thumbInset = array.getBoolean(24, thumbInset);
            thumbInsetRatio = array.getFloat(25, thumbInsetRatio);
            // A missing radius gives -1, which onSizeChanged then replaces with half the track
            // thickness, giving fully rounded ends.
            cornerRadius = array.getDimension(11, -1);
            int res = array.getResourceId(10, 0);
            if (res != 0) {
                thumbDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, res);
            }
            trackThickness = array.getDimensionPixelOffset(9, trackThickness);
            max = array.getInteger(8, max);
            progress = array.getInteger(2, progress);
            progressBgColor = array.getColor(3, progressBgColor);
            progressColor = array.getColor(4, progressColor);
            progressColorLeftBottom = array.getColor(5, progressColorLeftBottom);
            progressColorRightTop = array.getColor(6, progressColorRightTop);
            disabledColor = array.getColor(7, disabledColor);
            scaleCount = array.getInteger(20, scaleCount);
            scaleGroupSize = array.getInteger(21, scaleGroupSize);
            scaleLineColor = array.getColor(12, scaleLineColor);
            // If no active color is given it follows scaleLineColor as just read, not the default
            // gray, so ticks keep one color while dragging.
            scaleLineActiveColor = array.getColor(13, scaleLineColor);
            scaleLineShortColor = array.getColor(14, scaleLineShortColor);
            scaleLineShortActiveColor = array.getColor(15, scaleLineShortColor);
            scaleLineWidth = array.getDimension(19, scaleLineWidth);
            scaleLineShortWidth = array.getDimension(17, scaleLineShortWidth);
            scaleLinePadding = array.getDimension(18, scaleLinePadding);
            scaleLineSpaceRatio = array.getFloat(16, scaleLineSpaceRatio);
            textSize = array.getDimension(23, textSize);
            startPoint = array.getInt(0, startPoint);
            touchSlop = array.getInt(1, touchSlop);
            array.recycle();
        }
        touchPadding = AndroidUtils.dpToPx(context, 50);
        touchRect = new RectF();
        thumbRect = new Rect();
        trackRect = new RectF();
        backgroundRect = new RectF();
        progressRect = new RectF();
        lastTouch = new PointF();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        rangeStart = 0;
        rangeEnd = 0;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Both rectangles stay empty until onSizeChanged has run, so nothing is drawn before the
        // first layout.
        if (backgroundRect.isEmpty() || trackRect.isEmpty()) {
            return;
        }
        fillPaint.setColor(progressBgColor);

        if (cornerRadius > 0) {
            canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, fillPaint);
        } else {
            canvas.drawRect(backgroundRect, fillPaint);
        }
        if (centered) {
            drawCenteredProgress(canvas);
        } else {
            float progressRatio;
            // A max of zero or less is treated as an empty bar, so there is no division by zero.
            if (max > 0) {
                progressRatio = progress / (float) max;
            } else {
                progressRatio = 0;
            }

            fillPaint.setColor(isEnabled() ? progressColor : disabledColor);
            progressRect.set(backgroundRect);
            if (vertical) {
                // This reduces to trackRect.bottom, so the fill runs from trackRect.bottom minus
                // the track height times the ratio down to the bottom of the background.
                float progressHeight = trackRect.bottom - progressRect.bottom + backgroundRect.bottom;
                progressRect.top = progressHeight - trackRect.height() * progressRatio;
            } else {
                // This reduces to trackRect.left; with max 1000 and progress 250 the fill ends a
                // quarter of the track width past it.
                float progressWidth = trackRect.left - progressRect.left + progressRect.left;
                progressRect.right = progressWidth + trackRect.width() * progressRatio;
            }
            if (cornerRadius > 0) {
                canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, fillPaint);
            } else {
                canvas.drawRect(progressRect, fillPaint);
            }
        }
        if (vertical) {
            if (scaleCount >= 2 && scaleGroupSize >= 2) {
                {
                    // The ticks span the background's length minus the rounded ends and one line
                    // width, so the first and last ticks sit where the straight edge begins.
                    float scaleLineLength = backgroundRect.height() - cornerRadius * 2 - scaleLineWidth;
                    float outsideLineLength = (backgroundRect.left - getPaddingLeft() - scaleLinePadding) * scaleLineSpaceRatio;
                    // With scaleCount 5 and scaleGroupSize 2 this gives 4 * 2 + 5 = 13 ticks;
                    // every third one (i = 0, 3, 6, 9, 12) is long, leaving two short ticks
                    // between each pair of long ones.
                    int totalGroupCount = (scaleCount - 1) * scaleGroupSize + scaleCount;
                    int lineCountInGroup = scaleGroupSize + 1;
                    float intervalHeight = (scaleLineLength) / (totalGroupCount - 1);
                    float topY = backgroundRect.top + cornerRadius + scaleLineWidth / 2;
                    float leftStartX = backgroundRect.left - scaleLinePadding;
                    float leftOutsideEndX = getPaddingLeft();
                    float leftInsideStartX = leftStartX - outsideLineLength;
                    float rightStartX = backgroundRect.right + scaleLinePadding;
                    float rightOutsideEndX = getWidth() - getPaddingRight();
                    float rightInsideStartX = rightStartX + outsideLineLength;
                    // Tracks whether the paint still holds the long-tick settings, so the
                    // short-tick width and color are set once per run of short ticks, not on every
                    // tick.
                    boolean reseted = true;
                    for (int i = 0; i < totalGroupCount; i++) {
                        float y = topY + i * intervalHeight;
                        if (i % lineCountInGroup == 0) {
                            fillPaint.setStrokeWidth(scaleLineWidth);
                            fillPaint.setColor(dragging ? scaleLineActiveColor : scaleLineColor);
                            // Long ticks run from just beside the track out to the padding edge;
                            // short ticks stop at scaleLineSpaceRatio of that gap.
                            canvas.drawLine(leftStartX, y, leftOutsideEndX, y, fillPaint);
                            canvas.drawLine(rightStartX, y, rightOutsideEndX, y, fillPaint);

                            reseted = true;
                        } else {
                            if (reseted) {
                                fillPaint.setStrokeWidth(scaleLineShortWidth);
                                fillPaint.setColor(dragging ? scaleLineShortActiveColor : scaleLineShortColor);
                                reseted = false;
                            }
                            canvas.drawLine(leftStartX, y, leftInsideStartX, y, fillPaint);
                            canvas.drawLine(rightStartX, y, rightInsideStartX, y, fillPaint);
                        }
                    }
                }
            }
        } else {
            if (scaleCount >= 2 && scaleGroupSize >= 2) {

                {
                    // Horizontal twin of the vertical tick layout: the same count and grouping,
                    // with ticks spread along the width and drawn above and below the track.
                    float scaleLineLength = backgroundRect.width() - cornerRadius * 2 - scaleLineWidth;
                    float outsideLineLength = (backgroundRect.top - getPaddingTop() - scaleLinePadding) * scaleLineSpaceRatio;
                    int totalGroupCount = (scaleCount - 1) * scaleGroupSize + scaleCount;
                    int lineCountInGroup = scaleGroupSize + 1;
                    float intervalWidth = (scaleLineLength) / (totalGroupCount - 1);
                    float leftX = backgroundRect.left + cornerRadius + scaleLineWidth / 2;
                    float topStartY = backgroundRect.top - scaleLinePadding;
                    float topOutsideEndY = getPaddingTop();
                    float topInsideStartY = topStartY - outsideLineLength;
                    float bottomStartY = backgroundRect.bottom + scaleLinePadding;
                    float bottomOutsideEndY = getHeight() - getPaddingBottom();
                    float bottomInsideStartY = bottomStartY + outsideLineLength;
                    boolean reseted = true;
                    for (int i = 0; i < totalGroupCount; i++) {
                        float x = leftX + i * intervalWidth;
                        if (i % lineCountInGroup == 0) {
                            fillPaint.setStrokeWidth(scaleLineWidth);
                            fillPaint.setColor(dragging ? scaleLineActiveColor : scaleLineColor);
                            canvas.drawLine(x, topStartY, x, topOutsideEndY, fillPaint);
                            canvas.drawLine(x, bottomStartY, x, bottomOutsideEndY, fillPaint);
                            reseted = true;
                        } else {
                            if (reseted) {
                                fillPaint.setStrokeWidth(scaleLineShortWidth);
                                fillPaint.setColor(dragging ? scaleLineShortActiveColor : scaleLineShortColor);
                                reseted = false;
                            }
                            canvas.drawLine(x, topStartY, x, topInsideStartY, fillPaint);
                            canvas.drawLine(x, bottomStartY, x, bottomInsideStartY, fillPaint);
                        }
                    }
                }
            }
        }
        // The thumb is drawn after the ticks and the fill, so it stays on top of them.
        drawThumb(canvas);
        if (dragging) {
            try {
                //绘制进度
                textPaint.setColor(Color.WHITE);
                int rangeProgress = progress;
                int maxProgress = max;
                String text = null;
                if (rangeStart != 0 || rangeEnd != 0) {
                    if (rangeStart < rangeEnd) {
                        // The progress is mapped linearly onto rangeStart..rangeEnd; with range
                        // -10..10, max 1000 and progress 750 this gives 0.75 * 20 - 10 = 5, shown
                        // as "+5".
                        rangeProgress = (int) (rangeProgress / (float) maxProgress * (rangeEnd - rangeStart) + rangeStart);

                        text = rangeProgress > 0 ? "+" + rangeProgress : String.valueOf(rangeProgress);
                    }
                }
                if (text != null) {
                    float offset = getWidth() / 2f;
                    float baseline;
                    if (vertical) {
                        float textHeight = textPaint.getTextSize();
                        // In vertical mode the label goes above the thumb, but is kept at least
                        // half a text height plus 8 pixels below the top padding so it is not
                        // clipped.
                        baseline = Math.max(getPaddingTop() + textHeight / 2 + 8, thumbRect.top - 16 - textHeight / 2);
                        baseline = AndroidUtils.computeTextBaseline(textPaint, baseline);
                    } else {
                        // In horizontal mode the label sits 4 pixels above the background, centred
                        // across the view's width.
                        baseline = backgroundRect.top - 4;
                    }
                    canvas.drawText(text, offset, baseline, textPaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills from the track's midpoint toward the thumb, choosing the color by which half the
     * progress is in.
     */
    public void drawCenteredProgress(Canvas canvas) {
        float progressRatio;
        if (max > 0) {
            progressRatio = (float) progress / max;
        } else {
            progressRatio = 0;
        }
        // Exactly half counts as the right/top side, so progress at the midpoint uses
        // progressColorRightTop.
        int color = progressRatio < 0.5f ? progressColorLeftBottom : progressColorRightTop;
        fillPaint.setColor(isEnabled() ? color : disabledColor);
        progressRect.set(trackRect);
        if (vertical) {
            float startY = trackRect.bottom - trackRect.height() / 2;
            if (progressRatio < 0.5f) {
                progressRect.top = startY;
                // progressRect now spans only the lower half, so with ratio 0.25 the bottom rises
                // by a quarter of the track height and the fill covers from the midpoint down to
                // there.
                progressRect.bottom = (int) (progressRect.bottom - progressRect.height() * (progressRatio / 0.5f));
            } else {
                progressRect.bottom = startY;
                progressRect.top = (int) (startY - progressRect.height() * ((progressRatio - 0.5f) / 0.5f));
            }

        } else {
            float startX = trackRect.left + trackRect.width() / 2;
            if (progressRatio < 0.5f) {
                progressRect.right = startX;
                // Width here is already half the track, since right was moved to the centre; ratio
                // 0.25 puts the left edge a quarter of the track width in, filling from there to
                // the middle.
                progressRect.left = (int) (progressRect.left + progressRect.width() * (progressRatio / 0.5f));
            } else {
                progressRect.left = startX;
                // With ratio 0.75 the right edge ends a quarter of the track width past the
                // centre; the int casts round edges toward zero.
                progressRect.right = (int) (startX + progressRect.width() * ((progressRatio - 0.5f) / 0.5f));
            }
        }
        if (cornerRadius > 0) {
            canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, fillPaint);
        } else {
            canvas.drawRect(progressRect, fillPaint);
        }
    }

    /**
     * With no drawable nothing is drawn and thumbRect keeps its last bounds, which the touch hit
     * test also uses.
     */
    public void drawThumb(Canvas canvas) {
        if (thumbDrawable != null) {
            thumbRect.set(0, 0, (int) thumbWidth, (int) thumbHeight);
            if (vertical) {
                // Vertical progress is flipped, because screen y grows downward while progress
                // grows upward.
                float progressRatio = 1 - (float) progress / max;
                int y = (int) (trackRect.top + progressRatio * trackRect.height() - thumbHeight / 2);
                // The thumb is centred across the track and centred on the progress position along
                // it.
                thumbRect.offsetTo((int) (trackRect.left - (thumbWidth - trackRect.width()) / 2), y);
            } else {
                float progressRatio = (float) progress / max;
                int x = (int) (trackRect.left + progressRatio * trackRect.width() - thumbWidth / 2);
                thumbRect.offsetTo(x, (int) (trackRect.top - (thumbHeight - trackRect.height()) / 2));
            }
            thumbDrawable.setBounds(thumbRect);
            thumbDrawable.setState(isEnabled() ? ColorUtil.STATE_ENABLED : ColorUtil.STATE_DISABLED);
            thumbDrawable.draw(canvas);
        }
    }

    /**
     * Clamps to 0..max and does nothing further when the value is unchanged, so the listener never
     * hears repeated values.
     */
    public void setProgressInternal(int newProgress, boolean fromUser) {
        if (newProgress < 0) {
            newProgress = 0;
        }
        if (newProgress > max) {
            newProgress = max;
        }
        if (this.progress != newProgress) {
            this.progress = newProgress;
            // Reruns the geometry at the current size before redrawing, then tells the listener,
            // marking whether the change came from a drag.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            invalidate();
            if (listener != null)
                listener.onProgressChanged(this, newProgress, fromUser);
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All sizes are measured inside the padding.
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        float contentThickness;
        float backgroundWidth;
        float backgroundHeight;
        if (vertical) {
            thumbWidth = contentWidth;
            if (thumbDrawable != null)
                thumbHeight = (int) ((float) thumbDrawable.getIntrinsicHeight() / thumbDrawable.getIntrinsicWidth() * thumbWidth);
            // Without a drawable the thumb length along the axis keeps its previous value, which
            // starts at 0.
            contentThickness = thumbInsetRatio * thumbHeight;
            backgroundWidth = trackThickness;
            backgroundHeight = contentHeight;
        } else {
            thumbHeight = contentHeight;
            if (thumbDrawable != null)
                thumbWidth = (int) ((float) thumbDrawable.getIntrinsicWidth() / thumbDrawable.getIntrinsicHeight() * thumbHeight);
            contentThickness = thumbInsetRatio * thumbWidth;
            backgroundHeight = trackThickness;
            backgroundWidth = contentWidth;
        }
        // center the background inside the padded content area
        float left = (contentWidth - backgroundWidth) / 2f + getPaddingLeft();
        float top = (contentHeight - backgroundHeight) / 2f + getPaddingTop();
        backgroundRect.set(0, 0, backgroundWidth, backgroundHeight);
        backgroundRect.offsetTo(left, top);
        // Inset mode: the track loses half a thumb at each end so the thumb centre stays inside
        // it, while the background loses the separate inset amount.
        if (thumbInset) {
            // A negative ratio would grow the background, so the inset is held at zero or more.
            if (contentThickness <= 0) {
                contentThickness = 0;
            }
            trackRect.set(backgroundRect);
            if (vertical) {
                trackRect.inset(0, thumbHeight / 2);
                backgroundRect.inset(0, contentThickness);
            } else {
                trackRect.inset(thumbWidth / 2, 0);
                backgroundRect.inset(contentThickness, 0);
            }
        } else {
            // Otherwise the background and track are both shortened by half a thumb at each end,
            // so the thumb never passes the padding.
            if (vertical) {
                backgroundRect.inset(0, thumbHeight / 2);
            } else {
                backgroundRect.inset(thumbWidth / 2, 0);
            }
            trackRect.set(backgroundRect);
        }
        // The radius is capped at half the bar's cross thickness; the capped value is stored back,
        // so later size changes compare against it, not against the attribute value.
        float cornerLimit = (vertical ? backgroundRect.width() : backgroundRect.height()) / 2;
        if (cornerRadius < 0 || cornerRadius > cornerLimit) {
            cornerRadius = cornerLimit;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar drops any drag in progress and refuses the gesture by returning false.
        if (!isEnabled()) {
            dragging = false;
            invalidate();
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragStartProgress = progress;
                // The hit area is the last drawn thumb grown by touchPadding on every side; only a
                // press inside it starts a drag, and the drag then follows finger deltas, not
                // absolute position.
                touchRect.set(thumbRect);
                touchRect.inset(-touchPadding, -touchPadding);
                dragging = touchRect.contains((int) event.getX(), (int) event.getY());
                if (dragging) {
                    lastTouch.set(event.getX(), event.getY());
                    if (listener != null)
                        listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float xAbs = event.getX() - lastTouch.x;
                    float yAbs = event.getY() - lastTouch.y;
                    int scroll = 0;
                    if (vertical) {
                        // Pixel movement becomes progress units by the ratio max to track length;
                        // for example a 500 pixel track with max 1000 turns a 3 pixel move into 6
                        // units, and vertical movement is negated because upward drags lower y.
                        scroll = -(int) (yAbs * max / trackRect.height());
                    } else {
                        scroll = (int) (xAbs * max / trackRect.width());
                    }
                    // When the move truncates to zero units, lastTouch is left as is, so small
                    // moves add up until they reach at least one unit.
                    boolean moved = scroll != 0;
                    if (scroll != 0) {
                        if (startPoint >= 0) {
                            // snap to the start point while the drag stays within the touch slop
                            dragStartProgress = dragStartProgress + scroll;
                            // For example with startPoint 500 and touchSlop 20, a running drag
                            // value of 512 snaps to 500, while 530 is used as is.
                            if ((dragStartProgress - startPoint < -touchSlop) || (dragStartProgress - startPoint > touchSlop)) {
                                scroll = dragStartProgress;
                            } else {
                                scroll = startPoint;
                            }
                        } else {
                            // Without snapping the delta is added to the clamped current progress,
                            // so dragging past an end does not build up hidden travel.
                            scroll = progress + scroll;
                        }

                        setProgressInternal(scroll, true);
                    }
                    if (moved) {
                        lastTouch.set(event.getX(), event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                break;
        }
        // The view keeps every event of the gesture while enabled, including presses that missed
        // the thumb.
        return true;
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener l) {
        listener = l;
    }

    /**
     * ObjectAnimator finds this setter by the property name "progress", so it has to keep this
     * name.
     */
    @Keep
    public void setProgress(int newProgress) {
        if (newProgress < 0) {
            newProgress = 0;
        }
        if (newProgress > max) {
            newProgress = max;
        }
        // Duplicates the clamp and change check in setProgressInternal and always reports the
        // change as not from the user.
        if (progress != newProgress) {
            setProgressInternal(newProgress, false);
        }
    }

    public void setProgressAnimation(int newProgress) {
        // Any running animation is cancelled first so two animators do not fight over progress.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (newProgress < 0) {
            newProgress = 0;
        }
        if (newProgress > max) {
            newProgress = max;
        }
        if (progress != newProgress) {
            // Animates from the current value to the clamped target over 1000 ms, going through
            // setProgress, so the listener hears each step with fromUser false.
            animator = ObjectAnimator.ofInt(this, "progress", getProgress(), newProgress);
            animator.setDuration(1000);
            animator.start();
        }
    }


    public void setProgressBgColor(int progressBgColor) {
        this.progressBgColor = progressBgColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressColorLeftBottom(int progressColor) {
        this.progressColorLeftBottom = progressColor;
    }

    public void setProgressColorRightTop(int progressColor) {
        this.progressColorRightTop = progressColor;
        invalidate();
    }

    /**
     * Cancels any running animation before jumping, so it does not keep overwriting the new value.
     */
    public void setProgressWithoutAnimation(int progress) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setProgress(progress);
    }

    public void setScaleLineColor(int scaleLineColor) {
        this.scaleLineColor = scaleLineColor;
        invalidate();
    }

    public void setScaleLineShortColor(int scaleLineShortColor) {
        this.scaleLineShortColor = scaleLineShortColor;
        invalidate();
    }

    public void setThumbDrawable(Drawable thumbDrawable) {
        this.thumbDrawable = thumbDrawable;
        invalidate();
    }

    /**
     * Callbacks for drag start, each real progress change, and drag end or cancel.
     */
    public interface SeekBarChangeListener {

        void onStartTrackingTouch(CustomSeekBar seekBar);

        void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CustomSeekBar seekBar);
    }

}
