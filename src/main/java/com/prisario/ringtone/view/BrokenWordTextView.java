/*
 * Shows as much of its text as fits in the current width, cutting back to the last space so no
 * word is shown half. A caller's setText stores the full text and refits it. Resizing refits from
 * that stored text, so a wider view shows more again.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BrokenWordTextView extends TextView {

    public CharSequence fullText;
    /**
     * While true, setText treats its argument as a caller's new full text. setSuperText clears it
     * so its own super.setText call, which routes back into setText(text, type), passes straight
     * to TextView.
     */
    public boolean interceptSetText = true;

    public BrokenWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text from layout attributes reached super before the field initializers ran.
        fullText = getText();
    }

    private void setSuperText(CharSequence text) {
        interceptSetText = false;
        super.setText(text);
        interceptSetText = true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitTextToWidth();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (interceptSetText) {
            fullText = text;
            fitTextToWidth();
        } else {
            super.setText(text, type);
        }
    }

    public final void fitTextToWidth() {
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (fullText == null || width <= 0) {
            return;
        }

        // breakText returns how many leading characters fit. For "hello world" with 8 fitting, the
        // cut is "hello wo"; character 8 is 'r', not a space, so it is cut again at the space at
        // index 5 to "hello". When all or none of the characters fit, the full text is shown.
        final int breakIndex = getPaint().breakText(fullText, 0, fullText.length(), true, width, null);
        if (breakIndex >= fullText.length() || breakIndex <= 0) {
            setSuperText(fullText);
            return;
        }

        CharSequence trimmed = fullText.subSequence(0, breakIndex);

        if (fullText.charAt(breakIndex) != ' ') {
            int lastSpace = -1;
            // 如果不是空格，则是被截断的单词，如果正好在breakIndex处是空格就不用判断了
            for (int i = trimmed.length() - 1; i >= 0; --i) {
                if (trimmed.charAt(i) == ' ') {
                    lastSpace = i;
                    break;
                }
            }
            // With no space, or only one at index 0, the mid-word cut is kept.
            if (lastSpace > 0) {
                trimmed = trimmed.subSequence(0, lastSpace);
            }
        }

        setSuperText(trimmed);
    }


}
