/*
 * Vertical letter index for a RecyclerView: it draws the letters, turns touches into a selected
 * letter and scrolls the list to that letter's section. Touch events call selectLetterAt, which
 * maps y to a letter slot and calls scrollListToLetter; that method reaches the list through the
 * listener, which must be a LetterIndexController. updateLetterLayout sizes the slots: when they
 * fit, spare height becomes gaps, otherwise the content scrolls by translateY, a non-positive
 * offset. Dragging past either edge posts self-repeating tasks that scroll one slot per 200ms, and
 * after the finger lifts the bar hides itself after 3 seconds.
 */
package com.prisario.ringtone.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.privacy.AndroidUtils;
import app.audio.index.LetterIndexController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecyclerIndexBar extends View
{
    /**
     * Letters shown from top to bottom; setIndexStrings replaces them.
     */
    public final List<String> letters = new ArrayList<>(27);
    public Drawable selectDrawable;
    /**
     * Slot height, the text size plus 4dp; onMeasure uses the same formula.
     */
    public float letterHeight;
    /**
     * Spare height between slots; zero when the letters overflow.
     */
    public float letterGap;
    public String currentLetter;
    public Paint textPaint;
    public boolean touching;
    /**
     * Total height of the letter column. When the letters fit, it equals the visible height, so
     * the scroll tasks stop at once.
     */
    public float contentHeight;
    public float translateY; // 内容滑动时偏移的距离
    public Scroller scroller;
    public LetterChangedListener listener;
    public int selectedColor; // 选中后的字体颜色。
    public int normalColor; // 常规字体颜色。
    public Runnable hideTask = new Runnable()
    {
        @Override
        public void run()
        {
            setVisibility(GONE);
        }
    };

    public Runnable scrollToTopTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Also stops once the first letter is back at the top (translateY reaches 0).
            if (contentHeight <= getHeight() || translateY >= 0)
            {
                return;
            }
            // Steps down by one slot, capped at 0 so the content never moves past its top.
            moveTranslateY(Math.min(translateY + letterHeight, 0), true);
            postDelayed(this, 200);
        }
    };

    public Runnable scrollToBottomTask = new Runnable()
    {
        @Override
        public void run()
        {
            // The lowest valid offset is the height minus contentHeight, which puts the last
            // letter at the bottom edge.
            if (contentHeight <= getHeight() || translateY <= (getHeight() - contentHeight))
            {
                return;
            }
            moveTranslateY(Math.max(translateY - letterHeight, getHeight() - contentHeight), true);
            postDelayed(this, 200);
        }
    };


    public RecyclerIndexBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(getContext());
        selectedColor = Color.WHITE;
        normalColor = Color.BLACK;
    }

    /**
     * Index bar内部状态变化时调用。此方法由RecyclerIndexBar内部调用。
     *
     * @param check 为true且监听者可用时，显示当前字母并将RecyclerView滚动到该字母所在的位置。
     * @see #setCurrentLetter(String)
     */
    public final void scrollListToLetter(boolean check) {
        LetterChangedListener listener = this.listener;
        if (listener != null) {
            String letter = currentLetter;
            LetterIndexController controller = (LetterIndexController) listener;
            // With check false nothing happens, which is how setCurrentLetter avoids scrolling the
            // list.
            if (controller.indexBar.isEnabled() && check && letter != null) {
                ((TextView) controller.centerToast.view.findViewById(android.R.id.message)).setText(letter);
                LinearLayoutManager layoutManager = (LinearLayoutManager) controller.recyclerView.getLayoutManager();
                Iterator<LetterIndexController.LetterPosition> iterator = controller.letterPositions.iterator();
                // Falls back to the first item after the list headers when the letter has no
                // recorded position.
                int position = controller.headerCount;
                while (iterator.hasNext()) {
                    LetterIndexController.LetterPosition letterPosition = iterator.next();
                    if (letterPosition.letter.equals(letter)) {
                        // Letter positions count from the data, so headerCount shifts them to
                        // adapter positions.
                        position = letterPosition.position + controller.headerCount;
                        break;
                    }
                }
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event clears pending auto-scroll and hide tasks, so at most one auto-scroll task
        // is queued and a new touch keeps the bar visible.
        removeCallbacks(scrollToBottomTask);
        removeCallbacks(scrollToTopTask);
        removeCallbacks(hideTask);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touching = true;
            // Forced, so a tap on the letter already selected still scrolls the list back to it.
            selectLetterAt(event.getY(), true);
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // When the finger is below the view, the content starts stepping toward its end after
            // 200ms; the next move event cancels the task and posts it again.
            if (event.getY() > getHeight())
            {
                postDelayed(scrollToBottomTask, 200);
            }
            else if (event.getY() < 0)
            {
                postDelayed(scrollToTopTask, 200);
            }
            else
            {
                selectLetterAt(event.getY(), false);
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            touching = false;
            removeCallbacks(hideTask);
            postDelayed(hideTask, 3000);
        }
        // Consumes every event, so the view receives the rest of the gesture.
        return true;
    }

    private void setTranslateY(float transY)
    {
        // Clamps only from below, so the last letter cannot be pulled above the bottom edge;
        // callers keep the value at or below 0.
        translateY = Math.max(transY, getHeight() - contentHeight);
    }

    public final void updateLetterLayout(int watchedWidth, int watchedHeight)
    {
        if (watchedWidth == 0 || watchedHeight == 0 || letters.isEmpty())
        {
            return;
        }
        float visiableHeight = watchedHeight - getPaddingBottom() - getPaddingTop();
        int size = letters.size();
        float minHeight = AndroidUtils.dpToPx(getContext(), 4);
        // Recomputed on each call, so a change of text size takes effect.
        letterHeight = textPaint.getTextSize() + minHeight;
        contentHeight = size * letterHeight;
        if (contentHeight > visiableHeight)
        {
            letterGap = 0;
            int selectedIndex = -1;
            if (currentLetter != null)
            {
                // indexOf returns -1 for an unknown letter, which leaves selectedIndex at -1.
                selectedIndex = Math.max(selectedIndex, letters.indexOf(currentLetter));
            }
            if (selectedIndex < 0)
            {
                // Without a valid selection, the last letter is the one kept in view.
                selectedIndex = Math.max(0, letters.size() - 1);
            }

            float selectLetterTop = selectedIndex * letterHeight + selectedIndex * letterGap + getPaddingTop();
            if (selectLetterTop + translateY < 0)
            {
                // The selected slot is above the top edge, so the content shifts down until that
                // slot is at the top.
                moveTranslateY(-selectLetterTop, true);
            }
            else if (selectLetterTop + translateY + letterHeight > getHeight())
            {
                // Example: height 300, no padding and 27 slots of 20px (content 540); index 20
                // gives a top of 400. With translateY 0 the slot ends at 420 > 300, so translateY
                // becomes 300 - 400 - 20 = -120.
                moveTranslateY(getHeight() - selectLetterTop - letterHeight, true);
            }
            else
            {
                // Applies the clamp again in case the view grew taller.
                setTranslateY(translateY);
            }
        }
        else
        {
            // Example: a visible height of 500px and 10 letters of 30px give content of 300, so
            // each of the 9 gaps is 200/9 ≈ 22.2px.
            letterGap = (visiableHeight - contentHeight) / (size - 1);
            contentHeight = visiableHeight;
            translateY = 0;
        }
        invalidate();
    }

    public final void selectLetterAt(float y, boolean forceChange)
    {
        // Converts the touch y from view coordinates to content coordinates.
        y -= translateY;
        int selectIndex = 0;
        float top = getPaddingTop();
        float bottom = top + letterHeight;
        int size = letters.size();
        // Walks slot by slot; a y in a gap between slots matches no slot, and the method then
        // returns without changing the selection.
        for (; selectIndex < size; selectIndex++, top = bottom + letterGap, bottom = top + letterHeight)
        {
            if (top <= y && y <= bottom)
            {
                break;
            }
        }
        if (selectIndex >= letters.size())
        {
            return;
        }
        String letter = letters.get(selectIndex);
        // This entry cannot be selected.
        if ("\u00b7".equals(letter))
        {
            return;
        }
        if (forceChange || !letter.equals(currentLetter))
        {
            currentLetter = letter;
            invalidate();
            scrollListToLetter(true);
        }
    }

    @Override
    public void computeScroll()
    {
        // Advances any Scroller animation by one frame and redraws until it finishes.
        if (scroller.computeScrollOffset())
        {
            setTranslateY(scroller.getCurrY());
            invalidate();
        }
    }

    public final void moveTranslateY(float moveTo, boolean immediately)
    {
        if (immediately)
        {
            setTranslateY(moveTo);
        }
        else
        {
            scroller.startScroll(0, (int) translateY, 0, (int) moveTo);
        }
        invalidate();
    }

    /**
     * @return 返回当前选择的字母。
     */
    public String getCurrentLetter()
    {
        return currentLetter;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.save();
        canvas.translate(0, translateY);
        // 居中的文字
        float letterY = getPaddingTop() + letterHeight / 2f;
        for (int i = 0; i < letters.size(); i++)
        {
            float textX = getWidth() / 2f;
            float textY = letterY;
            if (letters.get(i).equals(currentLetter))
            {
                if (selectDrawable != null)
                {
                    // The highlight covers the full width and height of the slot.
                    selectDrawable.setBounds(0, (int) (textY - letterHeight / 2), getWidth(), (int) (letterHeight / 2 + textY));
                    selectDrawable.draw(canvas);
                }
                textPaint.setColor(selectedColor);
            }
            else
            {
                textPaint.setColor(normalColor);
            }
            canvas.drawText(letters.get(i), textX, AndroidUtils.computeTextBaseline(textPaint, textY), textPaint);
            letterY += letterGap + letterHeight;
        }
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only an AT_MOST height is replaced: the view asks for the whole letter column plus
        // padding, limited to the parent's size. For example, 27 slots of 20px with no padding
        // request 540px.
        if (heightMode == MeasureSpec.AT_MOST)
        {
            // 最大高度不可超过父布局
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            int height = (int) ((textPaint.getTextSize() + AndroidUtils.dpToPx(getContext(), 4)) * letters.size()) + getPaddingTop();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Math.min(maxHeight, height + getPaddingBottom()),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // New sizes, including those from the requestLayout in setIndexStrings, reach
        // updateLetterLayout through here.
        updateLetterLayout(w, h);
    }

    /**
     * 选择一个字母索引，并更新索引条的布局。此方法不会滚动RecyclerView。
     *
     * @param letter 索引指向的字母。
     */
    public void setCurrentLetter(String letter)
    {
        if (letter == null || !letter.equals(currentLetter))
        {
            currentLetter = letter;
            // A new or null letter triggers a new layout so the selection is kept in view;
            // updateLetterLayout returns early while the view is unmeasured.
            updateLetterLayout(getWidth(), getHeight());
        }
        scrollListToLetter(false);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        removeCallbacks(hideTask);
        // Disabling hides the bar at once; enabling does not make it visible again.
        if (!enabled)
        {
            setVisibility(GONE);
        }
    }

    /**
     * 设置索引条的字母列表。例如“A”、“B”、“C”，等等。
     * 此列表决定了索引栏中的字母和顺序。
     * <p>
     *     当前字母重置为列表中的第一个字母；列表为空时为“#”。
     * </p>
     * @param letters 字母清单
     */
    public void setIndexStrings(List<String> letters)
    {
        // Reset so the selection below starts from the new list: its first letter, or "#" when the
        // list is empty.
        currentLetter = null;
        this.letters.clear();
        // The elements are copied into the bar's own list, so later changes to the caller's list
        // are not seen.
        this.letters.addAll(letters);
        if (currentLetter == null)
        {
            currentLetter = !letters.isEmpty() ? this.letters.get(0) : "#";
        }
        // requestLayout lets onMeasure recompute the height for the new letter count.
        requestLayout();
        invalidate();
    }

    /**
     * 设置字母改变时的监听者。
     *
     * @param listener 字母改变时的监听者。
     */
    public void setOnLetterChangedListener(LetterChangedListener listener)
    {
        this.listener = listener;
    }

    /**
     * 设置一个drawable resource，用来突出显示所选的字母。
     *
     * @param resourceId 可绘制资源的ID。
     * @see #setTextSelectDrawable(Drawable)
     */
    public void setTextSelectDrawable(int resourceId)
    {
        setTextSelectDrawable(getResources().getDrawable(resourceId));
    }

    /**
     * 设置用于突出显示所选字母的可绘制。
     *
     * @param drawable 要使用的可画。
     * @see #setTextSelectDrawable(int)
     */
    public void setTextSelectDrawable(Drawable drawable)
    {
        selectDrawable = drawable;
        invalidate();
    }

    /**
     * 设置文本大小。此方法将给定的尺寸转换为像素。
     *
     * @param textSizeDp 此索引的文字大小。
     * @see #setTextSizePixels(int)
     */
    public void setTextSize(int textSizeDp)
    {
        setTextSizePixels(AndroidUtils.spToPx(getContext(), textSizeDp));
    }

    /**
     * 设置文本大小（以像素为单位）。
     *
     * @param textSize 此索引的文本大小（以像素为单位）。
     * @see #setTextSize(int)
     */
    public void setTextSizePixels(int textSize)
    {
        textPaint.setTextSize(textSize);
        // Recomputes the slot height, gaps and offset for the new text size.
        updateLetterLayout(getWidth(), getHeight());
    }

    /**
     * Declares no methods; scrollListToLetter casts the listener to LetterIndexController.
     */
    public interface LetterChangedListener
    {
    }
}
