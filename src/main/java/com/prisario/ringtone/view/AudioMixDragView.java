/*
 * Draws a mix timeline with two stacked bars, time labels along the top, and a vertical line
 * ending in a round handle at the current position, and lets the user drag that handle. Positions
 * share the unit of duration, and the labels treat 1000 as one second. The top bar fills up to
 * maxProgress. With adaptShort, the rest of the top bar is highlighted and progress is capped at
 * maxProgress. onDraw stores the handle's hit area in touchRect; onDown starts a drag only inside
 * it, and onScroll turns finger movement into a new progress and seeks the AudioMixActivity's
 * mixer.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.graphics.ColorUtils;

import com.prisario.ringtone.activity.AudioMixActivity;

import app.privacy.AndroidUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioMixDragView extends View implements GestureDetector.OnGestureListener {
	public int backgroundColor;
	public int currentTextColor;
	public int highlightColor;
	public Paint linePaint;
	public Paint rectPaint;
	public int lineColor;
	public int progressColor;
	public int textColor;
	public Paint textPaint;
	public int textSize;
	/**
	 * When duration is 0, only the empty bars and the start label are drawn, and the handle cannot
	 * be dragged.
	 */
	public int duration;
	public float rectHeight;
	public float topPadding;
	public float middlePadding;
	public float bottomPadding;
	public float circleRadius;
	public float strokeWidth;
	public float smallPadding;
	public RectF backRect;
	public RectF progressRect;
	/**
	 * Hit area of the handle, rebuilt on every draw and empty when duration is 0.
	 */
	public RectF touchRect;
	public int progress;
	/**
	 * Position where the bars' solid fill ends; with adaptShort it is also the upper limit for
	 * progress.
	 */
	public int maxProgress;
	public boolean adaptShort;
	public boolean dragging;
	public OnDragListener dragListener;
	public GestureDetector gestureDetector;
	public int touchSlop;
	public float textY;
	public int viewHeight;

	public AudioMixDragView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioMixDragView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		backgroundColor = 0x33000000;
		highlightColor = 0x4047BC90;
		progressColor = 0xFF47BC90;
		textColor = 0xff888888;
		// -1 as an ARGB int is opaque white, used for the current-time label and the handle.
		currentTextColor = -1;
		lineColor = -1;
		textSize = 12;
		rectHeight = 90f;
		topPadding = 35f;
		middlePadding = 20f;
		bottomPadding = 25f;
		circleRadius = 10f;
		strokeWidth = 1.5f;
		smallPadding = 3f;
		backRect = new RectF();
		progressRect = new RectF();
		touchRect = new RectF();
		adaptShort = true;

		// The resource color and dimensions replace the defaults assigned above.
		this.progressColor = getResources().getColor(R.color.theme_color);
		this.highlightColor = ColorUtils.setAlphaComponent(progressColor, 0x40);
		rectHeight = getResources().getDimension(R.dimen.audio_mix_drag_view_rect_height);
		topPadding = getResources().getDimension(R.dimen.audio_mix_drag_view_top_padding);
		middlePadding = getResources().getDimension(R.dimen.audio_mix_drag_view_middle_padding);
		bottomPadding = getResources().getDimension(R.dimen.audio_mix_drag_view_bottom_padding);
		circleRadius = getResources().getDimension(R.dimen.audio_mix_drag_view_circle_radius);
		strokeWidth = AndroidUtils.dpToPx(context, strokeWidth);
		smallPadding = AndroidUtils.dpToPx(context, smallPadding);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Content height: two bars, the paddings above, between and below them, and room for the
		// handle circle.
		viewHeight = (int)(rectHeight * 2f + topPadding + middlePadding + bottomPadding + circleRadius * 2f);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setColor(backgroundColor);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(AndroidUtils.spToPx(context, textSize));
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.LEFT);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setStyle(Paint.Style.FILL);
		gestureDetector = new GestureDetector(context, this);
		// Long press is turned off so a held finger keeps producing scroll events for dragging.
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * Formats position as mm:ss.t and draws it centred at its place along width, kept inside the
	 * view; b also moves it away from the labels at both ends. Example: 83456 gives minute 1,
	 * second 23, tenth 4, "01:23.4".
	 */
	public final void drawTime(Canvas canvas, float y, float width, int position, boolean b) {
		String text;
		if (position <= 1) {
			text = "00:00.0";
		} else if (position < 1000) {
			text = "00:01.0";
		} else {
			long second = position / 1000;
			long minute = second / 60;
			long sec = second % 60;
			StringBuilder stringBuilder = new StringBuilder();
			if (minute < 10) {
				stringBuilder.append("0");
			}
			stringBuilder.append(minute).append(":");
			if (sec < 10) {
				stringBuilder.append("0");
			}
			stringBuilder.append(sec).append("." + (int)((position % 1000) / 100));
			text = stringBuilder.toString();
		}
		float textWidth = textPaint.measureText(text);
		float max = width - textWidth;
		// At position == duration, x is width minus half the text. The clamp below pulls it back
		// to width - textWidth, which right-aligns the end label.
		float x = position * width / duration - textWidth / 2f;
		// Keep the label clear of the labels at both ends
		if (b) {
			if (x <= textWidth) {
				x = textWidth + smallPadding * 2f;
			} else if (x >= max - textWidth) {
				x = max - textWidth - smallPadding * 2f;
			}
		}
		x = Math.max(0, Math.min(x, max));
		canvas.drawText(text, x + getPaddingLeft(), y, textPaint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroundColor);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float top = getPaddingTop() + topPadding;
		float bottom = top + rectHeight;
		backRect.set(left, top, right, bottom);
		progressRect.set(backRect);
		// progressRect is the bottom bar: the same size as the top one, shifted down by one bar
		// height plus middlePadding.
		progressRect.offset(0, rectHeight + middlePadding);
		if (duration > 0) {
			// Example: width 500, maxProgress 20000 and duration 40000 put the fill end at left +
			// 250.
			float progressOffset = progressRect.left + 1f * backRect.width() * maxProgress / duration;
			if (adaptShort) {
				rectPaint.setColor(highlightColor);
				canvas.drawRect(backRect, rectPaint);
				// The highlight covers the whole top bar first, then the solid fill is drawn only
				// up to the fill end.
				backRect.right = progressOffset;
			}
			rectPaint.setColor(progressColor);
			canvas.drawRect(backRect, rectPaint);
			progressRect.right = progressOffset;
		} else {
			rectPaint.setColor(highlightColor);
			canvas.drawRect(backRect, rectPaint);
		}
		// The paint still holds progressColor when duration is positive. Otherwise it holds the
		// highlight color, and the bottom bar spans the full width.
		canvas.drawRect(progressRect, rectPaint);
		textPaint.setColor(textColor);
		float textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float textHeight = textPaint.getTextSize() + 4f;
		// Labels sit in a strip at the top whose height is the text size plus 4 px.
		float txtY = AndroidUtils.computeTextBaseline(textPaint, textHeight / 2);
		textY = txtY + getPaddingTop();
		canvas.drawText("00:00.0", getPaddingLeft(), textY, textPaint);
		if (duration > 0) {
			drawTime(canvas, textY, textWidth, maxProgress, true);
			drawTime(canvas, textY, textWidth, duration, false);
			textPaint.setColor(currentTextColor);
			// The current-time label is drawn last, in its own color, over the others.
			drawTime(canvas, textY, textWidth, progress, false);
		}
		touchRect.set(0, 0, 0, 0);
		if (duration > 0) {
			linePaint.setColor(lineColor);
			float width1 = getWidth() - getPaddingLeft() - getPaddingRight();
			float startY = textY + smallPadding;
			float stopY = getHeight() - getPaddingBottom() - circleRadius * 2;
			float startX = getPaddingLeft() + width1 * progress / duration;
			canvas.drawLine(startX, startY, startX, stopY, linePaint);
			float circleTop = stopY + circleRadius;
			canvas.drawCircle(startX, circleTop, circleRadius, linePaint);
			touchRect.set(startX - circleRadius, circleTop - circleRadius, startX + circleRadius, circleTop + circleRadius);
			// Grows the hit area by the system touch slop on every side so the small circle is
			// easy to grab.
			touchRect.inset(-touchSlop, -touchSlop);
		}
	}

	@Override
	public boolean onDown(MotionEvent motionEvent) {
		dragging = false;
		// On a miss this returns false, which makes onTouchEvent reject the down event, so the
		// view gets no more events of that gesture.
		if (duration > 0 && touchRect.contains(motionEvent.getX(), motionEvent.getY())) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getPaddingTop() + getPaddingBottom() + viewHeight;
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
		if (dragging) {
			float width = getWidth() - getPaddingLeft() - getPaddingRight();
			// distanceX is the previous x minus the current x, so subtracting it follows the
			// finger. Example: width 500, duration 40000 and progress 10000 put the handle at 125
			// px; a 25 px move right gives 150 px, that is, progress 12000.
			float max = Math.max(0, Math.min(width * 1f * progress / duration - distanceX, width));
			int progress = (int) (max * duration / width);
			if (adaptShort && progress >= maxProgress) {
				progress = maxProgress;
			}
			this.progress = progress;
			if (dragListener != null) {
				( (AudioMixActivity) dragListener).mixer.seekTo(progress);
			}
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		dragging = false;
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		// Actions 1 and 3 are ACTION_UP and ACTION_CANCEL; dragging ends before the detector sees
		// the event.
		if (action == 1 || action == 3) {
			onSingleTapUp(motionEvent);
		}
		return gestureDetector.onTouchEvent(motionEvent);
	}

	public void setAdaptShort(boolean b) {
		adaptShort = b;
		postInvalidate();
	}

	public void setOnDragListener(OnDragListener onDragListener) {
		dragListener = onDragListener;
	}

	public void setProgress(int progress) {
		// Clamps to [0, maxProgress] with adaptShort, else to [0, duration].
		this.progress = Math.max(0, Math.min(adaptShort ? maxProgress : duration, progress));
		postInvalidate();
	}

	/**
	 * The new height applies on the next measure pass.
	 */
	public void setmRectHeight(int rectHeight) {
		this.rectHeight = rectHeight;
		viewHeight = (int)(this.rectHeight * 2f + topPadding + middlePadding + bottomPadding + circleRadius * 2f);
	}

	public interface OnDragListener {
		void onDragEnd();
	}
}
