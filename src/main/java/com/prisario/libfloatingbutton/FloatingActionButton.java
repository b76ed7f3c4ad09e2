/*
 * Draws a circular floating button with a drop shadow, an optional centered icon and an oval
 * ripple, and slides it vertically off and back onto its position. The constructor reads colors,
 * shadow and icon size from style attributes. onMeasure fixes a square size padded for the shadow,
 * and onSizeChanged derives the circle and icon rectangles that onDraw uses. show and hide post
 * one of two runnables that call animateTranslation, and the visibility field records the target
 * state so a repeated request does not restart a slide. The inner ScrollListener calls show and
 * hide from RecyclerView scroll deltas.
 */
package com.prisario.libfloatingbutton;

import android.content.Context;

import androidx.appcompat.content.res.AppCompatResources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

import app.floatingbutton.FloatingAnimationListener;
import app.floatingbutton.FloatingStyleables;
import app.floatingbutton.RecyclerItemBase;
import app.floatingbutton.VisibilityCallback;
import app.privacy.AndroidUtils;

public class FloatingActionButton extends View {

    public final int elevation;
    public int offsetState = 0;

    /**
     * Slides the button from below its resting spot, by its height plus bottom margin, back to its
     * layout position. Both values are read when the runnable runs, not when it is posted.
     */
    public final Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            animateTranslation(
                    FloatingActionButton.this,
                    getHeight() + getMarginBottom(),
                    0,
                    View.VISIBLE);
        }
    };

    /**
     * Reverse of showRunnable: moves the button from its layout position down by its height plus
     * bottom margin, e.g. 168 + 48 = 216 px.
     */
    public final Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            animateTranslation(
                    FloatingActionButton.this,
                    0,
                    getHeight() + getMarginBottom(),
                    View.INVISIBLE);
        }
    };

    /**
     * Animates only when the requested visibility differs from the recorded target, so calling
     * show twice while already shown does nothing. The X delta is the current translationX at both
     * ends, so only Y moves, for 200 ms with easing. Any running animation is cleared first, and
     * because fillAfter is false the offset is not kept once the animation ends.
     */
    public static void animateTranslation(FloatingActionButton button, int fromYDelta,
                                          int toYDelta, int visibility) {
        if (button.visibility != visibility) {
            // The target is recorded before the slide starts, so a second call with the same
            // visibility during the slide is ignored.
            button.visibility = visibility;
            button.clearAnimation();
            TranslateAnimation translationAnimation = new TranslateAnimation(button.getTranslationX(), button.getTranslationX(), fromYDelta, toYDelta);
            translationAnimation.setDuration(200);
            translationAnimation.setFillAfter(false);
            translationAnimation.setInterpolator(button.animationInterpolator);
            translationAnimation.setAnimationListener(new FloatingAnimationListener(button));
            button.startAnimation(translationAnimation);
        }
    }

    /**
     * Stays zero (transparent) unless an attribute or setter sets it, and while it is zero onDraw
     * keeps the normal color when pressed.
     */
    public int pressedColor;

    /**
     * Icon edge length in pixels. Zero means 36 dp in onSizeChanged.
     */
    public int fabSize;
    /**
     * Square centered in circleBounds where the icon is drawn.
     */
    public final Rect iconBounds = new Rect();

    public int normalColor;

    public Drawable imageDrawable;

    public int shadowRadius;
    public int shadowColor;
    public int shadowDx;
    public int shadowDy;

    public Drawable rippleDrawable;
    /**
     * Circle area inside the padding and the shadow margin. It is set in onSizeChanged and used
     * for both the fill and the ripple.
     */
    public final Rect circleBounds = new Rect();

    public Paint paint;

    /**
     * Cancels any pending show or hide so only the latest request runs. It then posts the slide to
     * the view's message queue.
     */
    public void show() {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        post(showRunnable);
    }

    /**
     * With drop true the button slides down through hideRunnable. Otherwise it turns invisible at
     * once and any running slide is cancelled. The target is updated in both cases, so a later
     * show animates again.
     */
    public void hide(boolean drop) {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        if (drop) {
            post(hideRunnable);
        } else {
            visibility = View.INVISIBLE;
            clearAnimation();
            setVisibility(visibility);
        }
    }


    /**
     * Target visibility that animateTranslation uses to skip repeated requests. It is separate
     * from the View's own visibility flag.
     */
    public int visibility;

    public final Interpolator animationInterpolator;

    /**
     * Forwards every RecyclerView scroll event to wrappedListener first, then hides the button on
     * positive dy and shows it on negative dy.
     */
    public class ScrollListener extends RecyclerItemBase {

        public RecyclerView.OnScrollListener wrappedListener;
        public VisibilityCallback visibilityListener;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (wrappedListener != null) {
                wrappedListener.onScrolled(recyclerView, dx, dy);
            }
            // itemIndex is the threshold. With itemIndex 4, dy 10 hides, dy -10 shows, and dy 3 or
            // -4 changes nothing.
            boolean isSignificantDelta = Math.abs(dy) > itemIndex;
            if (isSignificantDelta) {
                if (dy > 0) {
                    hide(true);
                    // The callback fires on every significant delta, even when the button is
                    // already in that state, because the state check happens later inside
                    // animateTranslation.
                    if (visibilityListener != null) {
                        visibilityListener.onHide();
                    }
                } else {
                    show();
                    if (visibilityListener != null) {
                        visibilityListener.onShow();
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (wrappedListener != null) {
                wrappedListener.onScrollStateChanged(recyclerView, newState);
            }
            // The base class gets the state change after the wrapped listener.
            super.onScrollStateChanged(recyclerView, newState);
        }

    }

    /**
     * Starts from dp defaults and, when attrs are given, overrides each value from the matching
     * index of FloatingStyleables.attrs: 13 to 15 shadow radius and offsets, 12 shadow color, 9
     * normal, 10 pressed, 11 ripple color, 8 icon size, 7 icon resource. The paint shadow and the
     * ripple are built from the final values.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        animationInterpolator = new AccelerateDecelerateInterpolator();

        shadowRadius = AndroidUtils.dpToPx(context, 2);
        shadowDx = AndroidUtils.dpToPx(context, 0);
        shadowDy = AndroidUtils.dpToPx(context, 1);
        elevation = AndroidUtils.dpToPx(context, 4);
        shadowColor = 0x33000000;
        normalColor = 0xff5677fc;

        // Default ripple color, translucent white. Attribute 11 replaces it when present.
        int argb = 0x33ffffff;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    FloatingStyleables.attrs);

            try {
                shadowRadius = a.getDimensionPixelSize(
                        13, shadowRadius);

                shadowDx = a.getDimensionPixelSize(
                        14, shadowDx);

                shadowDy = a.getDimensionPixelSize(
                        15, shadowDy);

                shadowColor = a.getColor(12,
                        shadowColor);


                normalColor = a.getColor(9,
                        normalColor);

                pressedColor = a.getColor(10,
                        pressedColor);

                argb = a.getColor(11, argb);
                fabSize = a.getDimensionPixelSize(8, fabSize);
                int resourceId = a.getResourceId(7, 0);
                // A zero id means no icon attribute, so the image stays null and onDraw skips it.
                if (resourceId != 0) {
                    imageDrawable = AppCompatResources.getDrawable(context, resourceId);
                }


            } finally {
                // Recycled in finally so the TypedArray is released even if a lookup throws.
                a.recycle();
            }
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(shadowRadius, shadowDx,
                shadowDy, shadowColor);
        setRippleColor(argb);
        // Seeds the target from the inflated visibility, so the first show on a visible button
        // does nothing.
        visibility = getVisibility();

    }

    private void setRippleColor(int argb) {
        rippleDrawable = AndroidUtils.createOvalRippleBackground(Color.TRANSPARENT, argb);
    }

    /**
     * Returns 0 when the layout params are missing or carry no margins.
     */
    private int getMarginBottom() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int marginBottom = 0;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams)
                    .bottomMargin;
        }
        return marginBottom;
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only for a real size. Example: a 120 px square with no padding, shadowDx 0,
        // shadowDy 3 and shadowRadius 6 gives (0,-3,120,117), then (6,3,114,111) after the inset.
        // That is a 108 px circle shifted up so the offset shadow stays inside the view. With
        // fabSize 72 the inset is 18 and the icon takes (24,21,96,93).
        if (w > 0 && h > 0) {
            circleBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
            circleBounds.offset(-shadowDx, -shadowDy);
            circleBounds.inset(shadowRadius, shadowRadius);
            iconBounds.set(circleBounds);
            int fabSize = this.fabSize;
            if (fabSize == 0) {
                fabSize = AndroidUtils.dpToPx(getContext(), 36);
            }
            // A fabSize larger than the circle gives a negative inset, which makes the icon larger
            // than the circle.
            int inset = (iconBounds.width() - fabSize) / 2;
            iconBounds.inset(inset, inset);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        // Hotspot placement is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (rippleDrawable != null) {
                rippleDrawable.setHotspot(x, y);
            }
        }
        super.drawableHotspotChanged(x, y);
    }

    @Override
    public void drawableStateChanged() {
        // Forwards the view's drawable state to the ripple and the icon so their state-dependent
        // look follows touches.
        if (rippleDrawable != null) {
            rippleDrawable.setState(getDrawableState());
        }
        if (imageDrawable != null) {
            imageDrawable.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws the fill, then the icon, then the ripple over the same circle. All bounds come
        // from onSizeChanged, so before the first size change the circle has zero radius.
        if (isPressed() && pressedColor != Color.TRANSPARENT) {
            paint.setColor(pressedColor);
        } else {
            paint.setColor(normalColor);
        }
        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(),
                circleBounds.width() / 2.f, paint);
        if (imageDrawable != null) {
            imageDrawable.setBounds(iconBounds);
            imageDrawable.draw(canvas);
        }
        if (rippleDrawable != null) {
            rippleDrawable.setBounds(circleBounds);
            rippleDrawable.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST gives a 56 dp default. EXACTLY and UNSPECIFIED use the spec size as given.
        int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? AndroidUtils.dpToPx(getContext(), 56) : MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? AndroidUtils.dpToPx(getContext(), 56) : MeasureSpec.getSize(heightMeasureSpec);
        // The smaller side plus room for the shadow on both sides becomes an exact square. At
        // density 3, 168 px + 2 × 6 px gives 180 px. The shadow room is added even when the parent
        // asked for an exact size.
        int size = Math.min(measuredWidth, measuredHeight);
        if (shadowRadius > 0) {
            size += shadowRadius * 2;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class handles clicks. Pressed state is also set here and a redraw is requested
        // so onDraw switches to pressedColor, but only while the view is enabled and visible.
        boolean result = super.onTouchEvent(event);
        if (isEnabled() && getVisibility() == View.VISIBLE) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    invalidate();
                    break;
            }
        }
        return result;
    }

    public void setImageDrawable(Drawable drawable) {
        imageDrawable = drawable;
        invalidate();
    }

    public void setImageResource(int res) {
        setImageDrawable(AppCompatResources.getDrawable(getContext(), res));
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }

    public void setPressedColor(int pressedColor) {
        // No redraw is requested, so the new color appears on the next draw.
        this.pressedColor = pressedColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // Rebuilds the paint shadow from the stored radius and offsets with the new color.
        paint.setShadowLayer(shadowRadius, shadowDx,
                shadowDy, shadowColor);
        invalidate();
    }

}
