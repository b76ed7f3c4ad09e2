/*
 * Draws a radar-style scanner: four concentric rings and four lines through the center in the
 * theme color, with a sweep-gradient disc rotated by angle. setProgress maps a fraction to an
 * angle. Each message to handler turns the disc 2 degrees and schedules the next one 15 ms later,
 * so one message starts continuous rotation.
 */
package com.prisario.ringtone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import music.mixer.audio.effect.dj.mixer.R;

public class MusicScanProgressView extends View {
    public Paint fillPaint;
    public Paint strokePaint;
    public float angle = 270;
    /**
     * Has no alpha byte, so this color is fully transparent.
     */
    public int startColor = 0x15c15b;
    public int endColor = 0xfff9ca2d;
    public SweepGradient gradient;

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The theme color replaces the literal default before any paint uses it.
        endColor = getResources().getColor(R.color.theme_color);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
        strokePaint.setColor(endColor);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on each size change because the gradient is centered on the view. With null
        // positions the colors sit at 0, 0.5 and 1, so the first half turn is clear and the second
        // half fades into endColor.
        gradient = new SweepGradient(w / 2f, h / 2f, new int[]{startColor, startColor, endColor}, null);
        fillPaint.setShader(gradient);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float centerX = width / 2;
        float centerY = height / 2;
        float radius;
        // The radius is half of the shorter side.
        if (centerX > centerY) {
            radius = centerY;
        } else {
            radius = centerX;
        }
        for (int i = 3; i >= 0; i--) {
            if (i < 3)
                strokePaint.setStrokeWidth(2);
            else
                strokePaint.setStrokeWidth(3);
            // The outermost ring is 3 px and the rest 2 px. With radius 100, the rings sit at 98,
            // 73, 48 and 23.
            canvas.drawCircle(centerX, centerY, (i + 1) * radius / 4 - 2, strokePaint);
        }
        // radius/√2 is the x and y extent of a diagonal, so both diagonals end on the outer
        // circle.
        float stophipotenuse = (float) (radius / Math.sqrt(2));
        float stopX = centerX - radius;
        float stopY = centerY - radius;
        canvas.drawLine(stopX, stopY + radius, stopX + 2 * radius, stopY + radius, strokePaint);
        canvas.drawLine(stopX + radius, stopY, stopX + radius, stopY + 2 * radius, strokePaint);
        canvas.drawLine(stopX + radius - stophipotenuse, stopY + radius - stophipotenuse, stopX + radius + stophipotenuse, stopY + radius + stophipotenuse, strokePaint);
        canvas.drawLine(stopX + radius + stophipotenuse, stopY + radius - stophipotenuse, stopX + radius - stophipotenuse, stopY + radius + stophipotenuse, strokePaint);
        canvas.save();
        // Rotating the canvas turns the gradient; the disc's shape is the same at any angle.
        canvas.rotate(angle, centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        canvas.restore();
    }

    public void setProgress(float progress) {
        // Progress 0 gives -90 and progress 1 gives 269.
        this.angle = progress * 359 - 90;
        postInvalidate();
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            angle += 2;
            angle = angle % 360;
            invalidate();
            handler.sendEmptyMessageDelayed(0, 15);
        }
    };
}
