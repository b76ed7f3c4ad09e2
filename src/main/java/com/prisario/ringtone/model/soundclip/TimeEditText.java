/*
 * Text field for a time value that shows a Done key on the keyboard. When Done is pressed it hides
 * the keyboard and reports the edit to its listener, cast to AudioEditTimeView, with a value of 0.
 * It also registers itself as its own text watcher.
 */
package com.prisario.ringtone.model.soundclip;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.ringtone.view.AudioEditTimeView;

import app.privacy.AndroidUtils;

public class TimeEditText extends AppCompatEditText implements TextWatcher {
    public OnInputTimeChangedListener listener;
    public Context context;

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Setting the Done action here makes the editor listener below receive IME_ACTION_DONE.
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        addTextChangedListener(this);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AndroidUtils.hideKeyboard(TimeEditText.this, TimeEditText.this.context);
                    if (listener != null) {
                       ((AudioEditTimeView)listener).onInputTimeChanged(TimeEditText.this,0);
                    }
                    // Returning true consumes the action, so the default Done handling does not
                    // also run; other actions return false and keep it.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setMaxTime(int max) {

    }


    public void setMinTime(int min) {

    }


    public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
    this.listener = listener;
    }

    public interface OnInputTimeChangedListener {


    }


}
