/*
 * Draws a background image pinned to the top-left, chosen from two drawables given as styled
 * attributes: the alternate one in night mode when present, otherwise the default, and nothing at
 * all when no default is set.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import music.mixer.audio.effect.dj.mixer.R;
import app.base.ResUtils;

public class WelcomeBgView extends View {
    public Drawable defaultDrawable;
    public Drawable alternateDrawable;

    public WelcomeBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelcomeBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WelcomeBgView);
        // A resource id of 0 means the attribute is absent, leaving that drawable null.
        int drawableAlternate = typedArray.getResourceId(0, 0);
        if (drawableAlternate != 0) {
            defaultDrawable = AppCompatResources.getDrawable(context, drawableAlternate);
        }
        drawableAlternate = typedArray.getResourceId(1, 0);
        if (drawableAlternate != 0) {
            alternateDrawable = AppCompatResources.getDrawable(context, drawableAlternate);
        }
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (defaultDrawable == null) {
            return;
        }
        Drawable drawable;
        if (ResUtils.isNightMode(getResources().getConfiguration())) {
            drawable = alternateDrawable;
        } else {
            drawable = defaultDrawable;
        }

        drawable = (drawable == null) ? defaultDrawable : drawable;
        if (drawable != null) {
            // Scale to the view width, keeping the drawable's aspect ratio
            int widthPixels = drawable.getIntrinsicWidth();
            // Example: a 360 px wide, 640 px tall drawable in a 1080 px wide view scales by 3 and
            // is drawn 1920 px tall, which may extend past or stop short of the view's bottom.
            float scale = 1f * getWidth() / widthPixels;
            int drawHeight = (int) (drawable.getIntrinsicHeight() * scale);
            drawable.setBounds(0, 0, getWidth(), drawHeight);
            drawable.draw(canvas);
        }
    }
}
