/*
 * Draws a level meter as a grid of rowCount by columnCount cells on top of VisualizerViewBase:
 * each frame fills the cells with the base gradient, fills them again with the level mask from
 * getShader, then strokes their outlines. onSizeChanged must size the cells and gaps first, and
 * until it yields positive values onDraw draws nothing.
 */
package com.prisario.mix.view.visualizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import music.mixer.audio.effect.dj.mixer.R;
import app.privacy.AndroidUtils;

public class VisualizerView extends VisualizerViewBase {
    public int rowCount = 11;
    public int columnCount = 1;
    public float verticalGap, horizontalGap;
    public float verticalGapRatio = 0.25F;
    public float horizontalGapRatio = 0.2F;
    public int strokeColor = 0xff000000;
    public final RectF cellRect = new RectF();
    public float strokeWidth;
    public float cellWidth, cellHeight;

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VisualizerView);
            rowCount = array.getInt(6, rowCount);
            columnCount = array.getInt(0, columnCount);
            verticalGapRatio = array.getFloat(8, verticalGapRatio);
            horizontalGapRatio = array.getFloat(7, horizontalGapRatio);
            // strokeWidth is only read here, so without attributes it stays 0 and outlines are
            // drawn as hairlines.
            strokeWidth = array.getDimension(3, AndroidUtils.dpToPx(context, 1.5f));
            strokeColor = array.getColor(4, strokeColor);
            array.recycle();
        }
    }

    /**
     * Cells are laid out from the content origin, so callers translate by the padding first;
     * isFill chooses a plain rect filled with the current shader or a rounded outline in
     * strokeColor.
     */
    public final void drawCells(Canvas canvas, boolean isFill) {
        Paint paint = this.paint;
        if (isFill) {
            paint.setColor(startColor);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
        }
        for (int i = 0; i < columnCount; i++) {
            float left = i * (horizontalGap + cellWidth);
            float right = left + cellWidth;
            for (int j = 0; j < rowCount; j++) {
                float top = j * (verticalGap + cellHeight);
                cellRect.set(left, top, right, top + cellHeight);
                // Insetting by half the stroke keeps each outline inside its cell, and fills are
                // inset the same way so they line up.
                cellRect.inset(strokeWidth / 2f, strokeWidth / 2f);
                if (isFill) {
                    canvas.drawRect(cellRect, paint);
                } else {
                    canvas.drawRoundRect(cellRect, strokeWidth / 2f, strokeWidth / 2f, paint);
                }
            }
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (verticalGap <= 0 || horizontalGap <= 0 || cellWidth <= 0 || cellHeight <= 0 || rowCount <= 0 || columnCount <= 0) {
            return;
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Gradient fill, then the level mask, then the cell outlines
        paint.setShader(gradient);
        drawCells(canvas, true);
        // The hard-edged mask darkens the cells above the current level, leaving the gradient
        // visible below it.
        paint.setShader(getShader());
        drawCells(canvas, true);
        paint.setShader(null);
        drawCells(canvas, false);
        canvas.translate(-getPaddingLeft(), -getPaddingTop());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Reset first so that a count of 0 or less leaves every size at 0 and onDraw returns
        // early.
        cellHeight = cellWidth = verticalGap = horizontalGap = 0f;
        if (rowCount > 0 && columnCount > 0) {
            // Dividing by count minus ratio makes count cells and count minus one gaps fill the
            // space exactly: 430 px for 11 rows at 0.25 gives a 40 px unit, 10 px gaps and 30 px
            // cells, and 11 * 30 + 10 * 10 = 430.
            cellWidth = contentWidth * 1f / (columnCount - horizontalGapRatio);
            horizontalGap = cellWidth * horizontalGapRatio;
            cellWidth = cellWidth - horizontalGap;

            cellHeight = contentHeight * 1f / (rowCount - verticalGapRatio);
            verticalGap = cellHeight * verticalGapRatio;
            cellHeight = cellHeight - verticalGap;
        }
    }
}
