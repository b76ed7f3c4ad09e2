/*
 * Shows a vertical letter index that draws letterList as bold, horizontally centered text, one row
 * every letterSpacing pixels. A touch's y position picks a row. When the row changes, the letter
 * is highlighted and touchListener.onLetterChanged fires; lifting the finger fires onTouchEnd. The
 * measured height is capped at maxHeight, and the row spacing shrinks to fit when the cap applies.
 * Selection is clamped to maxLetterIndex.
 */
package com.prisario.ringtone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.mix.MixStyleables;

import java.util.ArrayList;
import java.util.List;

public class MusicLetterSlideBar extends View {
    public List<String> letterList = new ArrayList<>();
    /**
     * -1 means no letter is highlighted.
     */
    public int chooseLetterIndex = -1;
    public Paint paint = new Paint();
    public int letterSpacing = 30;
    public int normalColor = 0xffffffff;
    public int selectedColor = 0xffffffff;

    public int getChooseLetterIndex() {
        return chooseLetterIndex;
    }

    public List<String> getLetterList() {
        return letterList;
    }

    public interface LetterTouchListener {
        /**
         * greater is true when the touch went past maxLetterIndex and was clamped back to it.
         */
        void onLetterChanged(String letter, boolean greater);

        void onTouchEnd();
    }

    public int maxHeight;
    public int textSize;
    public LetterTouchListener touchListener;
    /**
     * Holds 27 entries, A to Z plus "#"; only its length is read, in setMaxLetterIndex.
     */
    public static String[] LETTERS = {"A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * While this is -1, every touched row clamps to -1 and is dropped, so nothing can be chosen
     * until setMaxLetterIndex runs.
     */
    public int maxLetterIndex = -1;

    public MusicLetterSlideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicLetterSlideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attribute indexes are read as 0 spacing, 1 selected color, 2 text size and 3 normal
        // color, with 30 px as the default dimension.
        TypedArray ta = context.obtainStyledAttributes(attrs, MixStyleables.cardAttrs, defStyle, 0);
        if (ta != null) {
            selectedColor = ta.getColor(1, 0xffffffff);
            normalColor = ta.getColor(3, 0xffffffff);
            letterSpacing = (int) ta.getDimension(0, 30);
            textSize = (int) ta.getDimension(2, 30);
        }
        setBackgroundColor(0x00000000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = chooseLetterIndex;
        final LetterTouchListener listener = touchListener;

        // Example: height 540, 27 letters and y=100 give row 5 ("F"). A touch more than one row
        // above the top gives a negative row, which is ignored.
        int c = (int) (y / getHeight() * letterList.size());
        if (action == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onTouchEnd();
            }
        } else {
            // Dragging below the last row keeps the last row chosen.
            if (c >= letterList.size() && letterList.size() > 0) {
                c = letterList.size() - 1;
            }
            if (oldChoose != c) {
                if (c >= 0 && c < letterList.size()) {
                    boolean greater = false;
                    // Rows past the limit are pulled back to maxLetterIndex and flagged as
                    // greater.
                    if (c > maxLetterIndex) {
                        c = maxLetterIndex;
                        greater = true;
                    }
                    if (listener != null && c >= 0 && c < letterList.size()) {
                        listener.onLetterChanged(letterList.get(c), greater);
                    }
                    chooseLetterIndex = c;
                    invalidate();
                }
            }
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(LetterTouchListener listener) {
        this.touchListener = listener;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        if (this.letterList.size() == 0)
            return;

        for (int i = 0; i < this.letterList.size(); i++) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setColor(i == chooseLetterIndex ? selectedColor : normalColor);
            float singleRowWidth = paint.measureText(letterList.get(i));
            // Centers each letter horizontally. The baseline is i*spacing + spacing/2, so row 2
            // with spacing 30 sits at 75.
            float posX = width / 2 - singleRowWidth / 2;
            float posY = i * letterSpacing + letterSpacing / 2;
            canvas.drawText(this.letterList.get(i), posX, posY, paint);
            // reset clears every paint setting, which is why each iteration sets them again.
            paint.reset();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        int height;
        // Height is spacing times the letter count, capped at maxHeight. maxHeight defaults to 0,
        // so it has to be set before layout or the bar measures zero tall.
        height = letterSpacing * letterList.size() <= maxHeight ? letterSpacing
                * letterList.size() : maxHeight;
        if (letterList.size() > 0 && height == maxHeight) {
            // When capped, the spacing is recomputed to fit and stays changed. Example: maxHeight
            // 600, top padding 15 and 27 letters give (600-30)/27 = 21.
            letterSpacing = (maxHeight - getPaddingTop() * 2) / letterList.size();
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * No range check is done; an index outside letterList highlights nothing.
     */
    public void setChooseLetter(int index) {
        if (index == chooseLetterIndex)
            return;

        chooseLetterIndex = index;
        invalidate();
    }

    /**
     * Letters not in the list are ignored.
     */
    public void setChooseLetter(String chooseLetter) {
        int index = letterList.indexOf(chooseLetter);
        if (index >= 0 && index != chooseLetterIndex) {
            chooseLetterIndex = index;
            invalidate();
        }
    }

    public void setEnableTouch(boolean b) {

    }

    /**
     * Copies into the view's own list. Layout is requested because the height depends on the
     * letter count.
     */
    public void setLetterList(List<String> letterList) {
        this.letterList.clear();
        this.letterList.addAll(letterList);
        requestLayout();
        invalidate();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxLetterIndex(String character) {
        // Sets the limit to 26, the last index of LETTERS.
        maxLetterIndex = LETTERS.length - 1;
    }

    public int getMaxLetterIndex() {
        return maxLetterIndex;
    }

    public void setTextView(TextView dialog) {

    }
}
