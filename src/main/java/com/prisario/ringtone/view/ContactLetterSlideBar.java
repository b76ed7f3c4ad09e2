/*
 * A vertical strip of index letters that can be touched or dragged to pick one. setLetterList
 * replaces the letters and re-measures. onMeasure caps the height at mMaxHeight and shrinks the
 * row height to fit. onDraw paints each letter centred in its row over a rounded square,
 * highlighting the one at mChooseLetter. Touches map their y position to a row, notify the
 * listener and store the choice, capped at mMaxLetter. setMaxHeight must come before layout, and
 * setMaxLetterIndex after setLetterList, since it looks the letter up in the current list.
 */
package com.prisario.ringtone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.mix.MixStyleables;
import app.privacy.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactLetterSlideBar extends View {

    public List<String> mLetters = new ArrayList<>();
    public int mChooseLetter = -1;
    public Paint mPaint = new Paint();
    public Paint mPaintBg = new Paint();
    /**
     * Row height in pixels. onMeasure overwrites it when the letters would exceed mMaxHeight, and
     * the smaller value is kept for later passes.
     */
    public int mItemHeight = 70;

    public int mTextColor = 0xffffffff;
    public int mTextChooseColor = 0xffffffff;
    public int mColor = 0x00000000;
    public int mColorSelect = 0xFFFF0000;
    public int mMaxHeight;
    /**
     * Half the side of each rounded background square; a zero from the attributes becomes 8dp.
     */
    public float mPadding;
    public int mSize;
    /**
     * Highest index a touch may select. A touch on a row with a larger index is reported as out.
     */
    public int mMaxLetter;
    public OnTouchingLetterChangedListener listener;


    public ContactLetterSlideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactLetterSlideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Colours and sizes are read by position from MixStyleables.seekBarAttrs, with the given
        // defaults when an attribute is absent.
        TypedArray attributes = context.obtainStyledAttributes(attrs, MixStyleables.seekBarAttrs, defStyleAttr, 0);
        if (attributes != null) {
            mColorSelect = attributes.getColor(3, Color.GRAY);
            mTextChooseColor = attributes.getColor(4, Color.WHITE);
            mTextColor = attributes.getColor(6, Color.WHITE);

            mColor = attributes.getColor(5, 0x00000000);

            mItemHeight = (int) attributes.getDimension(2, 70);
            mPadding = (int) attributes.getDimension(1, 8);
            mSize = (int) attributes.getDimension(0, 30);
        }
        if (mPadding == 0) {
            mPadding = AndroidUtils.dpToPx(getContext(), 8f);
        }
        mPaintBg.setAntiAlias(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setEnableTouch(boolean enable) {
    }

    public void setLetterList(List<String> letters) {
        this.mLetters.clear();
        this.mLetters.addAll(letters);
        requestLayout();
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        if (mLetters.size() == 0) return;

        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mPaint.setAntiAlias(true);
            // The paint is configured per letter because reset at the end of each pass clears it.
            // A size of 0 falls back to 30px.
            mPaint.setTextSize(mSize == 0 ? 30f : mSize);
            if (i == mChooseLetter) {
                mPaint.setColor(mTextChooseColor);
                mPaintBg.setColor(mColorSelect);
            } else {
                mPaint.setColor(mTextColor);
                mPaintBg.setColor(mColor);
            }


            float xPos = width / 2 - mPaint.measureText(mLetters.get(i)) / 2;   //横坐标
            // yPos is the text baseline at the middle of row i, below the top padding; with rows
            // of 45 and padding 10, row 2 gives 90 + 22 + 10 = 122.
            float yPos = mItemHeight * i + mItemHeight / 2 + getPaddingTop();            //纵坐标

            Rect selectRect = new Rect();
            mPaint.getTextBounds(mLetters.get(i), 0, mLetters.get(i).length(), selectRect);
            // The square has side 2 × mPadding whatever the row height, centred horizontally and
            // vertically on the glyph (baseline minus half the text height).
            RectF rect = new RectF(width / 2 - mPadding, yPos - selectRect.height() / 2 - mPadding, width / 2 + mPadding, yPos - selectRect.height() / 2 + mPadding);
            float sp = 5f;
            canvas.drawRoundRect(rect, sp, sp, mPaintBg);

            String letter = mLetters.get(i);
            canvas.drawText(letter, xPos, yPos, mPaint);
            //重置
            mPaint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent even) {
        int action = even.getAction();
        float y = even.getY();
        int oldChooseIndex = mChooseLetter;
        OnTouchingLetterChangedListener listener = this.listener;
        // y is mapped linearly over the view height; with height 1170 and 26 letters, y 500 gives
        // 11. Indices outside the list, from touches beyond the view, are dropped below.
        final int selectIndex = (int) (y / getHeight() * mLetters.size());
        switch (action) {
            // Lifting the finger changes nothing; down and move events both select.
            case MotionEvent.ACTION_UP:
                break;
            default:
                if (oldChooseIndex != selectIndex) {
                    if (selectIndex >= 0 && selectIndex < mLetters.size()) {
                        if (listener != null) {
                            // The listener gets the touched letter and whether it lies past
                            // mMaxLetter. The stored choice is capped at mMaxLetter, so the
                            // highlight stays on that row and moves further past it keep
                            // reporting.
                            listener.onLetterChanged(mLetters.get(selectIndex), selectIndex > mMaxLetter);
                        }
                        mChooseLetter = selectIndex > mMaxLetter ? mMaxLetter : selectIndex;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true without calling super consumes every event, so this view's onTouchEvent
        // and click handling never run.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }


    public interface OnTouchingLetterChangedListener {
        void onLetterChanged(String s, boolean out);
    }

    public int getChooseLetterIndex() {
        return mChooseLetter;
    }

    public List<String> getLetterList() {
        return mLetters;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        //根据字母数目设定比例
        final int w = getMeasuredWidth();
        // The height is letter count × row height, capped at mMaxHeight. When capped, the row
        // height becomes (mMaxHeight − 2 × top padding) / count; 26 rows of 70 with a max of 1200
        // and padding 10 give 1200 and rows of 45. With mMaxHeight left at 0, any non-empty list
        // measures 0 high.
        final int h = mLetters.size() * mItemHeight > mMaxHeight ? mMaxHeight : mItemHeight * mLetters.size();
        if (mLetters.size() > 0 && h == mMaxHeight) mItemHeight = (mMaxHeight - getPaddingTop() * 2) / mLetters.size();
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    public void setChooseLetter(int index) {
        if (index == mChooseLetter) return;
        this.mChooseLetter = index;
        invalidate();
    }

    /**
     * A letter not in the list, or the one already chosen, is ignored without calling the
     * listener.
     */
    public void setChooseLetter(String letter) {
        int index = mLetters.indexOf(letter);
        if (index < 0 || index == mChooseLetter) return;
        this.mChooseLetter = index;
        invalidate();
    }

    public void setMaxHeight(int maxHeight) {
        this.mMaxHeight = maxHeight;
    }

    public void setTextView(TextView text) {

    }

    public void setMaxLetterIndex(String letter) {
        // A letter not in the list sets the cap to 0.
        mMaxLetter = mLetters.indexOf(letter) >= 0 ? mLetters.indexOf(letter) : 0;
    }
}
