/*
 * Makes a text view work as a drop-down. The view shows entries[selectedIndex] as its text, with a
 * tinted arrow on the right. A click opens a SpinnerPopup that lists the entries under the view
 * and sets the host activity window's alpha to 0.5. Picking a different row updates selectedIndex
 * and the text, then notifies onItemClickListener. The popup's onClose sets the alpha back to 1.
 * Each ListItem carries its list position in titleRes, and the popup's methods compare that field
 * with the outer selectedIndex.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.ringtone.activity.base.BaseActivity;

import app.popup.ListItem;
import app.popup.PopupListBase;
import app.style.Theme;
import app.style.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {

    public int selectedIndex;
    public String[] entries;
    public Drawable arrowDrawable;
    public AdapterView.OnItemClickListener onItemClickListener;

    /**
     * The arrow is wrapped with DrawableCompat so that setTextColor can tint it later. If the
     * drawable resource can't be loaded, arrowDrawable stays null, no arrow is shown and tinting
     * is skipped.
     */
    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.vector_drop_down);
        if (drawable != null) {
            arrowDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    /**
     * Has an effect only when the context is a BaseActivity. FLAG_DIM_BEHIND is added on every
     * call, including the restoring call with alpha 1.
     */
    private void setActivityDark(float alpha) {
        if (getContext() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getContext();
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = alpha;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Falls back to empty text when entries is null or the index is out of range. For example,
     * selectedIndex 3 with three entries shows "".
     */
    public final void updateText() {
        String text = "";
        if (entries != null && selectedIndex >= 0 && selectedIndex < entries.length) {
            text = entries[selectedIndex];
        }
        setText(text);
    }

    public int getSelection() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        // Nothing opens until entries are set. A new popup is built on each click and replaces the
        // field, so onDetachedFromWindow dismisses only the latest one.
        if (entries != null) {
            popup = new SpinnerPopup((BaseActivity) getContext());
            popup.show(v);
            setActivityDark(0.5f);
        }
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
        updateText();
    }

    public void setEntriesResourceId(int entries) {
        setEntries(getContext().getResources().getStringArray(entries));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Doesn't notify onItemClickListener and does no range check; an out-of-range index just shows
     * empty text.
     */
    public void setSelection(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        updateText();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (arrowDrawable != null) {
            // The arrow follows the text color. The compound drawable is set again so the view
            // picks up the tinted arrow.
            androidx.core.graphics.drawable.DrawableCompat.setTint(arrowDrawable, color);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    /**
     * The most recently opened popup, or null before the first click.
     */
    public SpinnerPopup popup;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (popup != null) {
            popup.window.dismiss();
        }
    }

    public class SpinnerPopup extends PopupListBase<BaseActivity> {

        public SpinnerPopup(BaseActivity activity) {
            super(activity, true);
            window.setOnDismissListener(this);
        }

        @Override
        public void bindText(TextView titleView, ListItem sortItem, Theme theme) {
            // titleRes holds the row's position here, so the selected row is drawn in the theme's
            // debug color and the other rows use the base styling.
            if (sortItem.titleRes == selectedIndex) {
                titleView.setTextColor(theme.getDebugColor());
                titleView.setText(sortItem.getTitle(activity));
            } else
                super.bindText(titleView, sortItem, theme);
        }

        @Override
        public List<ListItem> loadItems() {
            List<ListItem> items = new ArrayList<>();
            // Builds one item per entry, with titleRes set to the position i and title set to the
            // entry text.
            for (int i = 0; i < entries.length; i++) {
                ListItem item = ListItem.withTitle(i);
                item.title = entries[i];
                items.add(item);
            }
            return items;
        }

        @Override
        public void onItemSelected(ListItem item) {
            // The popup closes on any pick. Picking the already-selected row changes nothing else.
            // The listener gets a null parent, this spinner as the view, and the index as both
            // position and id.
            window.dismiss();
            if (selectedIndex != item.titleRes) {
                selectedIndex = item.titleRes;
                updateText();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, CustomSpinner.this, item.titleRes, item.titleRes);
                }
            }
        }

        @Override
        public int getGravity() {
            return Gravity.TOP | Gravity.LEFT;
        }

        @Override
        public int measureWidth(List<ListItem> items) {
            // Matches the anchor's width once it has been laid out, otherwise returns -1.
            return anchorView != null && anchorView.getWidth() > 0 ? anchorView.getWidth() : -1;
        }

        // Right edge aligned with the anchor, placed just below it
        @Override
        public int[] getLocation(View view) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Example: an anchor at x=100 that is 300 wide, with a 200-wide window, gives x=200; y
            // is the anchor's top plus its height.
            location[0] = location[0] + view.getWidth() - window.getWidth();
            location[1] += view.getHeight();
            return location;
        }

        @Override
        public Drawable getBackground() {
            // Lays a white layer with alpha 0x1A (about 10%) over the current theme style's
            // loading drawable.
            Drawable[] drawables = new Drawable[]{
                    ThemeManager.getInstance().getStyle().getLoadingDrawable(),
                    new ColorDrawable(0x1AFFFFFF)
            };
            return new LayerDrawable(drawables);
        }

        @Override
        public void onClose() {
            setActivityDark(1f);
        }
    }
}
