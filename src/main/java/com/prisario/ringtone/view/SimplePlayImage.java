/*
 * Draws an animated equaliser-style icon: a few bottom-aligned vertical bars whose tops bounce
 * between the top and bottom of a square view. onSizeChanged lays out the bars, and onDraw paints
 * them and then moves every bar one step. While animating, each onDraw posts invalidateTask after
 * frameDelay ms, which redraws the view and so advances the next frame. startAnimation starts that
 * loop.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import app.privacy.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class SimplePlayImage extends View
{

    public int themeColor = Color.WHITE;

    /**
     * Gap between bars, in pixels.
     */
    public int barSpacing = 2;

    public int maxBarCount = 4;

    /**
     * Milliseconds between animation frames.
     */
    public int frameDelay = 30;

    public boolean animating;

    public List<Bar> bars = new ArrayList<>();

    public Paint paint;

    /**
     * Pixels each bar top moves per frame (2dp).
     */
    public int barStep;

    public float viewHeight;

    /**
     * Created on the constructing thread, so frames are posted to that thread's looper.
     */
    public Handler handler = new Handler();

    public Runnable invalidateTask = new Runnable()
    {

        @Override
        public void run()
        {
            postInvalidate();
        }
    };

    public static class Bar
    {
        public RectF bounds;
        public boolean movingUp;

        public Bar(RectF rectF, boolean movingUp)
        {
            this.bounds = rectF;
            this.movingUp = movingUp;
        }
    }

    public SimplePlayImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        themeColor = getResources().getColor(R.color.theme_color);
        barStep = AndroidUtils.dpToPx(context, 2);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(themeColor);
    }

    public void startAnimation()
    {
        if (!animating)
        {
            animating = true;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Bars exist only after onSizeChanged has found room for at least one.
        if (bars == null || bars.isEmpty())
        {
            return;
        }
        for (Bar bar : bars)
        {
            canvas.drawRect(bar.bounds, paint);
        }
        updateBars(bars, null);
        if (animating)
        {
            for (Bar bar : bars)
            {
                if (bar.movingUp)
                {
                    bar.bounds.top -= barStep;
                    // Reverses at the top edge; the bar then steps down on later frames until its
                    // top reaches viewHeight, where it turns back up.
                    if (bar.bounds.top <= 0)
                    {
                        bar.movingUp = false;
                    }
                }
                else
                {
                    bar.bounds.top += barStep;
                    if (bar.bounds.top >= viewHeight)
                    {
                        bar.movingUp = true;
                    }
                }
            }
            // Schedules the next redraw; since onDraw posts again each time, the loop runs as long
            // as animating stays true.
            handler.postDelayed(invalidateTask, frameDelay);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        // The first setMeasuredDimension only resolves the width; the super call then measures
        // width by width, which makes the view square.
        width = getMeasuredWidth();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        viewHeight = h;
        int nBar = maxBarCount;
        // Picks the largest count up to maxBarCount that leaves each bar at least 2px wide. With w
        // = 5 and spacing 2, counts 4, 3 and 2 give 0, 0 and 1px, so one 5px bar is used.
        for (; nBar > 0; nBar--)
        {
            int barWidth = (w - (nBar - 1) * barSpacing) / nBar;
            if (barWidth >= 2)
            {
                break;
            }
        }
        if (nBar <= 0)
        {
            return;
        }
        bars.clear();
        // A float width makes the bars fill w exactly; with w = 20, this gives four 3.5px bars.
        float barWidth = (w - (nBar - 1) * barSpacing) * 1.0f / nBar;
        float heightUnit = h * 1.0f / nBar;
        for (int i = 0; i < nBar; i++)
        {
            RectF rect = new RectF();
            rect.left = i * (barWidth + barSpacing);
            // Builds a staircase: with h = 20 and four bars, the tops are 15, 10, 5 and 0, rising
            // from left to right. Even-indexed bars start moving up.
            rect.top = (nBar - i - 1) * heightUnit;
            rect.right = rect.left + barWidth;
            rect.bottom = h;
            Bar bar = new Bar(rect, i % 2 == 0);
            bars.add(bar);
        }
    }

    public final void updateBars(List<Bar> bars, List<Bar> referenceBars)
    {

    }

}
