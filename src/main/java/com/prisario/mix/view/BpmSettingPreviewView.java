/*
 * Draws four rounded bars side by side, each with its own Paint, so each bar can be colored and
 * faded on its own. blinkRunnable drives the error state: it paints the bar at blinkIndex in the
 * error color and blinks its alpha. When blinkIndex is 3 or more, or when the blink ends, it calls
 * reset and reports result 1 with bpm 0 to the listener, which it casts to BpmSettingDialog. Bar
 * geometry is computed in onSizeChanged and only read in onDraw.
 */
package com.prisario.mix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import android.animation.AnimatorListenerAdapter;
import app.mix.MixStyleables;
import app.mix.dialog.BpmSettingDialog;
import app.mix.ui.BpmPreviewRedrawListener;

public class BpmSettingPreviewView extends View {

    /**
     * One Paint per bar, so animating one paint's alpha fades only that bar.
     */
    public final Paint[] linePaints;
    public final RectF[] lineRects;
    public ObjectAnimator blinkAnimator;
    public float lineWidth;
    public int lineNormalColor;
    public int lineSelectedColor;
    public int lineErrorColor;
    public long lastTapTime;
    public float cornerRadius;
    public int blinkIndex;
    public final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (blinkIndex >= 3) {
                reset();
                if (tapListener != null)
                    ((BpmSettingDialog) tapListener).onBpmTapResult(1, 0);
                return;
            }

            // 错误闪烁
            Paint paint = linePaints[blinkIndex];
            paint.setColor(lineErrorColor);
            // ObjectAnimator drives Paint.setAlpha through the "alpha" property.
            blinkAnimator = ObjectAnimator.ofInt(paint, "alpha", 255, 0);
            // Two repeats in REVERSE mode give three 400 ms runs (255→0, 0→255, 255→0), which is
            // 1200 ms in all and ends fully transparent.
            blinkAnimator.setRepeatCount(2);
            blinkAnimator.setDuration(400);
            blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
            // Changing a Paint does not invalidate the view, so every frame is handed to a
            // listener built with this view.
            blinkAnimator.addUpdateListener(new BpmPreviewRedrawListener(BpmSettingPreviewView.this));
            blinkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    reset();
                    if (tapListener != null)
                        ((BpmSettingDialog) tapListener).onBpmTapResult(1, 0);
                }
            });
            blinkAnimator.start();
        }
    };
    public OnBpmTapResultListener tapListener;

    public BpmSettingPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute indices in MixStyleables.buttonAttrs are 3 for gap width, 1 for normal, 2 for
        // selected and 0 for error color. The defaults apply when an attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, MixStyleables.buttonAttrs);
        lineWidth = a.getDimension(3, 10);
        lineNormalColor = a.getColor(1, Color.BLACK);
        lineSelectedColor = a.getColor(2, Color.BLUE);
        lineErrorColor = a.getColor(0, Color.RED);
        a.recycle();

        linePaints = new Paint[4];
        for (int i = 0; i < 4; i++) {
            linePaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaints[i].setColor(lineNormalColor);
            linePaints[i].setStyle(Paint.Style.FILL);
        }

        lineRects = new RectF[4];
        for (int i = 0; i < 4; i++) {
            lineRects[i] = new RectF();
        }
    }

    public void reset() {
        removeCallbacks(blinkRunnable);
        if (blinkAnimator != null) {
            // Listeners are removed before cancel. Cancelling also fires onAnimationEnd, which
            // would otherwise call reset again and report to the listener a second time.
            blinkAnimator.removeAllListeners();
            blinkAnimator.removeAllUpdateListeners();
            blinkAnimator.cancel();
            blinkAnimator = null;
        }

        // The paints are restored and the view redrawn only when blinkIndex was above zero.
        if (blinkIndex > 0) {
            blinkIndex = 0;
            for (int i = 0; i < 4; i++) {
                linePaints[i].setAlpha(255);
                linePaints[i].setColor(i < blinkIndex ? lineSelectedColor : lineNormalColor);
            }
            postInvalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        for (int i = 0; i < 4; i++) {
            RectF rect = lineRects[i];
            float cornerRadius = this.cornerRadius;
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, linePaints[i]);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w > 0 && h > 0) {
            float startX = getPaddingLeft();
            float startY = getPaddingTop();
            float endX = w - getPaddingRight();
            float endY = h - getPaddingBottom();

            // The field lineWidth is the gap, and this local is each bar's width. With 400 px, no
            // padding and a 10 px gap: (400 − 30) / 4 = 92.5 px, and the lefts are 0, 102, 205 and
            // 307 after the int cast.
            float lineWidth = (endX - startX - this.lineWidth * 3) / 4f;
            for (int i = 0; i < 4; i++) {
                int left = (int) (startX + i * (lineWidth + this.lineWidth));
                lineRects[i].set(left, startY, left + lineWidth, endY);
            }

            // A radius of half the height rounds each bar's ends into semicircles.
            cornerRadius = (endY - startY) / 2f;
        }
    }

    public void setOnBpmTapResultListener(OnBpmTapResultListener listener) {
        tapListener = listener;
    }

    /**
     * Only stores the color. Paints already set and the current frame are not changed.
     */
    public void setLineErrorColor(int lineErrorColor) {
        this.lineErrorColor = lineErrorColor;
    }

    public void setLineNormalColor(int lineNormalColor) {
        this.lineNormalColor = lineNormalColor;
    }

    public void setLineSelectedColor(int lineSelectedColor) {
        this.lineSelectedColor = lineSelectedColor;
    }

    /**
     * The callback receives a result code and a bpm; the shown code only ever passes 1 and 0.
     */
    public interface OnBpmTapResultListener {
        void onBpmTapResult(int result, float bpm);
    }
}
