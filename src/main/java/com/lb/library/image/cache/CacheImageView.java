/*
 * ImageView that skips drawing entirely when its drawable is a BitmapDrawable whose bitmap has
 * been recycled, since Canvas throws on a recycled bitmap; other drawables and live bitmaps draw
 * as usual.
 */
package com.lb.library.image.cache;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CacheImageView extends AppCompatImageView {
    public CacheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CacheImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
            // A null bitmap is not treated as recycled and still reaches super.onDraw.
            if (bitmapDrawable.getBitmap() != null && bitmapDrawable.getBitmap().isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
