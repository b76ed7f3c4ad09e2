/*
 * Shows a vertical, centered view group built from layout_message_progressbar, whose message text
 * view can be set or hidden.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import music.mixer.audio.effect.dj.mixer.R;

public class MessageProgressBar extends LinearLayout {
    public TextView messageView;

    public MessageProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated into this view, so the message lookup has to come after this
        // call. Hiding the message with GONE also frees its space.
        inflate(context, R.layout.layout_message_progressbar, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        messageView = findViewById(R.id.message);
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    public void setShowMessage(boolean visible) {
        messageView.setVisibility(visible ? VISIBLE : GONE);
    }
}
