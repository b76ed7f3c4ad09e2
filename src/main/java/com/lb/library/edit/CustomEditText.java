/*
 * Draws an underline under an EditText as a filled rectangle at the bottom of the visible area.
 * Height, color, auto-color and auto-padding come from XML attributes, defaulting to 1dp, white
 * and both flags on; auto-padding raises the bottom padding to the underline height. With
 * auto-color on, each draw uses the current text color, and an explicit color turns it off.
 */
package com.lb.library.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.base.AttrIds;
import app.privacy.AndroidUtils;

public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Field initializers have already run, so the values read below replace them.
        underlineHeight = AndroidUtils.dpToPx(context, 1.0f);
        if(attributeSet != null){
            // Indices 0 to 3 are positions in AttrIds.attrsFirst, so reordering that array changes
            // which setting each read gets.
            final TypedArray a = getResources().obtainAttributes(attributeSet, AttrIds.attrsFirst);
            underlineHeight = a.getDimensionPixelOffset(3, underlineHeight);
            underlineColor = a.getColor(2, -1);
            underlineAutoColor = a.getBoolean(0, true);
            autoPadding = a.getBoolean(1, true);
            a.recycle();
        }
        if(autoPadding && (getPaddingBottom() < underlineHeight)){
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), underlineHeight);
        }
        underlinePaint.setStrokeWidth(underlineHeight);
        underlinePaint.setColor(underlineColor);
    }

    public int underlineColor = Color.WHITE;
    public int underlineHeight;
    public boolean underlineAutoColor = true;
    public boolean autoPadding = true;
    public final Rect underlineBounds = new Rect();
    public Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(underlineHeight > 0){
            if(this.underlineAutoColor){
                underlinePaint.setColor(getCurrentTextColor());
            }
            underlineBounds.set(0,0,getWidth(),underlineHeight);
            // Moving the rectangle by the scroll offset keeps it at the visible bottom edge; for a
            // 100px-tall view scrolled 20px with a 3px underline, it spans y 117 to 120.
            underlineBounds.offsetTo(getScrollX(),getScrollY() + getHeight() - underlineHeight);
            canvas.drawRect(underlineBounds,underlinePaint);
        }
    }


    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        postInvalidate();
    }
    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        this.underlinePaint.setColor(underlineColor);
        this.underlineAutoColor = false;

        postInvalidate();
    }
    public void setUnderlineAutoColor(boolean autoColor) {
        this.underlineAutoColor = autoColor;
        if(!autoColor){
            this.underlinePaint.setColor(this.underlineColor);
        }
        postInvalidate();
    }
}
