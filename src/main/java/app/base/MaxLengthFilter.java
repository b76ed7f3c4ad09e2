/*
 * An Android LengthFilter that also stores a Context; the length limit itself is enforced by the
 * parent class.
 */
package app.base;

import android.content.Context;
import android.text.InputFilter;

/** Keeps the text of an input field at most maxLength characters long. */
public class MaxLengthFilter extends InputFilter.LengthFilter {
    public final Context context;

    public MaxLengthFilter(Context context, int maxLength) {
        // The parent class cuts typed or pasted text so the total never exceeds maxLength.
        super(maxLength);
        this.context = context;
    }
}
