/*
 * A ScrollView that reports each scroll position change, with the new and the previous offsets, to
 * one optional listener. Setting a new listener replaces the old one.
 */
package com.prisario.libfloatingbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView source, int left, int top, int oldLeft, int oldTop);
    }


    public OnScrollChangedListener scrollListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // The base handling runs before the listener is told.
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, left, top, oldLeft, oldTop);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }
}
