/*
 * Search box widget that inflates its own layout, styles the text field and clear button from the
 * current Theme, and forwards typing to a listener. The listener set through
 * setOnQueryTextListener is used as a SearchFragment. Each text change filters that fragment's
 * adapter and refreshes its empty view, and a search or done key hides the keyboard. The clear
 * button empties the field, which goes through the same text-change path.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import app.audio.library.SearchFragment;
import app.privacy.AndroidUtils;
import app.style.Theme;
import app.style.ThemeManager2;
import ads.AppLog;

import music.mixer.audio.effect.dj.mixer.R;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener {
    public ImageView closeButton;
    public EditText editText;
    public OnQueryTextListener queryListener;

    public SearchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_search_view_detail, this, true);
        // Both views are looked up by material library ids, which the inflated layout must
        // declare.
        closeButton = findViewById(com.google.android.material.R.id.search_close_btn);
        editText = findViewById(com.google.android.material.R.id.search_src_text);

        // Caps the query at 120 characters.
        AndroidUtils.setMaxInputLength(editText, 120);
        closeButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);

        Theme theme = ThemeManager2.getInstance().getStyle();
        int key = theme.getDividerColor();
        editText.setTextColor(key);
        editText.setHintTextColor(AppLog.getHighlightColor(theme.isRightToLeft()));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getDebugColor(), 77));
        if (theme.isRightToLeft()) {
            findViewById(com.google.android.material.R.id.search_plate).setBackground(null);
        } else {
            // 设置背景的颜色
            View view = findViewById(com.google.android.material.R.id.search_plate);
            // The tint is the text color at alpha 128 of 255; wrapping lets DrawableCompat apply
            // the tint across API levels.
            int tintColor = ColorUtils.setAlphaComponent(key, 128);
            Drawable drawable = view.getBackground();
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, tintColor);
                view.setBackground(drawable);
            }
        }

        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(theme.getDividerColor()));
        closeButton.setBackground(AndroidUtils.createOvalRippleBackground(0, AppLog.getBackgroundColor(theme.isRightToLeft())));
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Clearing the text runs onTextChanged, which resets the filter and hides this button.
            editText.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only search and done hide the keyboard; returning false leaves the editor's default
        // handling of the action in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            if (queryListener != null) {
                editText.getText().toString();
                // The listener must be a SearchFragment, since it is cast directly.
                SearchFragment fragment = (SearchFragment) queryListener;
                AndroidUtils.hideKeyboard(fragment.searchView.getEditText(), fragment.activity);
            }
        }
        return false;
    }

    public void setOnQueryTextListener(OnQueryTextListener queryListener) {
        this.queryListener = queryListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null sequence is treated as empty, so the filter and the length check below still
        // work.
        if (s == null) {
            s = "";
        }
        if (queryListener != null) {
            String text = s.toString();
            SearchFragment fragment = (SearchFragment) queryListener;
            // Filtering ignores case and surrounding spaces: "  Rock " filters with "rock".
            fragment.adapter.filter(text.trim().toLowerCase());
            fragment.updateEmptyView();
        }
        // INVISIBLE rather than GONE keeps the button's space, so the field does not shift as text
        // appears.
        closeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // Implemented by the search page that receives query input
    public interface OnQueryTextListener {
    }

}
