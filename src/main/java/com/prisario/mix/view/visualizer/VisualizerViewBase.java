/*
 * Provides the shared pieces of a level-meter view: a paint, a vertical gradient from
 * gradientColors rebuilt on each size change, and a mask shader from getShader that covers
 * everything above level with endColor. When playback stops, an 800 ms animator eases
 * animationFraction from 1 to 0, shrinking the lit part and redrawing on each update. Mask shaders
 * are cached by quantized position, and the cache is emptied on attach, detach and resize because
 * each shader bakes in the content height.
 */
package com.prisario.mix.view.visualizer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import music.mixer.audio.effect.dj.mixer.R;

import java.util.HashMap;

public abstract class VisualizerViewBase extends View implements ValueAnimator.AnimatorUpdateListener {
    public int startColor = 0xFF212226;
    public int endColor = 0xD0000000;
    public float animationFraction = 1;
    public int[] gradientColors;
    public LinearGradient gradient;
    public final Paint paint;
    public final ValueAnimator animator;
    public float level;

    public VisualizerViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VisualizerView);
            startColor = array.getColor(1, startColor);
            endColor = array.getColor(5, startColor);
            // Gradient colors come as a comma-separated list of color strings; any parse error
            // discards the whole list.
            String gradientColorsString = array.getString(2);
            try {
                if (!TextUtils.isEmpty(gradientColorsString)) {
                    String[] colorsString = gradientColorsString.split(",");
                    gradientColors = new int[colorsString.length];
                    for (int i = 0; i < colorsString.length; i++) {
                        gradientColors[i] = Color.parseColor(colorsString[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                gradientColors = null;
            }
            array.recycle();
        }
        // A LinearGradient needs at least two colors, so shorter or missing lists fall back to the
        // built-in three.
        if (gradientColors == null || gradientColors.length < 2) {
            gradientColors = new int[]{0xfff22726, 0xff6dff7a, 0xff2fcaf9};
        }

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(startColor);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);

        animator = new ValueAnimator();
        animator.setDuration(800);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(this);
    }

    public void setPlaying(boolean playing) {
        if (animator.isRunning()) {
            animator.cancel();
        }
        // Starting playback only cancels a running fade; stopping restarts it from full level.
        if (!playing) {
            animationFraction = 1;
            animator.setFloatValues(1f, 0f);
            animator.start();
        }
    }

    public final HashMap<Integer, LinearGradient> shaderCache = new HashMap<>();

    public Shader getShader() {
        float position = Math.max(0, Math.min(1, level * animationFraction));
        // The mask edge sits this fraction down from the top: level 0.3 puts it at 0.7, leaving
        // the bottom 30% uncovered.
        position = 1f - position;
        // Shaders are cached per quantized position
        int key = (int) (position * 200);

        // Positions within the same 1/200 step share the shader created first, so at most 201 are
        // kept per size.
        LinearGradient shader = shaderCache.get(key);
        if (shader == null) {
            // Two stops at the same position switch abruptly from endColor above to transparent
            // below, and CLAMP extends each side.
            shader = new LinearGradient(0, 0, 0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                    new int[]{endColor, 0},
                    new float[]{position, position},
                    Shader.TileMode.CLAMP);
            shaderCache.put(key, shader);
        }
        return shader;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animationFraction = (Float) animation.getAnimatedValue();
        postInvalidate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        shaderCache.clear();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        shaderCache.clear();
    }

    @Override
    public void onSizeChanged(int w, int h, int oidW, int oidH) {
        super.onSizeChanged(w, h, oidW, oidH);
        shaderCache.clear();
        int h1 = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Runs from the content bottom to the top, so the first color sits at the bottom.
        gradient = new LinearGradient(0, h1,
                0, 0,
                gradientColors, null, Shader.TileMode.CLAMP);
    }
}
