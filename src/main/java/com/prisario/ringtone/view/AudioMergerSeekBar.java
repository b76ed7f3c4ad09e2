/*
 * Draws a thin horizontal bar: a rounded background track and a filled part whose width is a
 * percentage of the view width. setRectData sets the percentage and recomputes both rectangles;
 * onDraw only paints them.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.privacy.AndroidUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioMergerSeekBar extends View {

    public Paint backgroundPaint;
    public Paint progressPaint;
    public RectF backgroundRect;
    public RectF progressRect;
    public int progress;
    /**
     * Width recorded in onSizeChanged. setRectData uses it, so calls made before the first layout
     * give zero-width rectangles.
     */
    public int viewWidth;
    public int barHeight;
    public Context context;
    /**
     * Only the first size change resets the bar to 0%. Later resizes keep the old rectangles until
     * setRectData is called again.
     */
    public boolean firstLayout = true;

    public AudioMergerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioMergerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(this.context.getResources().getColor(R.color.blue_tran4));
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(this.context.getResources().getColor(R.color.theme_color));
        backgroundRect = new RectF();
        progressRect = new RectF();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(backgroundRect, 4f, 4f, backgroundPaint);
        canvas.drawRoundRect(progressRect, 4f, 4f, progressPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // The track height is fixed at 4 dp whatever the view height.
        barHeight = AndroidUtils.dpToPx(context, 4f);
        if (firstLayout) {
            setRectData(0);
            firstLayout = false;
        }
    }

    /**
     * progress is a percentage; 0 to 100 keeps the fill inside the track.
     */
    public void setRectData(int progress) {
        this.progress = progress;
        backgroundRect.left = 0;
        backgroundRect.right = viewWidth;
        backgroundRect.top = 0;
        backgroundRect.bottom = barHeight;

        progressRect.left = 0;
        progressRect.top = 0;
        progressRect.bottom = barHeight;
        // Integer math multiplies before dividing: width 400 and progress 25 give 25 * 400 / 100 =
        // 100 px.
        progressRect.right = progress * viewWidth / 100;

        // postInvalidate allows this to be called from a non-UI thread.
        postInvalidate();
    }
}
