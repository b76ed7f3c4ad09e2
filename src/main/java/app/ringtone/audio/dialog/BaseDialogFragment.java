/*
 * Base for themed dialogs. Once the view exists, its whole tree is passed to ThemeManager with the
 * current theme and this fragment as the callback, and onTagMatched turns string tags on views
 * into theme colors. Each recognised tag returns true even when the view's type matched no branch
 * and nothing changed; any other tag returns false. The default background comes from the theme's
 * error drawable, which BaseBottomDialog replaces.
 */
package app.ringtone.audio.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.base.ColorUtil;
import app.privacy.AndroidUtils;
import app.style.Theme;
import app.style.ThemeManager;
import app.style.ThemeViewCallback;
import app.ui.sheet.AppDialog;

import com.prisario.ringtone.activity.base.BaseActivity;

import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

public abstract class BaseDialogFragment extends AppDialog<BaseActivity> implements ThemeViewCallback {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager.getInstance().applyToTree(view, ThemeManager.getInstance().getStyle(), this);
    }

    @Override
    public boolean onTagMatched(Theme theme, Object tag, View view) {
        if ("dialogTitle".equals(tag)) {
            // Title text takes the subtitle color; an image with this tag gets the same color as a
            // tint.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSubtitleColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(theme.getSubtitleColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            // Messages use the icon color, as text color or as image tint.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getIconColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(theme.getIconColor()));
            }
            return true;
        } else if ("dialogButton".equals(tag)) {
            // Buttons get the debug color and a rect background built from transparent and the
            // title color; a tagged view that is not a TextView is left alone.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDebugColor());
                view.setBackground(AndroidUtils.createRectBackground(Color.TRANSPARENT, theme.getTitleColor()));
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            // Background only, applied to a view of any type.
            view.setBackground(AndroidUtils.createRectBackground(Color.TRANSPARENT, theme.getTitleColor()));
            return true;
        } else if ("dialogItem".equals(tag)) {
            // Same rect background as buttons, but with the subtitle text color.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSubtitleColor());
                view.setBackground(AndroidUtils.createRectBackground(Color.TRANSPARENT, theme.getTitleColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            // An ImageView gets a tint list built by ColorUtil from the icon and debug colors; an
            // AppCompatCheckBox gets text and button tints.
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil.createSelectedColorStateList(theme.getIconColor(), theme.getDebugColor()));
            } else if (view instanceof AppCompatCheckBox) {
                CheckBox checkBox = (AppCompatCheckBox) view;
                checkBox.setTextColor(theme.getIconColor());
                // Checked comes before the empty state set because a ColorStateList uses the first
                // matching entry and an empty set matches every state; reversed, checked boxes
                // would show the icon color.
                CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(new int[][]{ColorUtil.STATE_CHECKED, ColorUtil.EMPTY_STATE}, new int[]{theme.getDebugColor(), theme.getIconColor()}));
            }
            return true;
        } else if ("dialogDividerColor".equals(tag)) {
            // A ListView gets its divider colored; any other view is treated as the divider itself
            // and filled.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getPrimaryColor()));
            } else {
                view.setBackgroundColor(theme.getPrimaryColor());
            }
            return true;
        } else if ("dialogEditText".equals(tag)) {
            // The tagged view must be an EditText; any other type throws ClassCastException here.
            AndroidUtils.setEditTextColors((EditText) view, theme.getSubtitleColor(), theme.getDebugColor());
            return true;
        }
        return false;
    }

    @Override
    public Drawable createBackground() {
        return ThemeManager.getInstance().getStyle().getErrorDrawable();
    }
}
