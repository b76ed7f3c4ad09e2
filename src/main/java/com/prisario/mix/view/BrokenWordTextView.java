/*
 * A one-line text view that shows only as much of its text as fits the content width, cutting back
 * to the last space so no word is split. The whole text is kept in fullText. Each setText and each
 * size change re-runs the cut, and the shortened text goes to super through setSuperText.
 * setSuperText clears breakEnabled so that call is not taken as new full text.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class BrokenWordTextView extends AppCompatTextView {

    public CharSequence fullText;
    /**
     * Field initializers run after the super constructor, so text set during inflation sees false
     * here and goes straight to super.setText; the constructor then takes it as fullText.
     */
    public boolean breakEnabled = true;

    public BrokenWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text from layout attributes reached super before the field initializers ran.
        fullText = getText();
    }

    private void setSuperText(CharSequence text) {
        breakEnabled = false;
        super.setText(text);
        breakEnabled = true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyBreak();
    }

    public final void applyBreak() {
        int width = getWidth() - (getPaddingLeft() + getPaddingRight());
        if (fullText != null && width > 0) {
            TextPaint paint = getPaint();
            // breakText counts how many leading characters fit in width.
            int count = paint.breakText(fullText, 0, fullText.length(), true, width, null);
            if (count < fullText.length() && count > 0) {
                CharSequence text = fullText.subSequence(0, count);
                // If the next character is a space, the cut already falls at a word end. For
                // "hello world" with room for 8 characters, the text is "hello wo"; the last space
                // is at 5, so "hello" is shown.
                if (fullText.charAt(count) != ' ') {
                    int pos = -1;
                    for (int i = text.length() - 1; i >= 0; i--) {
                        if (text.charAt(i) == ' ') {
                            pos = i;
                            break;
                        }
                    }
                    // If the only space is at index 0, or there is none, the mid-word cut is kept.
                    if (pos > 0)
                        text = text.subSequence(0, pos);
                }
                setSuperText(text);
            } else {
                // Reached when everything fits, or when not even one character fits; both cases
                // show the full text.
                setSuperText(fullText);
            }
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (breakEnabled) {
            this.fullText = text;
            applyBreak();
        } else {
            super.setText(text, type);
        }
    }
}
