/*
 * Rotating album disc that shows one of two players' album art, each with a ring in that player's
 * theme color and a play time label, and can animate a switch to the other player. playerIndex 0
 * picks the first album, left color and first time text; any other value picks the second set.
 * While translating, the other player's album grows from logo size to full album size as
 * translateProgress goes from 0 to 1, drawn over the current one, and both time labels stack at
 * the disc center. The setters post an invalidate, and touches are refused during a switch.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.privacy.AndroidUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class TranslateRotateAlbumView extends RotateAlbumView {
    public final Rect nextAlbumBounds = new Rect();
    public final Paint playTimePaint;
    public final Paint strokePaint;
    public Drawable firstAlbumDrawable;
    public Drawable secondAlbumDrawable;
    public int playerIndex;
    public float playTimeTextSize;
    public float playTimeGap;
    public boolean translating = false;
    public float translateProgress;
    public int leftColor;
    public int rightColor;
    public String firstPlayTimeText = "00:00";
    public String secondPlayTimeText = "00:00";

    public TranslateRotateAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces the inherited logo drawable with a solid opaque color fill.
        logoDrawable = new ColorDrawable(0xff131513);
        playTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playTimePaint.setTextSize(playTimeTextSize = AndroidUtils.dpToPx(context, 14));
        playTimePaint.setColor(Color.WHITE);
        playTimePaint.setTextAlign(Paint.Align.CENTER);
        albumStrokeSize = AndroidUtils.dpToPx(context, 3);
        playTimeGap = AndroidUtils.dpToPx(context, 2);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The ring stroke width equals albumStrokeSize, which is 3 dp.
        strokePaint.setStrokeWidth(albumStrokeSize);
        leftColor = context.getResources().getColor(R.color.theme_color_left);
        rightColor = context.getResources().getColor(R.color.theme_color_right);
    }

    private Drawable getCurrentAlbumDrawable() {
        Drawable drawable = (playerIndex == 0 ? firstAlbumDrawable : secondAlbumDrawable);
        // Falls back to defaultAlbumDrawable when the chosen player has no album art.
        return drawable == null ? defaultAlbumDrawable : drawable;
    }

    private int getCurrentAlbumStrokeColor() {
        return playerIndex == 0 ? leftColor : rightColor;
    }

    private String getCurrentPlayTimeText() {
        return playerIndex == 0 ? firstPlayTimeText : secondPlayTimeText;
    }

    private Drawable getNextAlbumDrawable() {
        Drawable drawable = (playerIndex == 0 ? secondAlbumDrawable : firstAlbumDrawable);
        return drawable == null ? defaultAlbumDrawable : drawable;
    }

    private int getNextAlbumStrokeColor() {
        return playerIndex == 0 ? rightColor : leftColor;
    }

    private String getNextPlayTimeText() {
        return playerIndex == 0 ? secondPlayTimeText : firstPlayTimeText;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // restore in finally undoes the rotation, so the time labels and indicator below are drawn
        // upright even if a draw call throws.
        canvas.save();
        try {
            canvas.rotate(rotation, discRect.centerX(), discRect.centerY());
            Drawable albumDrawable = getCurrentAlbumDrawable();
            if (albumDrawable != null) {
                albumDrawable.setBounds(albumRect);
                albumDrawable.draw(canvas);
            }

            strokePaint.setColor(getCurrentAlbumStrokeColor());
            // The radius is half the album width plus half the stroke, so the centered stroke lies
            // just outside the art. For example, width 200 px and stroke 9 px give radius 104.5,
            // and the ring covers 100 to 109.
            canvas.drawCircle(albumRect.centerX(), albumRect.centerY(), albumRect.width() / 2f + albumStrokeSize / 2f, strokePaint);

            if (translating) {
                nextAlbumBounds.set(albumRect);
                // The inset shrinks the next album toward logo size. With album width 200, logo
                // width 40 and progress 0.25, offset is 160 * 0.75 / 2 = 60, so the next album is
                // 80 px wide. At progress 1 the offset is 0 and the album fills albumRect.
                int offset = (int) ((nextAlbumBounds.width() - logoRect.width()) * (1 - translateProgress) / 2f);
                nextAlbumBounds.inset(offset, offset);
                albumDrawable = getNextAlbumDrawable();
                if (albumDrawable != null) {
                    albumDrawable.setBounds(nextAlbumBounds);
                    albumDrawable.draw(canvas);
                }
                strokePaint.setColor(getNextAlbumStrokeColor());
                canvas.drawCircle(nextAlbumBounds.centerX(), nextAlbumBounds.centerY(), nextAlbumBounds.width() / 2f + albumStrokeSize / 2f, strokePaint);
            }

            // The logo is drawn last so it stays on top of both albums.
            if (logoDrawable != null) {
                logoDrawable.setBounds(logoRect);
                logoDrawable.draw(canvas);
            }
        } finally {
            canvas.restore();
        }

        playTimePaint.setColor(getCurrentAlbumStrokeColor());
        if (translating) {
            // Centers the two labels as a pair around the disc center. With centerY 100, gap 2 and
            // text size 14, the first y is 92 and the second is 108, and each y goes through
            // computeTextBaseline.
            float y = discRect.centerY() - playTimeGap / 2f - playTimeTextSize / 2f;
            canvas.drawText(getCurrentPlayTimeText(), discRect.centerX(), AndroidUtils.computeTextBaseline(playTimePaint, y), playTimePaint);
            y += playTimeTextSize + playTimeGap;
            playTimePaint.setColor(getNextAlbumStrokeColor());
            canvas.drawText(getNextPlayTimeText(), discRect.centerX(), AndroidUtils.computeTextBaseline(playTimePaint, y), playTimePaint);
        } else {
            float y = discRect.centerY();
            canvas.drawText(getCurrentPlayTimeText(), discRect.centerX(), AndroidUtils.computeTextBaseline(playTimePaint, y), playTimePaint);
        }

        if (indicatorDrawable != null) {
            indicatorDrawable.setBounds(indicatorRect);
            indicatorDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the disc are refused while the view switches players.
        return !translating && super.onTouchEvent(event);
    }

    public void setPlayerIndex(int playerIndex) {
        this.playerIndex = playerIndex;
        postInvalidate();
    }

    public void setTranslateProgress(float translateProgress) {
        this.translateProgress = translateProgress;
        postInvalidate();
    }

    public void setTranslating(boolean translating) {
        this.translating = translating;
        // Clears the inherited dragging flag when a switch starts, matching onTouchEvent, which
        // refuses touches while translating.
        if (translating && dragging) {
            dragging = false;
        }
        postInvalidate();
    }
}
