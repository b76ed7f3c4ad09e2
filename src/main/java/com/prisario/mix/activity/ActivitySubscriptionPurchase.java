/*
 * Sells yearly and monthly subscriptions through two ProductItem wrappers over the row views.
 * initView registers the activity as a ProductListener on BillingManager's productLiveData and
 * then feeds in the products already known for both ids. onProductUpdated binds price data into
 * the items, adjusts which one is selected and rebuilds the tips text. When flag bit 2 is set, it
 * also reshapes the buttons and the VIP view. Clicks select an item, start the purchase flow for
 * the selected and enabled item, or close the screen. onDestroy removes the listener registration.
 */
package com.prisario.mix.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.prisario.mix.base.BaseDJMusicActivity;
import com.lb.library.AndroidUtil;

import app.billing.ProductListener;
import app.billing.ProductInfo;
import app.billing.BillingManager;
import app.listener.PrivacyPolicyClickListener;
import app.listener.SubscriptionLongClickListener;
import app.privacy.AndroidUtils;
import app.privacy.ColoredClickableSpan;
import app.base.CallbackList;
import app.base.ToastUtils;
import app.base.ColorUtil;
import app.util.AppUtils;
import app.misc.AdsInitializer;
import ads.AppLog;

import music.mixer.audio.effect.dj.mixer.R;

public class ActivitySubscriptionPurchase extends BaseDJMusicActivity implements View.OnClickListener, ProductListener {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Yearly is the item with a badge, and each item tags its own row view so onClick can compare
     * view.getTag() against it.
     */
    public ProductItem monthlyItem, yearlyItem;
    public TextView continueButton, tipsView, vipView, skipButton;
    public View itemContainer, itemContainerTop, itemContainerBottom;

    @Override
    public int getLayoutId() {
        return R.layout.activity_subscription_purchase;
    }

    @Override
    public boolean onPreCreate(Bundle savedInstanceState) {
        // The system UI is hidden and immersive mode applied before the base class runs its
        // pre-create step.
        AppUtils.hideSystemUi(this);
        ToastUtils.applyImmersiveMode(this);
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        AdsInitializer.initAds();
        continueButton = rootView.findViewById(R.id.subs_purchase_continue);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawable.setColors(new int[]{0xffff6b3e, 0xffff9c00});
        drawable.setCornerRadius(AndroidUtils.dpToPx(this, 120.0f));
        continueButton.setBackground(AndroidUtils.createRippleForDrawable(drawable, 0x26ffffff));
        skipButton = rootView.findViewById(R.id.subs_purchase_skip);
        tipsView = rootView.findViewById(R.id.subs_purchase_tips);
        // A transparent highlight and LinkMovementMethod let the ColoredClickableSpan added in
        // updateTipsText take taps without tinting the text.
        tipsView.setHighlightColor(Color.TRANSPARENT);
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        tipsView.setOnLongClickListener(SubscriptionLongClickListener.instance);
        vipView = rootView.findViewById(R.id.subs_purchase_vip);
        itemContainer = rootView.findViewById(R.id.subs_purchase_item_container);
        itemContainerTop = rootView.findViewById(R.id.subs_purchase_item_container_top);
        itemContainerBottom = rootView.findViewById(R.id.subs_purchase_item_container_bottom);
        // The minimum height reserves room for two item rows plus one margin; for example, 56px
        // rows and an 8px margin give 120px.
        itemContainer.setMinimumHeight(2 * getResources().getDimensionPixelOffset(R.dimen.subs_product_item_height)
                + getResources().getDimensionPixelOffset(R.dimen.subs_product_item_margin_1));
        // Yearly gets the badge view, so its hasBadge is true and it starts unselected; monthly
        // passes null and therefore starts selected.
        yearlyItem = new ProductItem(rootView.findViewById(R.id.subs_purchase_item_yearly),
                rootView.findViewById(R.id.subs_purchase_most_popular));
        monthlyItem = new ProductItem(rootView.findViewById(R.id.subs_purchase_item_month), null);
        yearlyItem.itemView.setOnClickListener(this);
        monthlyItem.itemView.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        rootView.findViewById(R.id.subs_purchase_close).setOnClickListener(this);
        BillingManager billingManager = BillingManager.getInstance();
        if (billingManager.connector.isReady()) {
            billingManager.connect();
        }
        CallbackList listeners = BillingManager.getInstance().productLiveData;
        // The contains check keeps repeated initView calls from registering the same listener
        // twice.
        if (!listeners.items.contains(this)) {
            listeners.items.add(this);
        }
        // Seeds both items with whatever the product controller already holds, month first, so a
        // subscribed monthly plan can move the selection to yearly before the year data is bound.
        onProductUpdated(3, BillingManager.getInstance().productController.getProduct("djtab_subs_month"));
        onProductUpdated(3, BillingManager.getInstance().productController.getProduct("djtab_subs_year"));
    }

    @Override
    public void onClick(View view) {
        boolean doEnd = false;
        boolean force = false;
        // Tapping an item that is already selected returns early; force is set only on a real
        // change, so the tips text is rebuilt only then.
        if (view.getTag() == yearlyItem) {
            if (yearlyItem.isSelected()) {
                return;
            }
            force = true;
            yearlyItem.setSelectedState(true);
            monthlyItem.setSelectedState(false);
        } else if (view.getTag() == monthlyItem) {
            if (monthlyItem.isSelected()) {
                return;
            }
            force = true;
            yearlyItem.setSelectedState(false);
            monthlyItem.setSelectedState(true);
        } else if (view == continueButton) {
            // Purchases only an item that is both enabled (no longer loading) and selected; yearly
            // passes the month id then the year id, monthly passes null then the month id, and if
            // neither qualifies nothing happens.
            if (yearlyItem.itemView.isEnabled() && yearlyItem.isSelected()) {
                BillingManager.getInstance().launchPurchaseFlow(this,
                        "djtab_subs_month", "djtab_subs_year");
            } else if (monthlyItem.itemView.isEnabled() && monthlyItem.isSelected()) {
                BillingManager.getInstance().launchPurchaseFlow(this,
                        null, "djtab_subs_month");
            }
            return;
        } else if (view == skipButton || view.getId() == R.id.subs_purchase_close) {
            doEnd = true;
        }
        if (force) {
            updateTipsText();
        }
        if (doEnd) {
            AndroidUtil.end(this);
        }
    }

    /**
     * Shows the selected item's summary, then appends the policy sentence with the privacy policy
     * title made clickable. The formatted sentence must contain that title, and lastIndexOf picks
     * its last occurrence as the span's start.
     */
    public final void updateTipsText() {
        String text = "";
        if (yearlyItem.isSelected()) {
            // summary stays null until bindProduct has run for that item.
            text = yearlyItem.summary;
        } else if (monthlyItem.isSelected()) {
            text = monthlyItem.summary;
        }
        tipsView.setText(text);
        String itemText = getString(R.string.privacy_policy_title);
        text = getString(R.string.subscription_purchase_policy, itemText);
        SpannableString spanString = new SpannableString(text);
        ColoredClickableSpan link = new ColoredClickableSpan(getResources().getColor(R.color.subs_theme_color));
        link.clickListener = new PrivacyPolicyClickListener(this);
        int start = text.lastIndexOf(itemText);
        spanString.setSpan(link, start, start + itemText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.append(spanString);
    }

    @Override
    public void onProductUpdated(int flag, ProductInfo product) {
        // A monthly update makes yearly unavailable while monthly is subscribed, and moves the
        // selection to yearly in that case.
        if ("djtab_subs_month".equals(product.id)) {
            monthlyItem.bindProduct(ActivitySubscriptionPurchase.this, product);
            yearlyItem.available = !monthlyItem.subscribed;
            yearlyItem.refreshState();
            if (monthlyItem.subscribed) {
                yearlyItem.setSelectedState(true);
                monthlyItem.setSelectedState(false);
                updateTipsText();
            }
        } else if ("djtab_subs_year".equals(product.id)) {
            if (product.isSubscription() || !yearlyItem.subscribed && "djtab_subs_year".equals(product.id)) {
                yearlyItem.bindProduct(ActivitySubscriptionPurchase.this, product);
            }
        }
        // The tips are rebuilt for every update, including ids that match neither product.
        updateTipsText();
        // Trace with monthly subscribed and yearly not: active becomes false and isUpgrade true,
        // yearly.active is true, monthly.active is false, and the button reads purchase_upgrade;
        // with neither subscribed, both items are active and it reads purchase_continue.
        if (AndroidUtils.hasFlag(flag, 2)) {
            boolean active = !yearlyItem.subscribed;
            active = active && !monthlyItem.subscribed;
            boolean isUpgrade = !active && !yearlyItem.subscribed;
            yearlyItem.active = !yearlyItem.subscribed;
            yearlyItem.refreshState();
            monthlyItem.active = active;
            monthlyItem.refreshState();
            boolean needPurchase = yearlyItem.subscribed;
            ToastUtils.setVisible(continueButton, needPurchase);
            ToastUtils.setVisible(skipButton, needPurchase);
            ToastUtils.setVisible(itemContainer, needPurchase);
            ToastUtils.setVisible(tipsView, needPurchase);
            ToastUtils.setVisible(vipView, yearlyItem.active);
            continueButton.setText(isUpgrade ? R.string.purchase_upgrade : R.string.purchase_continue);
        }
    }

    @Override
    public void onDestroy() {
        // This mirrors the registration in initView, so the billing manager stops calling back
        // into a destroyed activity.
        BillingManager.getInstance().productLiveData.items.remove(this);
        super.onDestroy();
    }

    /**
     * Wraps one product row. Its flags (available, active, loading, hasDetail) are pushed to the
     * row's views by refreshState, and bindProduct fills them from a ProductInfo.
     */
    public static final class ProductItem {
        public final ImageView selectedIcon;
        public final TextView titleView;
        public final TextView descView;
        public final View itemView;
        public final View badgeView;
        public final ProgressBar progressBar;
        public final TextView priceView;
        public final boolean hasBadge;
        public boolean hasDetail;
        public boolean available;
        public boolean active;
        public boolean loading;
        public boolean subscribed;
        public String summary;

        public ProductItem(View item, View badge) {
            itemView = item;
            // Tagging the row with its wrapper is what lets onClick find the item from the clicked
            // view.
            itemView.setTag(this);
            badgeView = badge;
            selectedIcon = item.findViewById(R.id.item_selected);
            priceView = item.findViewById(R.id.item_price);
            progressBar = item.findViewById(R.id.item_progress_bar);
            titleView = item.findViewById(R.id.item_title);
            descView = item.findViewById(R.id.item_des);
            hasBadge = badge != null;
            titleView.setText(hasBadge ? R.string.purchase_yearly : R.string.purchase_monthly);
            Context context = item.getContext();
            int radius = AndroidUtils.dpToPx(context, 120.0f);
            int borderWidth = AndroidUtils.dpToPx(context, 1.0f);
            int foregroundColor = context.getResources().getColor(R.color.subs_theme_color);
            int backgroundColor = ColorUtils.setAlphaComponent(foregroundColor, 0x1a);
            Drawable selectedBg = AndroidUtils.createStrokedRoundRectBackground(radius, borderWidth,
                    foregroundColor, backgroundColor, 0x26ffffff);
            Drawable normalBg = AndroidUtils.createRoundRectRippleBackground(0x1affffff,
                    0x26ffffff, radius);
            Drawable disabledBg = AndroidUtils.createRoundRectDrawable(radius,
                    0x1affffff);
            // StateListDrawable matches states in the order they were added, so disabled wins over
            // selected, and EMPTY_STATE is the fallback for every other state.
            StateListDrawable bg = new StateListDrawable();
            bg.addState(ColorUtil.STATE_DISABLED, disabledBg);
            bg.addState(ColorUtil.STATE_SELECTED, selectedBg);
            bg.addState(ColorUtil.EMPTY_STATE, normalBg);
            bg.setState(ColorUtil.EMPTY_STATE);
            item.setBackground(bg);
            // Only the item without a badge, the monthly one, starts selected.
            setSelectedState(!hasBadge);
            // Each item starts loading until bindProduct sees a product whose state is not -1.
            loading = true;
            refreshState();
        }

        public boolean isSelected() {
            return itemView.isSelected();
        }

        public final void refreshState() {
            ToastUtils.setVisible(itemView, !active);
            ToastUtils.setShown(selectedIcon, loading);
            ToastUtils.setShown(titleView, loading);
            ToastUtils.setShown(priceView, loading);
            ToastUtils.setShown(descView, !available || !hasDetail || loading);
            if (badgeView != null) {
                ToastUtils.setShown(badgeView, !active || loading);
            }
            ToastUtils.setVisible(progressBar, !loading);
            // The row stays disabled while loading, which is what the continue button's isEnabled
            // check depends on.
            itemView.setEnabled(!loading);
        }

        public void setSelectedState(boolean selected) {
            itemView.setSelected(selected);
            selectedIcon.setSelected(selected);
        }

        public void bindProduct(Context context, ProductInfo product) {
            // Without productDetails or skuDetails, only the subscribed flag is updated.
            if (product.productDetails != null || product.skuDetails != null) {
                String period = context.getString(hasBadge ? R.string.purchase_year : R.string.purchase_month).toLowerCase();
                String priceText = product.priceFormatted;
                String priceFormat = "";
                if (priceText != null) {
                    // A "$"-prefixed price such as "$4.99" with code "USD" becomes "USD$4.99/"
                    // plus the lowercased period string; any other price keeps no prefix.
                    String currencySymbol = priceText.startsWith("$") ? product.priceCurrencyCode : "";
                    priceFormat = currencySymbol + product.priceFormatted + "/" + period;
                }
                priceView.setText(priceFormat);
                String desc = AppLog.formatPeriodTip(context, product);
                descView.setText(desc);
                hasDetail = !TextUtils.isEmpty(desc);
                // Yearly uses the period description when there is one and falls back to the
                // price, monthly always uses the price, and with no price the summary is empty.
                if (!TextUtils.isEmpty(priceFormat)) {
                    summary = hasBadge ? context.getString(R.string.subscription_purchase_details_1,
                            hasDetail ? desc : priceFormat) :
                            context.getString(R.string.subscription_purchase_details_2, priceFormat);
                } else {
                    summary = "";
                }
                // A state of -1 keeps the item loading even after its text has been filled.
                if (product.state != -1) {
                    loading = false;
                    refreshState();
                }
            }
            // Updated on every call, even when no details were bound.
            subscribed = product.isSubscription();
        }
    }
}
