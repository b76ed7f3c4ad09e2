/*
 * Draws a spinning record-style disc: a default disc image, an album image inset by a stroke, and
 * a logo scaled about the center, all turned by one shared angle, plus an indicator image drawn
 * unrotated at the disc's top-right corner. onSizeChanged computes the four rectangles that onDraw
 * later fills. The angle has two sources: an endless ObjectAnimator that calls setRotateDegrees,
 * and finger drags in onTouchEvent. A drag sets dragging, which makes updateAnimator cancel the
 * animator until the finger lifts. updateAnimator must run whenever any of its four conditions
 * changes, and the setters and attach callbacks here call it for that reason.
 */
package com.prisario.mix.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.appcompat.content.res.AppCompatResources;

import music.mixer.audio.effect.dj.mixer.R;

public class RotateAlbumView extends View {
    /**
     * Inset in pixels from discRect to albumRect; it is read only in onSizeChanged, so a new value
     * takes effect at the next size change.
     */
    public int albumStrokeSize;
    public Drawable defaultAlbumDrawable;
    public Drawable albumDrawable;
    public Drawable indicatorDrawable;
    public Drawable logoDrawable;
    /**
     * Indicator height as a fraction of the disc height; its width follows the drawable's
     * intrinsic aspect ratio.
     */
    public float indicatorHeightFactor = 0.75f;
    /**
     * Fraction of the disc width the logo occupies, centered; 1 makes logoRect equal to discRect.
     */
    public float logoSizeFactor = 1;
    public AlbumRotateListener albumRotateListener;
    /**
     * Current angle in degrees, kept within one turn by setRotateDegrees and shared by the
     * animator start value, touch steps and onDraw.
     */
    public float rotation;
    public boolean rotateEnable;
    public ObjectAnimator rotateAnimator;
    public boolean attached;
    /**
     * Set once a drag passes the touch slop; while it is set, updateAnimator keeps the animator
     * stopped.
     */
    public boolean dragging;
    /**
     * When true, moves in the current gesture are consumed without rotating; each ACTION_DOWN
     * resets it.
     */
    public boolean interruptDrag;
    public boolean dragEnable = true;
    public final int touchSlop;
    /**
     * Previous touch sample; each move rotates by the angle between this point and the new one
     * around the disc center.
     */
    public final PointF lastTouchPoint = new PointF();
    /**
     * Reused vectors from the disc center to the old and new touch points, used only for the
     * cross-product sign.
     */
    public final PointF startVector = new PointF();
    public final PointF endVector = new PointF();
    public int rotateDuration = 5000;
    public RotateTouchLimiter rotateTouchLimiter;

    public final Rect discRect = new Rect();
    public final Rect albumRect = new Rect();
    public final Rect indicatorRect = new Rect();
    public final Rect logoRect = new Rect();

    public RotateAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        albumStrokeSize = context.getResources().getDimensionPixelSize(R.dimen.play_rotate_cd_outside_padding);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Largest square that fits the padded area, centered in it. Example: 300x200 with no
        // padding gives discSize 200, discLeft 50 and discRect (50, 0, 250, 200).
        int discSize = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        int discLeft = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - discSize) / 2;
        discRect.set(discLeft, getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - discSize) / 2, discLeft + discSize, getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - discSize) / 2 + discSize);

        logoRect.set(discRect);
        // Equal inset on every side keeps the logo on the disc center; with logoSizeFactor 0.4 and
        // a 200-pixel disc, pad is 60 and logoRect is 80 wide.
        int pad = (int) (logoRect.width() * (1f - logoSizeFactor) / 2);
        logoRect.inset(pad, pad);

        albumRect.set(discRect);
        albumRect.inset(albumStrokeSize, albumStrokeSize);

        // The intrinsic size of the drawable is needed, so indicatorRect is only recomputed when a
        // drawable is already set; one set later keeps the old rect until onSizeChanged runs
        // again.
        if (!discRect.isEmpty() && indicatorDrawable != null) {
            int indicatorHeight = (int) (discRect.height() * indicatorHeightFactor);
            // Width keeps the drawable's aspect ratio: a 150-pixel height with an intrinsic 40x100
            // image gives 60.
            int indicatorWidth = (int) (indicatorHeight / (float) indicatorDrawable.getIntrinsicHeight() * indicatorDrawable.getIntrinsicWidth());
            indicatorRect.set(discRect.right - indicatorWidth, 0, discRect.right, indicatorHeight);
            // Shifts the rect so its right edge and top line up with the disc's top-right corner.
            indicatorRect.offset(discRect.right - indicatorRect.right, discRect.top - indicatorRect.top);
        }
    }

    public void setAlbumDrawable(Drawable albumDrawable) {
        this.albumDrawable = albumDrawable;
        postInvalidate();
    }

    public void setAlbumStrokeSize(int albumStrokeSize) {
        this.albumStrokeSize = albumStrokeSize;
    }

    public void setDefaultAlbumResource(@DrawableRes int defaultAlbumResource) {
        defaultAlbumDrawable = AppCompatResources.getDrawable(getContext(), defaultAlbumResource);
        postInvalidate();
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
        updateAnimator();
    }

    public void setIndicatorHeightFactor(float indicatorHeightFactor) {
        this.indicatorHeightFactor = indicatorHeightFactor;
        int width = getWidth();
        int height = getHeight();
        // Reruns the layout math at the current size so indicatorRect follows the new factor at
        // once; before the first layout the size is 0 and onSizeChanged applies the factor later.
        if (width > 0 && height > 0) {
            onSizeChanged(width, height, width, height);
            invalidate();
        }
    }

    public void setIndicatorResource(@DrawableRes int indicatorResource) {
        indicatorDrawable = AppCompatResources.getDrawable(getContext(), indicatorResource);
        postInvalidate();
    }

    public void setInterruptDrag(boolean interruptDrag) {
        this.interruptDrag = interruptDrag;
    }

    public void setLogoResource(@DrawableRes int logoResource) {
        logoDrawable = AppCompatResources.getDrawable(getContext(), logoResource);
        postInvalidate();
    }

    public void setLogoSizeFactor(float logoSizeFactor) {
        // Only a redraw is requested; logoRect is recomputed from the new factor at the next
        // onSizeChanged.
        this.logoSizeFactor = logoSizeFactor;
        postInvalidate();
    }

    public void setOnAlbumRotateListener(AlbumRotateListener albumRotateListener) {
        this.albumRotateListener = albumRotateListener;
    }

    /**
     * The animator calls this by name through its "rotateDegrees" property, so it must keep this
     * name and stay public.
     */
    @Keep
    public void setRotateDegrees(float rotateDegrees) {
        this.rotation = rotateDegrees % 360;
        invalidate();
    }

    public void setRotateDuration(int rotateDuration) {
        // Non-positive durations fall back to 5000, the same default getRotateDuration uses.
        if (rotateDuration <= 0) {
            rotateDuration = 5000;
        }
        if (this.rotateDuration != rotateDuration) {
            this.rotateDuration = rotateDuration;
            // A stopped animator needs no restart: the next one reads the new duration when
            // updateAnimator creates it.
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                // Rotation period is only decided on start, so we need to restart the animator
                rotateAnimator.cancel();
                rotateAnimator = null;
                updateAnimator();
            }
        }
    }

    public void setRotateEnable(boolean rotateEnable) {
        this.rotateEnable = rotateEnable;
        updateAnimator();
    }

    public void setRotateTouchLimiter(RotateTouchLimiter rotateTouchLimiter) {
        this.rotateTouchLimiter = rotateTouchLimiter;
    }

    public int getRotateDuration() {
        return rotateDuration <= 0 ? 5000 : rotateDuration;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateAnimator();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateAnimator();
    }

    public final void updateAnimator() {
        boolean shouldRotate; // rotate only if enabled, attached, drag enabled and not dragging
        shouldRotate = rotateEnable && !dragging && attached && dragEnable;
        if (shouldRotate) {
            // An animator that is already running is left alone, so repeated calls do not restart
            // the spin.
            if (rotateAnimator == null) {
                // Spins from the current angle through 359 degrees, repeating forever at a linear
                // speed, so one pass takes getRotateDuration milliseconds; starting at rotation
                // lets the spin resume where a drag or stop left it.
                rotateAnimator = ObjectAnimator.ofFloat(this, "rotateDegrees", rotation, rotation + 359);
                rotateAnimator.setDuration(getRotateDuration());
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotateAnimator.start();
            }
        } else {
            if (rotateAnimator != null) {
                // Cancelling leaves rotation at the last animated value; clearing the field lets
                // the next start build a fresh animator from that angle.
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Distance from the touch to the album center; a down outside the album circle returns
            // false, so the view receives no more events of that gesture.
            double d = Math.sqrt((albumRect.centerX() - event.getX()) * (albumRect.centerX() - event.getX()) + (albumRect.centerY() - event.getY()) * (albumRect.centerY() - event.getY()));
            if ((int) d >= albumRect.width() / 2) {
                return false;
            }
        }
        if (dragEnable) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                interruptDrag = false;
                lastTouchPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Rotation begins only after the finger moves at least touchSlop from the down
                // point, compared in squared form to skip a square root; starting the drag stops
                // the animator.
                if (!dragging) {
                    float dx = event.getX();
                    float dy = event.getY();
                    float offsetX = lastTouchPoint.x - dx;
                    float offsetY = lastTouchPoint.y - dy;
                    if (offsetX * offsetX + offsetY * offsetY >= touchSlop * touchSlop) {
                        dragging = true;
                        updateAnimator();
                    } else {
                        break;
                    }
                }
                if (interruptDrag) {
                    break;
                }
                float touchX = event.getX();
                float touchY = event.getY();
                float centerX = discRect.centerX();
                float centerY = discRect.centerY();
                float oldX = lastTouchPoint.x;
                float oldY = lastTouchPoint.y;
                float newX = event.getX();
                float newY = event.getY();
                float a = oldX - centerX;
                float b = newX - centerX;
                float c = oldY - centerY;
                float d = newY - centerY;
                // Product of both vector lengths, the denominator of the dot-product cosine.
                float r = (float) Math.sqrt(a * a + c * c) * (float) Math.sqrt(b * b + d * d);
                float rotate;
                // A point at the disc center has no direction, and in that case the step is set to
                // -180 degrees.
                if (r == 0) {
                    rotate = -180;
                } else {
                    float cos = (a * b + c * d) / r;
                    // Float rounding can push the ratio slightly past ±1, where acos returns NaN.
                    if (cos < -1f) {
                        cos = -1f;
                    } else if (cos > 1f) {
                        cos = 1f;
                    }
                    rotate = (float) Math.acos(cos);
                    rotate = (float) Math.toDegrees(rotate);
                    startVector.set(a, c);
                    endVector.set(b, d);
                    // The cross-product sign gives the direction acos cannot. Screen y grows
                    // downward, so a positive value is a clockwise turn, matching canvas.rotate.
                    // Example: center (100,100), old (200,100), new (100,200) gives a=100, c=0,
                    // b=0, d=100, cos 0, 90 degrees, cross 10000, so +90.
                    if (startVector.x * endVector.y - startVector.y * endVector.x < 0) {
                        rotate = -rotate;
                    }
                }
                float newRotation;
                // A limiter returns the new absolute angle from the current angle and the step, so
                // it can clamp or reshape drags.
                if (rotateTouchLimiter != null) {
                    newRotation = rotateTouchLimiter.limitRotation(rotation, rotate);
                } else {
                    newRotation = rotation + rotate;
                }
                setRotateDegrees(newRotation);
                // Updated after every applied step so the next move measures only the new
                // increment.
                lastTouchPoint.set(touchX, touchY);
                if (albumRotateListener != null) {
                    // The step as a share of one rotation period: a 90-degree step with duration
                    // 5000 reports 1250; counter-clockwise steps report negative values.
                    int process = (int) (((rotate % 360) / 360) * rotateDuration);
                    albumRotateListener.onRotate(process);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // Ending a drag resumes the spin; a gesture that never passed the slop counts as a
                // click on ACTION_UP but not on ACTION_CANCEL.
                if (dragging) {
                    dragging = false;
                    updateAnimator();
                } else {
                    float lastX = lastTouchPoint.x;
                    float lastY = lastTouchPoint.y;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        triggerClick();
                    }
                }
                break;
            }
            // While dragging is enabled, every event that reaches here is consumed, including
            // those that did not rotate.
            return true;
        }
        // With dragging disabled, standard View handling applies, and the spin is off too because
        // updateAnimator requires dragEnable.
        return super.onTouchEvent(event);
    }

    public void triggerClick() {
        performClick();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        try {
            // Disc, album and logo rotate together about the disc center; restoring in finally
            // keeps the indicator unrotated even if a draw throws.
            canvas.rotate(rotation, discRect.centerX(), discRect.centerY());
            if (defaultAlbumDrawable != null) {
                defaultAlbumDrawable.setBounds(discRect);
                defaultAlbumDrawable.draw(canvas);
            }
            if (albumDrawable != null) {
                albumDrawable.setBounds(albumRect);
                albumDrawable.draw(canvas);
            }
            if (logoDrawable != null) {
                logoDrawable.setBounds(logoRect);
                logoDrawable.draw(canvas);
            }
        } finally {
            canvas.restore();
        }
        if (indicatorDrawable != null) {
            indicatorDrawable.setBounds(indicatorRect);
            indicatorDrawable.draw(canvas);
        }
    }

    /**
     * Receives each drag step converted to a signed offset in rotation-period units.
     */
    public interface AlbumRotateListener {
        void onRotate(int process);
    }

    /**
     * Returns the absolute angle to apply for a drag step of delta degrees from current.
     */
    public interface RotateTouchLimiter {
        float limitRotation(float current, float delta);
    }
}
