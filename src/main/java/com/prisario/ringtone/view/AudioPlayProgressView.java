/*
 * Draws a flat bar as two filled rectangles in different colours: a background covering the whole
 * view and a progress rectangle painted over it. onSizeChanged sizes the background to the view
 * and resets the progress rectangle to zero width at the left edge. Only the background shows
 * until progressRect is widened and the view redrawn.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class AudioPlayProgressView extends View {

    public Paint fullPaint;
    public Paint progressPaint;


    public Rect fullRect;
    public Rect progressRect;

    // 视图宽高
    public int viewWidth;
    public int viewHeight;

    public AudioPlayProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fullPaint = new Paint();
        progressPaint = new Paint();

        fullPaint.setColor(Color.parseColor("#2047abff"));
        progressPaint.setColor(Color.parseColor("#4047abff"));

        fullRect = new Rect();
        progressRect = new Rect();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(fullRect, fullPaint);
        canvas.drawRect(progressRect, progressPaint);
    }

    /**
     * Every resize resets progress to zero width, discarding any earlier width. postInvalidate
     * queues the redraw and may be called from any thread.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        fullRect.left = 0;
        fullRect.right = w;
        fullRect.top = 0;
        fullRect.bottom = h;

        progressRect.left = 0;
        progressRect.right = 0;
        progressRect.bottom = h;
        progressRect.top = 0;

        postInvalidate();
    }
}
