/*
 * Dialog whose body is a single view supplied in CustomViewParams, placed in a vertical
 * LinearLayout padded by the Params paddings. Sizing, keying and dismissal come from BaseDialog.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 对话框
 */
public class CustomViewDialog extends BaseDialog {

    public CustomViewDialog(Context context, CustomViewParams params) {
        super(context, params);
    }

    public static final int DEFAULT_VALUE = 0;

    @Override
    public View createContentView(Context context, Params params) {
        // The constructor accepts only CustomViewParams, so this cast holds for params passed in
        // through it.
        CustomViewParams extra = (CustomViewParams) params;
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(extra.paddingLeft, extra.paddingTop, extra.paddingRight, extra.paddingBottom);

        if (extra.customView != null) {
            // A view can have only one parent, so it is detached first; otherwise addView throws
            // IllegalStateException. This lets the same view be shown again by a later dialog.
            if (extra.customView.getParent() != null) {
                ((ViewGroup) extra.customView.getParent()).removeView(extra.customView);
            }
            // Full width minus horizontalMargin on both sides, height following the view's
            // content, and no vertical margins.
            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pp.leftMargin = pp.rightMargin = extra.horizontalMargin;
            pp.topMargin = 0;
            pp.bottomMargin = 0;
            rootLayout.addView(extra.customView, pp);
        }
        return rootLayout;
    }

    public static class CustomViewParams extends Params {
        public int maxHeight;
        public int minHeight;
        public View customView;
        public int customGravity;
        public Drawable customBackground;
        public int horizontalMargin;
        public int titleSize;
        public int messageSize;
        public int titleColor;
        public int messageColor;
        public int buttonTextSize;
        public int buttonPadding;
        public float heightRatio;
        public float widthRatio;
        public Drawable backgroundDrawable;
    }

}
