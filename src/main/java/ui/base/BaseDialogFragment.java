/*
 * Base dialog that styles its views from ThemeManager2's current style. After the view is created,
 * applyToTree walks the view tree with this dialog as callback. onTagMatched then picks theme
 * colors for each known view tag and returns true once a tag is handled. The dialog's background
 * comes from the same style. On a landscape BaseDJMusicActivity, the dialog window also hides the
 * system bars.
 */
package ui.base;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;

import app.style.Theme;
import app.style.ThemeManager2;
import app.style.ThemeViewCallback;
import app.ui.sheet.AppDialog;
import app.privacy.AndroidUtils;
import app.util.AppUtils;
import app.base.ColorUtil;
import app.base.Logger;
import androidx.core.widget.ImageViewCompat;

public abstract class BaseDialogFragment extends AppDialog<BaseActivity> implements ThemeViewCallback {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager2 manager = ThemeManager2.getInstance();
        // This runs after super, so the view tree is complete when it is styled.
        manager.applyToTree(view, manager.getStyle(), this);
    }

    @Override
    public Drawable createBackground() {
        // The background is whatever the current style returns from getErrorDrawable.
        return ThemeManager2.getInstance().getStyle().getErrorDrawable();
    }

    @Override
    public void applyWindowParams(WindowManager.LayoutParams layoutParams) {
        super.applyWindowParams(layoutParams);
        // Activities of other types get no extra window flags.
        if (activity instanceof BaseDJMusicActivity) {
            if (((BaseDJMusicActivity) activity).isLandscape()) {
                // Hide the system bars while the dialog is shown.
                AppUtils.addSystemUiFlags(getDialog().getWindow().getDecorView(), View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override
    public boolean onTagMatched(Theme theme, Object tag, View view) {
        // Title tags get the subtitle color, as text color on a TextView or as tint on an
        // ImageView. Other view types are left unchanged.
        if ("dialogTitle".equals(tag) || "dialogTitleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSubtitleColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSubtitleColor()));
            }
            return true;
        }
        // Message tags use the icon color, and the tint is logged only when Logger.enabled is set.
        if ("dialogMessage".equals(tag) || "dialogMessageColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getIconColor());
            } else if (view instanceof ImageView) {
                if (Logger.enabled) {
                    Log.e("BaseBottomDialog", "interpretTag:" + theme.getIconColor());
                }
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getIconColor()));
            }
            return true;
        }
        if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                // The accent is the activity's theme color, with the style's getDebugColor as
                // fallback.
                int accentColor = AppUtils.getActivityThemeColorOrDefault(activity, theme.getDebugColor());
                ((TextView) view).setTextColor(accentColor);
                // The button gets a rectangle background in the title color. Views that are not
                // TextViews are left unchanged.
                view.setBackground(AndroidUtils.createRectBackground(0, theme.getTitleColor()));
            }
            return true;
        }
        if ("dialogItemBackground".equals(tag)) {
            // Applied to any view type, with no type check.
            view.setBackground(AndroidUtils.createRectBackground(0, theme.getTitleColor()));
            return true;
        }
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSubtitleColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSubtitleColor()));
            }
            return true;
        }
        if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                int accentColor = AppUtils.getActivityThemeColorOrDefault(activity, theme.getDebugColor());
                // The tint list switches between the hint color and the accent color by selected
                // state.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedColorStateList(theme.getHintColor(), accentColor));
            }
            return true;
        }
        if ("dialogDivider".equals(tag) || "dialogDividerColor".equals(tag)) {
            // A ListView gets the color as its divider. Any other view gets it as its background
            // color.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getPrimaryColor()));
            } else {
                view.setBackgroundColor(theme.getPrimaryColor());
            }
            return true;
        }
        if ("dialogEditText".equals(tag)) {
            int accentColor = AppUtils.getActivityThemeColorOrDefault(activity, theme.getDebugColor());
            // The tagged view must be an EditText, or the cast throws.
            AndroidUtils.setEditTextColors((EditText) view, theme.getSubtitleColor(), accentColor);
            return true;
        }
        return false;
    }

}
