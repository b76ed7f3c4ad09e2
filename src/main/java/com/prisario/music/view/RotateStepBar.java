/*
 * Keeps one integer step, progress, and derives every angle from it through angleOf, so the
 * drawing and the touch handling agree on where each step sits. setProgress is the one place that
 * clamps the step and notifies the listener, and both the public setter and dragging go through
 * it. onDraw turns the step into lit marks and a turned indicator. onTouchEvent measures how far
 * the finger has turned around the view centre since the last applied step and converts that into
 * whole steps, with touchAngle as the state carried from one touch event to the next.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rotary knob that moves in whole steps from 0 to max. Graduation marks run around a 270 degree
 * arc; the marks up to the current step are drawn in the selected state of the graduation tint.
 * The indicator drawable sits in the middle, turned to the current step. Dragging around the
 * centre changes the step.
 */
public class RotateStepBar extends View {
    /**
     * Angles are canvas degrees with y pointing down, so 135 is lower left, the arc ends at 405
     * (lower right), and its middle, 270, points straight up.
     */
    public static final float START_ANGLE = 135f;
    public static final float SWEEP_ANGLE = 270f;

    public interface OnRotateChangedListener {
        void onRotateChanged(RotateStepBar bar, int progress, boolean fromUser);
    }

    /**
     * No setter is shown here; code that changes max must call invalidate itself, and progress is
     * not clamped to the new max until the next setProgress.
     */
    public int max = 10;
    public int progress;
    public Drawable indicatorDrawable;
    public ColorStateList mainGraduationTintList = ColorStateList.valueOf(0xFF000000);
    public OnRotateChangedListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float graduationWidth;
    /**
     * Finger angle in degrees at the last applied step, not at touch down; ACTION_MOVE moves it
     * forward one step at a time.
     */
    public float touchAngle;

    public RotateStepBar(Context context) {
        this(context, null);
    }

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        graduationWidth = 2f * context.getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public void setMainGraduationTintList(ColorStateList tintList) {
        this.mainGraduationTintList = tintList;
        invalidate();
    }

    public void setIndicatorDrawable(Drawable drawable) {
        this.indicatorDrawable = drawable;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamps to 0..max, then redraws and calls the listener only when the value really changed, so
     * setting the current step again is silent. With max 10, setProgress(14, true) stores 10 and
     * reports fromUser true.
     */
    public final void setProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onRotateChanged(this, progress, fromUser);
            }
        }
    }

    /**
     * Step 0 maps to 135 and step max to 405, evenly spaced: with max 10, step 5 gives 135 + 270 *
     * 5 / 10 = 270, the top. Math.max keeps a max of 0 from dividing by zero.
     */
    public final float angleOf(int step) {
        return START_ANGLE + SWEEP_ANGLE * step / Math.max(1, max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn until the view has room inside its padding.
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The marks fill the ring between 80% and 100% of the largest circle that fits the padded
        // area.
        float radius = Math.min(w, h) / 2f;
        float inner = radius * 0.8f;
        paint.setStrokeWidth(graduationWidth);
        // Looked up once per frame: the colour for the selected state, or black if the list has
        // none, while unlit marks use the default colour.
        int selected = mainGraduationTintList.getColorForState(new int[]{android.R.attr.state_selected}, 0xFF000000);
        int normal = mainGraduationTintList.getDefaultColor();
        for (int i = 0; i <= max; i++) {
            double angle = Math.toRadians(angleOf(i));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // At progress 0 no mark is lit, not even mark 0; from step 1 on, marks 0 through
            // progress are lit, so step 1 lights two marks.
            paint.setColor(i <= progress && progress > 0 ? selected : normal);
            canvas.drawLine(cx + cos * inner, cy + sin * inner, cx + cos * radius, cy + sin * radius, paint);
        }
        if (indicatorDrawable != null) {
            // size is half the side of a square centred on the knob, so the drawable spans 85% of
            // the ring's inner diameter.
            int size = (int) (inner * 0.85f);
            indicatorDrawable.setBounds((int) cx - size, (int) cy - size, (int) cx + size, (int) cy + size);
            // The save and restore pair keeps the rotation on the indicator alone; at progress 0
            // it turns by 135 - 270 = -135 degrees.
            canvas.save();
            // The drawable points up, at the middle of the arc, so it is turned by the step's
            // offset from there.
            canvas.rotate(angleOf(progress) - (START_ANGLE + SWEEP_ANGLE / 2f), cx, cy);
            indicatorDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The centre here is that of the whole view, padding included.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // atan2 yields -180..180 in the same y-down frame that angleOf uses.
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - cy, event.getX() - cx));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchAngle = angle;
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the circular drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning true on down is what makes the view receive the move events that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float delta = angle - touchAngle;
                // Undoes the jump at ±180: a finger going from 170 to -170 gives a raw delta of
                // -340, which becomes +20.
                if (delta > 180f) delta -= 360f;
                if (delta < -180f) delta += 360f;
                float stepAngle = SWEEP_ANGLE / Math.max(1, max);
                // The cast truncates toward zero, so only whole steps count. With max 10 a step is
                // 27 degrees; a delta of 60 gives 2 steps and -30 gives -1.
                int steps = (int) (delta / stepAngle);
                if (steps != 0) {
                    // touchAngle moves by exactly the steps taken, so the rest (6 degrees in the
                    // example) carries into the next move. It moves even when setProgress clamps
                    // at an end.
                    touchAngle += steps * stepAngle;
                    setProgress(progress + steps, true);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
