/*
 * Shows a top-anchored sheet that sells a monthly and a yearly subscription and links to auto mix,
 * the sampler store, settings and a gift or subscription-management screen. onCreateView builds
 * two PurchaseItemHolder rows, registers the fragment in BillingManager's productLiveData listener
 * list and replays the stored month and year products through onProductUpdated. The billing side
 * then calls onProductUpdated as products change. That method feeds prices and ownership into the
 * holders and, on bit 2 of the change mode, switches the sheet between buy, upgrade and
 * manage-subscription states. onDestroyView removes the registration made in onCreateView.
 */
package app.mix.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.mix.activity.ActivitySamplerStore;
import com.prisario.mix.activity.ActivitySubscriptionManager;
import com.prisario.mix.activity.SettingActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.music.view.square.CornerFrameLayout;

import java.util.Arrays;

import app.util.AppUtils;
import appwall.AppWallManager;
import ads.AppLog;
import app.billing.BillingManager;
import app.billing.ProductInfo;
import app.billing.ProductListener;
import ui.base.BaseDialogFragment;
import app.config.DefaultNames;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.record.MicRecorder;
import app.privacy.AndroidUtils;
import app.base.Logger;
import app.base.ResUtils;
import app.base.ToastUtils;
import com.prisario.appwall.display.GiftActivity;
import music.mixer.audio.effect.dj.mixer.R;

/**
 * Implements ProductListener so the fragment itself can be added to the billing manager's listener
 * list and receive product changes.
 */
public class DialogMainSettings extends BaseDialogFragment implements View.OnClickListener, ProductListener {

    /**
     * Row for the monthly product; its subscribed flag also decides whether the yearly row is
     * available and whether the sheet offers an upgrade.
     */
    public PurchaseItemHolder monthlyItem;
    /**
     * Row for the yearly product; once its subscribed flag is true, the sheet switches to the
     * manage-subscription state regardless of the monthly row.
     */
    public PurchaseItemHolder yearlyItem;
    /**
     * Single purchase button: a tap buys whichever row is both enabled and selected, and its label
     * switches between purchase and upgrade.
     */
    public TextView purchaseButton;
    public CornerFrameLayout cornerLayout;
    public View vipView;
    public View hotAppView;
    /**
     * Its selected state doubles as a mode flag: onProductUpdated sets it when any subscription is
     * owned, and onClick reads it to choose subscription management over the gift screen.
     */
    public TextView hotAppText;
    public View purchaseByContainer;

    @Override
    public void onProductUpdated(int changeMode, ProductInfo productInfo) {
        // The monthly result also decides yearly availability: once a monthly subscription exists,
        // the yearly row is marked unavailable and redrawn.
        if ("djtab_subs_month".equals(productInfo.id)) {
            monthlyItem.updatePrice(activity, productInfo);
            yearlyItem.available = !monthlyItem.subscribed;
            yearlyItem.refreshState();
        } else if ("djtab_subs_year".equals(productInfo.id) && (productInfo.isSubscription() || !yearlyItem.subscribed && "djtab_subs_year".equals(productInfo.id))) {
            yearlyItem.updatePrice(activity, productInfo);
        }
        // Layout switching runs only when hasFlag finds bit 2 in changeMode; onCreateView passes
        // 3, which contains that bit, so the first render gets here.
        if (AndroidUtils.hasFlag(changeMode, 2)) {
            // Worked cases: nothing owned makes both flags true; monthly only gives true and
            // false, which makes isUpgrade true; yearly owned makes both false whatever the
            // monthly state.
            boolean showYearlyItem = !yearlyItem.subscribed;
            boolean showMonthlyItem = showYearlyItem && !monthlyItem.subscribed;
            if (Logger.enabled) {
                Log.e("DialogMainSettings", "onProductInfoChanged showYearlyItem:" + showYearlyItem + " showMonthlyItem:" + showMonthlyItem);
            }
            boolean isUpgrade = showYearlyItem && !showMonthlyItem;
            // The rows, the row container and the purchase button receive negated show flags while
            // vipView receives showYearlyItem unnegated, so vipView and the purchase button always
            // get opposite values.
            ToastUtils.setVisible(yearlyItem.itemView, !showYearlyItem);
            ToastUtils.setVisible(monthlyItem.itemView, !showMonthlyItem);
            ToastUtils.setVisible(purchaseByContainer, !showYearlyItem);
            ToastUtils.setVisible(purchaseButton, !showYearlyItem);
            ToastUtils.setVisible(vipView, showYearlyItem);
            // Only the no-subscription case leaves the text unselected, which onClick maps to the
            // gift screen.
            if (showYearlyItem && showMonthlyItem) {
                hotAppText.setText(R.string.hot_app);
                hotAppText.setSelected(false);
            } else {
                hotAppText.setText(R.string.manage_subscription);
                hotAppText.setSelected(true);
            }
            // The upgrade label appears only in the monthly-owned case, where the yearly plan is
            // the one left to buy.
            purchaseButton.setText(isUpgrade ? R.string.purchase_upgrade : R.string.purchase);
        }
    }

    @Override
    public void applyBackground(View dialog) {
        // Relies on cornerLayout having been assigned by onCreateView.
        cornerLayout.setBackground(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.dialog_main_bg));
    }

    @Override
    public int getGravity() {
        return Gravity.TOP;
    }

    @Override
    public int getWindowAnimation() {
        return R.style.DialogTopAnim;
    }

    @Override
    public Drawable createBackground() {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.dialog_main_bg);
    }

    @Override
    public int getLayoutWidth(Configuration newConfig) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getLayoutHeight(Configuration newConfig) {
        // Three quarters of the screen height, clamped to 280–320dp. At 2 px per dp the limits are
        // 560 and 640 px: a 720 px screen gives 540, raised to 560, and a 1080 px screen gives
        // 810, lowered to 640.
        int height = (int) (ResUtils.getScreenHeight(activity) * 0.75f);
        int minHeight = AndroidUtils.dpToPx(activity, 280);
        int maxHeight = AndroidUtils.dpToPx(activity, 320);
        if (Logger.enabled) {
            Log.e("DialogMainSettings", "getHeight height:" + height + " minHeight:" + minHeight + " maxHeight:" + maxHeight);
        }
        return androidx.core.math.MathUtils.clamp(height, minHeight, maxHeight);
    }

    @Override
    public float getDimAmount() {
        return .6f;
    }

    /**
     * Row taps only move the selection and keep the sheet open. Any other tap dismisses first and
     * then acts on the id, so ds_cancel, which matches no branch, just closes the sheet.
     */
    @Override
    public void onClick(View view) {
        // Rows are recognised by tag because each PurchaseItemHolder tags its itemView with
        // itself; the two rows act like radio buttons, and tapping the already selected row does
        // nothing.
        if (view.getTag() == yearlyItem) {
            if (!yearlyItem.isItemSelected()) {
                yearlyItem.setSelectedState(true);
                monthlyItem.setSelectedState(false);
            }
            return;
        }
        if (view.getTag() == monthlyItem) {
            if (!monthlyItem.isItemSelected()) {
                yearlyItem.setSelectedState(false);
                monthlyItem.setSelectedState(true);
            }
            return;
        }
        // Dismissal comes before every branch below, including the early return for an active
        // recording, so the sheet closes even when no action follows.
        dismissAllowingStateLoss();
        if (view.getId() == R.id.ds_purchase) {
            // A row that is disabled because it is still loading is skipped; if neither row is
            // enabled and selected, nothing is bought and the sheet just closes.
            if (yearlyItem.itemView.isEnabled() && yearlyItem.isItemSelected()) {
                BillingManager.getInstance().launchPurchaseFlow(activity, null, "djtab_subs_year");
            } else if (monthlyItem.itemView.isEnabled() && monthlyItem.isItemSelected()) {
                BillingManager.getInstance().launchPurchaseFlow(activity, null, "djtab_subs_month");
            }
        } else if (view.getId() == R.id.ds_auto_mix) {
            // Auto mix is not started directly but through an AutoMixStartTask handed to
            // AppUtils.showInterstitialAd.
            AppUtils.showInterstitialAd(activity, new AutoMixStartTask(this));
        } else if (view.getId() == R.id.ds_setting) {
            activity.startActivity(new Intent(activity, SettingActivity.class).putExtra("requestLandscape", true));
        } else if (view.getId() == R.id.ds_hot_app) {
            if (hotAppText.isSelected()) {
                // A selected text means a subscription is owned, so this opens subscription
                // management and forwards the host's landscape request; the cast requires the host
                // to be a BaseDJMusicActivity.
                activity.startActivity(new Intent(activity, ActivitySubscriptionManager.class).putExtra("requestLandscape", ((BaseDJMusicActivity) activity).isLandscapeRequested()));
            } else {
                // With DefaultNames.enabled off, an unselected hot-app tap only dismisses the
                // sheet.
                if(DefaultNames.enabled) {
                    GiftActivity.start(activity, 0);
                }
            }
        } else if (view.getId() == R.id.ds_sampler_store) {
            // The cast assumes the engine is a MicRecorder. While it is recording, the store is
            // refused with a toast; otherwise all playback is paused before the store opens.
            if (((MicRecorder) AudioEngine.getInstance().getEngine()).recording) {
                ToastUtils.showToast(activity, R.string.record_stop_tip);
                return;
            }
            AudioEngine.getInstance().pauseAll(true);
            ActivitySamplerStore.open(activity, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_main_settings, container, false);
        cornerLayout = view.findViewById(R.id.corner_frame_layout);
        float[] floats = new float[8];
        // Only entries 4 to 7 of the eight radius values get 30dp; entries 0 to 3 stay 0.
        Arrays.fill(floats, 4, 8, AndroidUtils.dpToPx(activity, 30));
        cornerLayout.setRadiusArray(floats);

        // 18dp becomes the badge icon's fixed height in pixels.
        int proSize = AndroidUtils.dpToPx(activity, 18);
        TextView title = view.findViewById(R.id.ds_title);
        Drawable icon = DrawableHolder.get(title);
        if (icon != null) {
            // fixed height, width scaled to the icon's aspect ratio
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (proSize != ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (proSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    proSize = (int) (ViewGroup.LayoutParams.WRAP_CONTENT * ((float) icon.getIntrinsicHeight() / icon.getIntrinsicWidth()));
                } else {
                    // Example: an icon with intrinsic size 48 by 24 at a height of 36 px gets
                    // width 36 × 2 = 72 px.
                    width = (int) (proSize * ((float) icon.getIntrinsicWidth() / icon.getIntrinsicHeight()));
                }
                // Bounds must be set by hand because setCompoundDrawables, unlike its
                // intrinsic-bounds variant, draws each drawable with the bounds it already has.
                icon.setBounds(0, 0, width, proSize);
                int textDirection = title.getLayoutDirection();
                // END resolves to RIGHT in left-to-right layouts and to LEFT in right-to-left
                // ones, so the badge trails the title in both; array slots 0 to 3 are left, top,
                // right and bottom.
                int absoluteGravity = Gravity.getAbsoluteGravity(Gravity.END, textDirection);
                Drawable[] compoundDrawables = title.getCompoundDrawables();
                if (absoluteGravity == Gravity.LEFT) {
                    compoundDrawables[0] = icon;
                } else if (absoluteGravity == Gravity.TOP) {
                    compoundDrawables[1] = icon;
                } else if (absoluteGravity == Gravity.BOTTOM) {
                    compoundDrawables[3] = icon;
                } else {
                    compoundDrawables[2] = icon;
                }
                // The other three existing compound drawables are passed back unchanged, so only
                // the resolved slot is replaced.
                title.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
            }
        }
        view.findViewById(R.id.ds_pro_layout).setBackground(createGradientDrawable(0xFF268CFF, 0xFFBF09FF, AndroidUtils.dpToPx(activity, 10)));
        purchaseByContainer = view.findViewById(R.id.purchase_by_container);
        purchaseButton = view.findViewById(R.id.ds_purchase);
        purchaseButton.setOnClickListener(this);
        // 64dp corner radius on a horizontal two-color gradient, wrapped in the same translucent
        // white ripple as the tiles.
        int purchaseCorner = AndroidUtils.dpToPx(activity, 64);
        GradientDrawable purchaseDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFFFF793E, 0xFFFFC600});
        purchaseDrawable.setCornerRadius(purchaseCorner);
        purchaseButton.setBackground(AndroidUtils.createRippleForDrawable(purchaseDrawable, 0x33FFFFFF));
        vipView = view.findViewById(R.id.ds_vip);

        // The holders must exist before onProductUpdated runs below. Both rows start loading, and
        // the monthly row starts selected.
        yearlyItem = new PurchaseItemHolder(view.findViewById(R.id.purchase_by_yearly), true);
        monthlyItem = new PurchaseItemHolder(view.findViewById(R.id.purchase_by_monthly), false);
        yearlyItem.itemView.setOnClickListener(this);
        monthlyItem.itemView.setOnClickListener(this);

        hotAppView = view.findViewById(R.id.ds_hot_app);
        hotAppText = hotAppView.findViewById(R.id.ds_hot_app_text);
        hotAppView.setOnClickListener(this);
        hotAppView.setBackground(createGradientDrawable(0xFF019CF8, 0xFF0067DF, AndroidUtils.dpToPx(activity, 10)));
        View autoMix = view.findViewById(R.id.ds_auto_mix);
        autoMix.setOnClickListener(this);
        autoMix.setBackground(createGradientDrawable(0xFF00C17F, 0xFF0093B1, AndroidUtils.dpToPx(activity, 10)));
        View samplerStore = view.findViewById(R.id.ds_sampler_store);
        samplerStore.setOnClickListener(this);
        samplerStore.setBackground(createGradientDrawable(0xFFD923EE, 0xFF861BFF, AndroidUtils.dpToPx(activity, 10)));
        View setting = view.findViewById(R.id.ds_setting);
        setting.setOnClickListener(this);
        setting.setBackground(createGradientDrawable(0xFFFF9600, 0xFFF85535, AndroidUtils.dpToPx(activity, 10)));
        view.findViewById(R.id.ds_cancel).setOnClickListener(this);

        // A fresh purchase query is requested only when the billing connection is ready and a flow
        // object exists; results arrive later through the listener registered next.
        BillingManager productManager = BillingManager.getInstance();
        if (productManager.connector.isReady() && productManager.billingFlow != null) {
            productManager.billingFlow.queryPurchases();
        }
        // This registration is undone in onDestroyView.
        BillingManager.getInstance().productLiveData.items.add(this);
        // Replays the stored products with mode 3 so prices and the subscription state show at
        // once instead of waiting for a billing callback. Month goes first, setting the yearly
        // row's availability before the year update can redraw it.
        onProductUpdated(3,
                BillingManager.getInstance().productController.getProduct("djtab_subs_month"));
        onProductUpdated(3
                , BillingManager.getInstance().productController.getProduct("djtab_subs_year"));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the base teardown keeps later billing callbacks from reaching this
        // fragment's destroyed views.
        BillingManager.getInstance().productLiveData.items.remove(this);
        super.onDestroyView();
    }

    /**
     * Builds a diagonal top-left to bottom-right gradient rounded by cornerSize, then wraps it in
     * a ripple of white at alpha 0x33, about 20 percent.
     */
    public final Drawable createGradientDrawable(int startColor, int endColor, int cornerSize) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
        drawable.setCornerRadius(cornerSize);
        return AndroidUtils.createRippleForDrawable(drawable, 0x33FFFFFF);
    }

    private static final class DrawableHolder {
        /**
         * Loads the ds_pro drawable through AppCompatResources with the title's context;
         * onCreateView skips the badge when this returns null.
         */
        static Drawable get(TextView title) {
            return androidx.appcompat.content.res.AppCompatResources.getDrawable(title.getContext(), R.drawable.ds_pro);
        }
    }

    /**
     * Binds one product row and keeps its display state in four flags. refreshState turns loading,
     * available and hasDescription into visibility and enabled state; subscribed is only read by
     * the dialog.
     */
    public static final class PurchaseItemHolder {
        public final View itemView;
        public final TextView titleView;
        public final TextView priceView;
        public final TextView descView;
        public final ProgressBar progressBar;
        public final ImageView selectedIcon;
        /**
         * Fixed at construction; it chooses the title text and the price unit string.
         */
        public final boolean yearly;

        /**
         * Starts true and is cleared only inside updatePrice; while it is set, the row is
         * disabled, so onClick will not buy it.
         */
        public boolean loading;
        public boolean hasDescription;
        /**
         * Stays false unless the dialog sets it, and affects only the description's visibility.
         */
        public boolean available;
        /**
         * Copied from the last product passed to updatePrice.
         */
        public boolean subscribed;

        public PurchaseItemHolder(View itemView, boolean yearlyItem) {
            this.itemView = itemView;
            this.yearly = yearlyItem;
            // Tagging the item view with the holder is what lets onClick identify the row.
            itemView.setTag(this);
            selectedIcon = itemView.findViewById(R.id.item_selected);
            priceView = itemView.findViewById(R.id.item_price);
            progressBar = itemView.findViewById(R.id.item_progress_bar);
            titleView = itemView.findViewById(R.id.item_title);
            descView = itemView.findViewById(R.id.item_des);
            titleView.setText(yearlyItem ? R.string.purchase_yearly : R.string.purchase_monthly);
            // The monthly row starts selected and the yearly row unselected.
            setSelectedState(!yearlyItem);
            loading = true;
            refreshState();
        }

        public void updatePrice(Context context, ProductInfo productInfo) {
            // Price and description text are touched only when the product carries store details;
            // otherwise only subscribed is updated.
            boolean priceChanged = (productInfo.skuDetails != null) || (productInfo.productDetails != null);
            if (priceChanged) {
                // The unit string is lower-cased using the default locale.
                String unit = context.getString(yearly ? R.string.purchase_year : R.string.purchase_month).toLowerCase();
                if (productInfo.priceFormatted != null) {
                    // A price starting with a dollar sign gets the currency code in front; for
                    // example, code USD, price $4.99 and unit month give USD$4.99/month. Any other
                    // price is shown as is, followed by the unit.
                    if (productInfo.priceFormatted.startsWith("$")) {
                        priceView.setText(new StringBuilder(productInfo.priceCurrencyCode)
                                .append(productInfo.priceFormatted).append("/").append(unit));
                    } else {
                        priceView.setText(new StringBuilder(productInfo.priceFormatted)
                                .append("/").append(unit));
                    }
                }
                String des = AppLog.formatPeriodTip(context, productInfo);
                descView.setText(des);
                // refreshState reads hasDescription, so a null or empty tip keeps the description
                // hidden.
                hasDescription = !TextUtils.isEmpty(des);
                // The loading state ends only when state is not -1. A price with no
                // discount leaves the row loading and disabled.
                boolean reduced = productInfo.state != -1;
                if (reduced) {
                    loading = false;
                    refreshState();
                }
            }
            // This runs even without store details, so ownership is updated even when price data
            // is missing.
            this.subscribed = productInfo.isSubscription();
        }

        public boolean isItemSelected() {
            // Selection is stored in the view's selected flag, not in a field.
            return itemView.isSelected();
        }

        public final void refreshState() {
            // Loading swaps the title, price and icon for the progress bar and disables the row.
            // The description also needs available and hasDescription to be shown.
            ToastUtils.setVisible(itemView, false);
            ToastUtils.setVisibleOrInvisible(selectedIcon, loading);
            ToastUtils.setVisibleOrInvisible(titleView, loading);
            ToastUtils.setVisibleOrInvisible(priceView, loading);
            ToastUtils.setVisibleOrInvisible(descView, !available || !hasDescription || loading);
            ToastUtils.setVisible(progressBar, !loading);
            itemView.setEnabled(!loading);
        }

        public void setSelectedState(boolean selected) {
            itemView.setSelected(selected);
            // Setting the icon's selected flag too lets its drawable state follow the row.
            selectedIcon.setSelected(selected);
        }
    }
}
