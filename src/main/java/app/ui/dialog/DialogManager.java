/*
 * Builds an alert-style dialog from AdConfigBuilder: an optional title, an optional message and,
 * when either button text is set, a row of negative and positive text buttons aligned to the end
 * edge. showOrCreate looks up an existing instance by the builder's key before creating one, then
 * shows it. createDefault supplies the usual sizes, colors, typeface and dim values. Button clicks
 * go to NegativeButtonClickListener and PositiveButtonClickListener, which call the builder's
 * listeners or dismiss the dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.ColorUtil;
import app.base.ResUtils;
import app.privacy.AndroidUtils;

/**
 * 对话框
 */
public class DialogManager extends BaseDialog {


    public DialogManager(Context context, AdConfigBuilder params) {
        super(context, params);
    }

    public static void showOrCreate(Activity activity, AdConfigBuilder params) {
        // Activities that are finishing are skipped, because their window may no longer accept a
        // new dialog.
        if (activity.isFinishing()) {
            return;
        }
        // A dialog is reused when the key matches: either the same builder object is passed again
        // (its key is cached) or the same tag is used with the same activity. A reused dialog
        // keeps the content built when it was created, so later field changes on the builder are
        // not redrawn.
        BaseDialog baseDialog = BaseDialog.instances.get(params.getKey(activity));
        if (baseDialog == null) {
            baseDialog = new DialogManager(activity, params);
        }
        baseDialog.show();
    }

    public static final int DEFAULT_VALUE = 0;

    @Override
    public View createContentView(Context context, Params params) {
        // Called from the BaseDialog constructor. Every text size here is in pixels, since each
        // one is applied with COMPLEX_UNIT_PX.
        AdConfigBuilder extra = (AdConfigBuilder) params;
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(extra.paddingLeft, extra.paddingTop, extra.paddingRight, extra.paddingBottom);
        // Each part is added only when its text is non-null, so a builder with only button texts
        // shows just the button row.
        if (extra.title != null) {
            TextView titleView = new TextView(context);
            titleView.setTextColor(extra.titleColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, extra.titleSize);
            titleView.setText(extra.title);
            // The title is capped at two lines, with 24dp margins on each side and 20dp below it.
            titleView.setMaxLines(2);
            if (extra.titleTypeface != null) {
                titleView.setTypeface(extra.titleTypeface);
            }
            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pp.leftMargin = pp.rightMargin = AndroidUtils.dpToPx(context, 24F);
            pp.topMargin = 0;
            pp.bottomMargin = AndroidUtils.dpToPx(context, 20F);
            pp.gravity = Gravity.START;
            rootLayout.addView(titleView, pp);
        }
        if (extra.message != null) {
            TextView messageView = new TextView(context);
            messageView.setTextColor(extra.messageColor);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, extra.messageLineSpacing);
            messageView.setText(extra.message);
            // Line height is 1.2 times the text size, with no extra fixed spacing.
            messageView.setLineSpacing(0F, 1.2F);
            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pp.topMargin = 0;
            int margin = AndroidUtils.dpToPx(context, 24F);
            pp.leftMargin = pp.rightMargin = margin;
            pp.bottomMargin = margin;
            rootLayout.addView(messageView, pp);
        }

        // The row exists when at least one button text is non-null; an empty string still counts
        // as set.
        if (extra.negativeText != null || extra.positiveText != null) {
            // The row is 36dp tall. Each button gets 8dp side padding, a minimum width of 64dp and
            // an 8dp end margin, and the row itself is padded 8dp at its start edge.
            int defaultLineHeight = AndroidUtils.dpToPx(getContext(), 36F);
            int defaultOffset = AndroidUtils.dpToPx(getContext(), 8F);
            int offset20 = AndroidUtils.dpToPx(getContext(), 8F);
            int minWidth = AndroidUtils.dpToPx(getContext(), 64F);

            LinearLayout horizontalLayout = new LinearLayout(context);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Start padding goes on the right in right-to-left layouts and on the left otherwise,
            // matching the row's end gravity.
            if (ResUtils.isRtl(context)) {
                horizontalLayout.setPadding(0, 0, offset20, 0);
            } else {
                horizontalLayout.setPadding(offset20, 0, 0, 0);
            }
            // END gravity packs the buttons toward the end edge. The negative button is added
            // first, so the positive button sits last, at the end.
            horizontalLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    defaultLineHeight);
            pp.topMargin = offset20;
            pp.bottomMargin = offset20;
            rootLayout.addView(horizontalLayout, pp);

            if (extra.negativeText != null) {
                TextView negativeView = new TextView(context);
                negativeView.setTextColor(extra.negativeTextColor);
                negativeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, extra.buttonTextSize);
                negativeView.setText(extra.negativeText);
                // toUpperCase uses the default locale. allCaps stays true unless the caller clears
                // it.
                if (extra.allCaps) {
                    negativeView.setText(extra.negativeText.toUpperCase());
                } else {
                    negativeView.setText(extra.negativeText);
                }
                negativeView.setSingleLine();
                negativeView.setGravity(Gravity.CENTER);
                if (extra.buttonTypeface != null) {
                    negativeView.setTypeface(extra.buttonTypeface);
                }

                negativeView.setPadding(defaultOffset, 0, defaultOffset, 0);
                negativeView.setMinWidth(minWidth);
                negativeView.setBackground(extra.negativeBackground);
                // The listener holds this dialog and the builder, so a click either calls
                // negativeListener with BUTTON_NEGATIVE or dismisses the dialog.
                negativeView.setOnClickListener(new NegativeButtonClickListener(this, extra));

                pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                pp.setMarginEnd(offset20);
                horizontalLayout.addView(negativeView, pp);
            }
            if (extra.positiveText != null) {
                TextView positiveView = new TextView(context);
                positiveView.setTextColor(extra.positiveTextColor);
                positiveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, extra.buttonTextSize);
                positiveView.setText(extra.positiveText);
                positiveView.setSingleLine();
                if (extra.buttonTypeface != null) {
                    positiveView.setTypeface(extra.buttonTypeface);
                }
                if (extra.allCaps) {
                    positiveView.setText(extra.positiveText.toUpperCase());
                } else {
                    positiveView.setText(extra.positiveText);
                }
                positiveView.setPadding(defaultOffset, 0, defaultOffset, 0);
                positiveView.setGravity(Gravity.CENTER);
                positiveView.setMinWidth(minWidth);
                positiveView.setBackground(extra.positiveBackground);
                positiveView.setOnClickListener(new PositiveButtonClickListener(this, extra));
                pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                pp.setMarginEnd(offset20);
                horizontalLayout.addView(positiveView, pp);
            }
        }
        return rootLayout;
    }

    public static class AdConfigBuilder extends Params {

        public AdConfigBuilder() {
            // Default is to always use the ALL CAPS for button.
            allCaps = true;
        }

        /**
         * Returns a builder with width MATCH_RATIO, height wrapping its content, a white
         * background, a dialog that can be cancelled by back or by an outside touch, and dim 0.35.
         * It also sets 24dp top padding and converts 20, 16 and 14sp to pixels for titleSize,
         * messageLineSpacing and buttonTextSize. The title and buttons share one sans-serif-medium
         * typeface. All texts stay null, so nothing is shown until they are set.
         */
        public static AdConfigBuilder createDefault(Context context) {
            AdConfigBuilder builder = new AdConfigBuilder();
            builder.paddingTop = AndroidUtils.dpToPx(context, 24F);
            builder.width = MATCH_RATIO;
            builder.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            builder.background = new ColorDrawable(0xffffffff);
            builder.cancelable = true;
            builder.titleSize = AndroidUtils.spToPx(context, 20F);
            builder.messageLineSpacing = AndroidUtils.spToPx(context, 16F);
            builder.buttonTextSize = AndroidUtils.spToPx(context, 14F);
            builder.buttonTypeface = builder.titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            builder.canceledOnTouchOutside = true;
            builder.dimAmount = 0.35F;
            builder.messageColor = 0xff666666;
            builder.negativeBackground = ColorUtil.createColorDrawable(0, 0x1a1a9ef1);
            builder.negativeTextColor = 0xff1a9ef1;
            builder.buttonBackground = ColorUtil.createColorDrawable(0, 0x1a1a9ef1);
            builder.buttonSpacing = 0xff1a9ef1;
            builder.positiveBackground = ColorUtil.createColorDrawable(0, 0x1a1a9ef1);
            builder.positiveTextColor = 0xff1a9ef1;
            builder.titleColor = Color.BLACK;
            return builder;
        }

        public Drawable positiveBackground;
        public Drawable negativeBackground;
        public Drawable buttonBackground;

        public String positiveText;
        public String negativeText;
        public String message;
        /**
         * When a listener is null, its button just dismisses the dialog; when it is set, the
         * listener must dismiss the dialog itself if that is wanted.
         */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public String title;
        public Typeface titleTypeface;
        public Typeface buttonTypeface;
        public int titleColor;
        public int titleSize;
        public int messageColor;
        public float messageLineSpacing;
        public float buttonTextSize;
        public int negativeTextColor;
        public int buttonSpacing;
        public int positiveTextColor;

        @Override
        public int hashCode() {
            // Starts from Object's identity hash, because Params does not override hashCode, so
            // two builders with equal content still hash differently; the content fields then vary
            // it further. Since getKey without a tag uses toString, which embeds this hash, the
            // key reflects the content at the first getKey call.
            int result = super.hashCode();
            result = 31 * result + (message != null ? message.hashCode() : 0);
            result = 31 * result + messageColor;
            result = 31 * result + (negativeText != null ? negativeText.hashCode() : 0);
            // 两个恒为 0 的哈希项
            result = 31 * result + 0;
            result = 31 * result + 0;
            result = 31 * result + negativeTextColor;
            result = 31 * result + buttonSpacing;
            result = 31 * result + (positiveText != null ? positiveText.hashCode() : 0);
            result = 31 * result + positiveTextColor;
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + titleColor;
            return result;
        }
    }
}
