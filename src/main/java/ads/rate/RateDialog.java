/*
 * Shows a rating dialog anchored to the bottom of the screen, with a star picker, rate and later
 * buttons, and an optional app wall gift card. The constructor reads the gift and the orientation,
 * then setupViews inflates the portrait or landscape layout, wires a StarRatingBar and both
 * buttons, and recolors every view with an id through styleView. A change of orientation rebuilds
 * the whole layout, whether it is reported by the container's configuration callback or found when
 * the window regains focus. Taps, back presses and high star ratings update ad preferences and
 * AdManager flags, then post a DismissTask 50 ms later, while onShow and onDismiss raise and lower
 * AdManager's active count.
 */
package ads.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.lb.library.configuration.ConfigurationLinearLayout;

import ads.AppLog;
import ad.request.state.AdManager;
import ad.prefs.AdPrefs;
import app.privacy.AndroidUtils;
import appwall.AppWallManager;
import appwall.data.gift.request.GiftRequest;
import app.base.ColorUtil;
import app.base.Logger;
import app.base.MainHandler;
import app.base.ResUtils;
import app.base.ToastUtils;
import app.config.listener.ConfigurationListener;

import java.util.LinkedList;

import music.mixer.audio.effect.dj.mixer.R;

public class RateDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener,
        StarRatingBar.StarSelectListener, DialogInterface.OnShowListener, ConfigurationListener {

    /**
     * Static slot shared by all instances; dismissCurrent dismisses whatever it holds and then
     * clears it, and onDismiss clears it too.
     */
    public static RateDialog current;
    public final Activity activity;
    /**
     * Created by StarRatingBar on the first star tap and reused for later taps, including taps
     * after a layout rebuild.
     */
    public ScaleAnimation emojiAnimation;
    public final RateCallback callback;
    /**
     * Picks the transparent color set in styleView and the window background drawable in show.
     */
    public boolean transparent;
    /**
     * Orientation the current layout was built for; setupViews reruns only when a new reading
     * differs from it.
     */
    public boolean landscape;
    /**
     * When true, rating (or skipping after a star was picked) leaves AdManager.canShow false.
     */
    public boolean isDark;
    /**
     * Indexed by star id from 0 up; StarRatingBar takes the id modulo the array length, so tapping
     * the third star (id 2) shows adv_emoji_2.
     */
    public final int[] emojiResIds =
            {
                    R.drawable.adv_emoji_0,
                    R.drawable.adv_emoji_1,
                    R.drawable.adv_emoji_2,
                    R.drawable.adv_emoji_3,
                    R.drawable.adv_emoji_4
            };
    /**
     * True only when the caller asks for a gift and the app wall settings have notifyOnOpen set.
     */
    public final boolean hasGift;
    public ImageView adRateEmoji;
    public TextView adRateRate;
    public StarRatingBar starBar;
    /**
     * Null when hasGift is false or the gift query returns null, and setupViews inflates the gift
     * stub only when it is non-null.
     */
    public final GiftEntity giftEntity;

    /**
     * hasGift, giftEntity and landscape must all be set before setupViews runs, because it reads
     * them; the dismiss and show listeners are attached afterward.
     */
    public RateDialog(final Activity activity, final RateCallback rateCallback, final boolean transparent, final boolean useGift, final boolean isDark) {
        super(activity, R.style.AdvDialogTheme);
        this.callback = rateCallback;
        this.activity = activity;
        this.transparent = transparent;
        this.hasGift = (useGift && AppWallManager.getInstance().settings.notifyOnOpen);
        this.isDark = isDark;
        // The gift is queried once here, so every rebuild after a rotation shows the same entity.
        this.giftEntity = (this.hasGift ? AppWallManager.getInstance().giftManager.queryGifts(new GiftRequest(true)) : null);
        this.landscape = ResUtils.isLandscape(activity.getResources().getConfiguration());
        this.setupViews(this.transparent);
        this.setOnDismissListener(this);
        this.setOnShowListener(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        // The layout is rebuilt only on an actual change, because setupViews calls back into this
        // method.
        final boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (Logger.enabled) {
            Log.e("RateDialog", "onViewConfigurationChanged landscape:".concat(String.valueOf(landscape)));
        }
        if (this.landscape != landscape) {
            this.landscape = landscape;
            this.setupViews(this.transparent);
        }
    }

    /**
     * Applies theme colors by view id. The flag transparent picks the transparent style. Views
     * with unknown ids are left as they are.
     */
    public final void styleView(final View view, final int viewId, final boolean transparent) {
        if (viewId == R.id.adv_flag) {
            final GradientDrawable background = new GradientDrawable();
            int flagColor;
            if (transparent) {
                flagColor = 452984831;
            } else {
                flagColor = 436207616;
            }
            background.setColor(flagColor);
            final int radius = AndroidUtils.dpToPx(view.getContext(), 10.0f);
            // GradientDrawable takes eight values as x,y pairs for top-left, top-right,
            // bottom-right and bottom-left, so indices 0 and 1 round the top-left corner and
            // indices 2 and 3 the top-right; landscape rounds top-left, portrait top-right, each
            // by 10 dp in pixels.
            final float[] radii = new float[8];
            if (this.landscape) {
                radii[1] = (radii[0] = radius);
            } else {
                radii[3] = (radii[2] = radius);
            }
            background.setCornerRadii(radii);
            view.setBackground(background);
            ((TextView) view).setTextColor(transparent ? 1728053247 : -1);
        } else if (viewId == R.id.adv_gift_title) {
            TextView titleView;
            int colorRes;
            if (transparent) {
                titleView = (TextView) view;
                colorRes = R.color.rate_dialog_title_w;
            } else {
                titleView = (TextView) view;
                colorRes = R.color.rate_dialog_title_b;
            }
            titleView.setTextColor(ResUtils.getColor(view.getContext(), colorRes));
        } else if (viewId == R.id.adv_gift_des) {
            TextView descriptionView;
            int colorRes;
            if (transparent) {
                descriptionView = (TextView) view;
                colorRes = R.color.rate_dialog_message_w;
            } else {
                descriptionView = (TextView) view;
                colorRes = R.color.rate_dialog_message_b;
            }
            descriptionView.setTextColor(ResUtils.getColor(view.getContext(), colorRes));
        } else if (viewId == R.id.adv_gift_skip) {
            int skipColor;
            if (transparent) {
                skipColor = R.color.appwall_color_install_blue;
            } else {
                skipColor = R.color.appwall_color_install_green;
            }
            // Pill-shaped ripple background with a 40 dp corner radius, blue when transparent and
            // green otherwise, with one fixed ripple color.
            view.setBackground(AndroidUtils.createRoundRectRippleBackground(ResUtils.getColor(view.getContext(), skipColor), 654311423, AndroidUtils.dpToPx(view.getContext(), 40.0f)));
        } else if (viewId == R.id.adv_rate_title) {
            TextView titleView;
            int colorRes;
            if (transparent) {
                titleView = (TextView) view;
                colorRes = R.color.rate_dialog_title_w;
            } else {
                titleView = (TextView) view;
                colorRes = R.color.rate_dialog_title_b;
            }
            titleView.setTextColor(ResUtils.getColor(view.getContext(), colorRes));
        } else if (viewId == R.id.adv_rate_details) {
            TextView detailsView;
            int colorRes;
            if (transparent) {
                detailsView = (TextView) view;
                colorRes = R.color.rate_dialog_message_w;
            } else {
                detailsView = (TextView) view;
                colorRes = R.color.rate_dialog_message_b;
            }
            detailsView.setTextColor(ResUtils.getColor(view.getContext(), colorRes));
        } else if (viewId == R.id.adv_rate_rate || viewId == R.id.adv_rate_later) {
            int normalColor;
            if (transparent) {
                normalColor = 452984831;
            } else {
                normalColor = -1118482;
            }
            // The ripple color is chosen apart from the base color, and in transparent mode both
            // take the same value.
            final int color = transparent ? 452984831 : 436207616;
            view.setBackground(AndroidUtils.createRoundRectRippleBackground(normalColor, color, AndroidUtils.dpToPx(this.activity, 8.0f)));

            final TextView textView = (TextView) view;
            int textColor;
            if (transparent) {
                textColor = -1;
            } else {
                textColor = -11711155;
            }
            int disabledTextColor;
            if (transparent) {
                disabledTextColor = -2130706433;
            } else {
                disabledTextColor = 1615678797;
            }
            textView.setTextColor(ColorUtil.createColorStateList(textColor, disabledTextColor));
        }
    }

    /**
     * Rebuilds the content from scratch: setContentView replaces every view, so each call makes a
     * new StarRatingBar whose entrance animations replay, resets the selection to -1, disables the
     * rate button again and inflates the gift stub anew.
     */
    public final void setupViews(final boolean transparent) {
        this.setContentView(this.landscape ? R.layout.adv_rate_dialog_land : R.layout.adv_rate_dialog);
        // The rate button stays disabled until StarRatingBar.onClick enables it after a star is
        // tapped.
        this.adRateEmoji = this.findViewById(R.id.adv_rate_emoji);
        (this.starBar = new StarRatingBar((ViewGroup) this.findViewById(R.id.adv_rate_star_container))).listener = this;
        (this.adRateRate = this.findViewById(R.id.adv_rate_rate)).setEnabled(false);
        final TextView adRateLater = this.findViewById(R.id.adv_rate_later);
        this.adRateRate.setOnClickListener(this);
        adRateLater.setOnClickListener(this);
        final ConfigurationLinearLayout layout = this.findViewById(R.id.adv_rate_container);
        // The container reports configuration changes back to onConfigurationChanged on this
        // dialog.
        layout.setOnConfigurationChangeListener(this);
        this.onConfigurationChanged(this.activity.getResources().getConfiguration());

        if (this.giftEntity != null) {
            final ViewStub viewStub = this.findViewById(R.id.adv_rate_stub);
            // A ViewStub loses its parent once inflated, so this check stops a second inflate of
            // the same stub; after setContentView a fresh stub is found, so the gift card returns
            // on each rebuild.
            if (viewStub != null && viewStub.getParent() != null) {
                final View inflate = viewStub.inflate();
                if (inflate != null) {
                    final GiftEntity giftEntity = this.giftEntity;
                    final ImageView imageView = inflate.findViewById(R.id.adv_gift_icon);
                    final TextView textView = inflate.findViewById(R.id.adv_gift_title);
                    final TextView textView2 = inflate.findViewById(R.id.adv_gift_des);
                    AppLog.displayGiftIcon(imageView, giftEntity.icon);
                    textView.setText(giftEntity.title);
                    textView2.setText(giftEntity.details);
                    // The gift is stored as a tag keyed by the icon id, which is how onClick tells
                    // the gift card apart from the two buttons.
                    inflate.setTag(R.id.adv_gift_icon, giftEntity);
                    inflate.setOnClickListener(this);
                }
            }
        }
        // Walk the whole layout breadth first and apply the theme colors to every view with an id
        LinkedList linkedList;
        // Starts from the container only, so views outside it keep their colors. A ViewGroup with
        // an id is styled once when scanned as a child and again when taken from the queue.
        for (linkedList = new LinkedList(), linkedList.add(layout); !linkedList.isEmpty(); linkedList.remove(0)) {
            // The list only ever holds ViewGroups, so this cast holds.
            final ViewGroup viewGroup = (ViewGroup) linkedList.get(0);
            if (viewGroup.getId() != 0) {
                this.styleView(viewGroup, viewGroup.getId(), transparent);
            }
            for (int n = viewGroup.getChildCount(), i = 0; i < n; ++i) {
                final View child = viewGroup.getChildAt(i);
                if (child.getId() != 0) {
                    this.styleView(child, child.getId(), transparent);
                }
                if (child instanceof ViewGroup) {
                    linkedList.add((ViewGroup) child);
                }
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Later: if a star was already picked, it is handled like rating (tip toast, rate prompt
        // turned off, pending reset cancelled); otherwise it just closes. Either way the dismiss
        // task gets success false and dismissOnFinish true.
        if (R.id.adv_rate_later == view.getId()) {
            if (this.starBar.selectedIndex >= 0) {
                ToastUtils.showToast(this.getContext(), R.string.adv_rate_tip_2);
                AdPrefs.setAdRateEnabled(false);
                AdManager.cancelReset();
                AdManager.canShow = !this.isDark;
            }
            dismissCurrent();
            this.dismissLater(false, true);

        } else if (R.id.adv_rate_rate == view.getId()) {
            // This button is enabled only after a star tap, so a star has been chosen by the time
            // this runs; the dismiss task gets success true and dismissOnFinish false.
            ToastUtils.showToast(this.getContext(), R.string.adv_rate_tip_2);
            AdPrefs.setAdRateEnabled(false);
            AdManager.cancelReset();
            AdManager.canShow = !this.isDark;
            dismissCurrent();
            this.dismissLater(true, false);

        } else {
            // Any other clicked view is checked for a GiftEntity tag; views without one are
            // ignored.
            final Object tag = view.getTag(R.id.adv_gift_icon);
            if (tag instanceof GiftEntity) {
                AppWallManager.getInstance().openGift((GiftEntity) tag);

            }
        }
    }

    @Override
    public void show() {
        // Window settings are applied after super.show, so they replace the theme's values each
        // time the dialog is shown.
        super.show();
        if (this.getWindow() != null) {
            final Window window = this.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            final WindowManager.LayoutParams attributes = window.getAttributes();
            // Bottom gravity, full width and wrapped height pin the dialog as a full-width bottom
            // sheet.
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.horizontalMargin = 0.0f;

            // The area behind the dialog is dimmed by 0.6, and windowAnimations 0 sets no
            // animation style for the window.
            attributes.dimAmount = 0.6f;
            attributes.windowAnimations = 0;
            window.setAttributes(attributes);
            window.setBackgroundDrawableResource(this.transparent ? R.drawable.adv_rate_dialog_bg_b : R.drawable.adv_rate_dialog_bg);
        }
    }

    /**
     * Posts a DismissTask on the main handler after 50 ms, passing both flags through unchanged;
     * each call posts its own task.
     */
    public final void dismissLater(final boolean success, final boolean dismissOnFinish) {
        MainHandler.getInstance().handler.postDelayed(new DismissTask(this, success, dismissOnFinish), 50L);
    }

    /**
     * Any exception from dismiss is logged instead of thrown, and the finally block clears the
     * slot even when dismiss fails.
     */
    public static void dismissCurrent() {
        try {
            if (RateDialog.current != null) {
                RateDialog.current.dismiss();
            }
        } catch (Exception ex) {
            Logger.logException("RateDialog", ex);
        } finally {
            RateDialog.current = null;
        }
    }

    @Override
    public void onBackPressed() {
        dismissCurrent();
        this.dismissLater(false, true);
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        // Matches the increment in onShow and also clears the static slot.
        AdManager.decrementActive();
        RateDialog.current = null;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        AdManager.incrementActive();
    }

    public interface RateCallback {

    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A second path for orientation changes: on gaining focus the activity's orientation is
        // compared with the stored flag, and the layout is rebuilt only when they differ.
        if (hasFocus && this.activity != null) {
            final boolean landscape = ResUtils.isActivityLandscape(this.activity);
            if (Logger.enabled) {
                Log.e("RateDialog", "onWindowFocusChanged landscape:".concat(String.valueOf(landscape)));
            }
            if (this.landscape != landscape) {
                this.landscape = landscape;
                this.setupViews(this.transparent);
            }
        }
    }
}
