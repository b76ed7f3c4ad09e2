/*
 * A settings row with an optional icon, a title, a summary and an optional check box, which keeps
 * a boolean in an MMKV-backed store under key. The constructor reads the attributes, loads the
 * stored value and shows it. Taps toggle the value, save it and report it through updateState,
 * unless another click listener was set. onInterceptTouchEvent claims every touch, so taps on the
 * children are handled by the row itself.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.prisario.mix.activity.SettingActivity;

import app.language.LanguageHelper;
import app.prefs.MmkvPreferences;
import app.prefs.hook.SharedPreferenceHelper;

import music.mixer.audio.effect.dj.mixer.R;

public class PreferenceItemView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Built from the storeName attribute, so rows that name the same store share one set of
     * values.
     */
    public SharedPreferenceHelper preferenceStore;
    public String key;
    public boolean defaultValue;
    public SelectBox selectBox;
    public TextView summaryView;
    public String summaryOff;
    public String summary;
    public TextView tipsView;
    public OnClickListener clickListener;
    public OnPreferenceChangedListener preferenceChangedListener;

    public SelectBox getSelectBox() {
        return selectBox;
    }

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.preference_list_item, this);

        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.PreferenceItemView);
        String title = typedArray.getString(7);
        String storeName = typedArray.getString(2);
        summary = typedArray.getString(6);
        summaryOff = typedArray.getString(5);
        key = typedArray.getString(4);
        defaultValue = typedArray.getBoolean(1, false);
        Drawable checkDrawable = null;
        // -1 marks an absent attribute; the check box is shown only when a check drawable is
        // given, and the icon only when an icon is given.
        int drawableRes = typedArray.getResourceId(0, -1);
        if (drawableRes != -1) {
            checkDrawable = AppCompatResources.getDrawable(context, drawableRes);
        }
        int iconRes = typedArray.getResourceId(3, -1);
        typedArray.recycle();

        preferenceStore = new SharedPreferenceHelper(new MmkvPreferences(storeName));
        ImageView imageView = findViewById(R.id.icon);
        if (iconRes != -1) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(iconRes);
        } else
            imageView.setVisibility(GONE);
        TextView titleView = findViewById(R.id.title);
        selectBox = findViewById(R.id.checkbox);
        selectBox.setOnClickListener(this);
        summaryView = findViewById(R.id.summary);
        tipsView = findViewById(R.id.tips);
        if (checkDrawable != null) {
            selectBox.setVisibility(VISIBLE);
            selectBox.setImageDrawable(checkDrawable);
        } else {
            selectBox.setVisibility(GONE);
        }
        if (title != null) titleView.setText(title);
        // The summary is hidden only when both texts are missing; setSummeryOn shows it again.
        if (summaryOff == null && summary == null) summaryView.setVisibility(GONE);
        boolean check = false;
        // Without a key nothing is read or saved, and the row starts unchecked.
        if (key != null) {
            check = preferenceStore.getBoolean(key, defaultValue);
        }
        updateState(check, false, false);
        setOnClickListener(this);
    }

    public final void updateState(boolean check, boolean callback, boolean save) {
        if (save && key != null) preferenceStore.putBoolean2(key, check);
        selectBox.setSelected(check);
        // Checked shows summary; unchecked shows summaryOff, or summary when summaryOff is null. A
        // null result leaves the previous text in place.
        String summaryTxt = check || summaryOff == null ? summary : summaryOff;
        if (summaryTxt != null) summaryView.setText(summaryTxt);

        if (callback) {
            if (preferenceChangedListener != null) {
                // The listener is cast to SettingActivity. Only the row with id
                // preference_use_english passes it on to reset the language, and with no listener
                // the callback does nothing.
                SettingActivity activity = (SettingActivity) preferenceChangedListener;
                if (getId() == R.id.preference_use_english) {
                    LanguageHelper.resetActivityIfLanguageChanged(activity);
                }
            }
        }
    }

    public void setTips(@StringRes int resId) {
        setTips(getResources().getString(resId));
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
        tipsView.setVisibility(VISIBLE);
    }

    @Override
    public boolean isSelected() {
        return selectBox.isSelected();
    }

    @Override
    public void onClick(View v) {
        // An outside listener replaces the toggle entirely, so nothing is saved or shown as
        // changed.
        if (clickListener != null) {
            clickListener.onClick(v);
        } else {
            boolean selected = !selectBox.isSelected();
            updateState(selected, true, true);
        }
    }

    /**
     * Re-reads the stored value using the new default, and neither saves nor calls back.
     */
    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
        if (key != null) {
            boolean selected = preferenceStore.getBoolean(key, defaultValue);
            updateState(selected, false, false);
        }
    }

    public void setSummeryOn(String summeryOn) {
        summary = summeryOn;
        summaryView.setVisibility(VISIBLE);
        summaryView.setText(summeryOn);
    }

    public interface OnPreferenceChangedListener {
    }

    @Override
    public void setSelected(boolean selected) {
        // Selecting in code saves the value but skips the language callback.
        updateState(selected, false, true);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Only this row itself is registered with View; any other listener is stored and called
        // from onClick instead. The constructor's setOnClickListener(this) is what makes the row
        // clickable.
        if (listener != this) clickListener = listener;
        else super.setOnClickListener(listener);
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener preferenceChangedListener) {
        this.preferenceChangedListener = preferenceChangedListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this row, so the whole row acts as one tap target
        // and the children receive no touches.
        return true;
    }
}
