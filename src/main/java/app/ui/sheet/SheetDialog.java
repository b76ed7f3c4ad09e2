/*
 * Bottom sheet dialog: the window fills the screen and holds a container with a touch_outside area
 * and a BottomSheetBehavior-driven sheet whose content view is sized by getSheetHeight. The sheet
 * closes by a hide drag through sheetCallback, by touches on touch_outside through
 * OutsideTouchListener, or by an accessibility action; setCancelable keeps the behavior's hideable
 * flag in step so a non-cancelable sheet cannot be dragged away. onCreateView builds the content
 * as a sampler reward guide whose buttons all report to the SamplerDetailDialog itself.
 */
package app.ui.sheet;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.base.activity.BActivity;
import com.prisario.mix.samples.SamplerGroup;
import com.prisario.music.view.square.CornerFrameLayout;

import app.util.AppUtils;
import app.config.DefaultNames;
import app.mix.dialog.SamplerDetailDialog;
import app.privacy.AndroidUtils;
import com.bumptech.glide.Glide;

import java.util.Arrays;

import music.mixer.audio.effect.dj.mixer.R;

public abstract class SheetDialog<T extends BActivity> extends AppDialog<T> {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Root inflated from b_dialog_bottom_sheet and returned as the fragment's view.
     */
    public FrameLayout container;
    /**
     * Content view inside the sheet; onConfigurationChanged resizes it when orientation flips.
     */
    public View guideView;
    public CornerFrameLayout sheetLayout;
    /**
     * Registered in onCreateView and removed in onDestroyView.
     */
    public final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // A drag that hides the sheet ends the dialog.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                SheetDialog.this.performDismiss();
            }
        }
    };
    public BottomSheetBehavior<FrameLayout> sheetBehavior;

    /**
     * Height of the content view for the given configuration, used at creation and on each
     * orientation flip.
     */
    public abstract int getSheetHeight(Configuration configuration);

    @Override
    public boolean hasTranslucentNavigation() {
        return true;
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
    }

    @Override
    public final int getLayoutWidth(Configuration configuration) {
        // The window spans the screen so touch_outside can catch taps around the sheet.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Both window dimensions are final, so the visible size of the sheet is controlled only
     * through getSheetHeight.
     */
    @Override
    public final int getLayoutHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public final boolean isBottomAligned() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Runs before super because AppDialog.onConfigurationChanged updates landscape; compared
        // afterwards, no change would ever be seen. super then resets the window size and calls
        // onOrientationChanged.
        boolean isLandscape = false;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
        if (this.landscape != isLandscape) {
            if (this.guideView != null) {
                ViewGroup.LayoutParams layoutParams = this.guideView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = getSheetHeight(configuration);
                this.guideView.setLayoutParams(layoutParams);
            }
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.container = (FrameLayout) layoutInflater.inflate(R.layout.b_dialog_bottom_sheet, null);
        CoordinatorLayout coordinatorLayout = this.container.findViewById(R.id.coordinator);
        this.sheetLayout = this.container.findViewById(R.id.design_bottom_sheet);
        this.sheetBehavior = BottomSheetBehavior.from(this.sheetLayout);
        // Hideable follows cancelability, so a non-cancelable sheet cannot be dragged to hidden
        // and never reaches sheetCallback's dismissal.
        this.sheetBehavior.setHideable(isCancelable());
        this.sheetBehavior.addBottomSheetCallback(this.sheetCallback);
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = this.sheetBehavior;
        bottomSheetBehavior.setState(3);
        // The peek height is as large as an int allows and skipCollapsed is on, so hiding after
        // expansion skips the collapsed state.
        bottomSheetBehavior.setPeekHeight(Integer.MAX_VALUE);
        bottomSheetBehavior.setSkipCollapsed(true);
        CornerFrameLayout sheetLayout = this.sheetLayout;
        // Eight radius values: the first four get 30dp and the remaining four stay 0.
        float[] fArr = new float[8];
        Arrays.fill(fArr, 0, 4, AndroidUtils.dpToPx(this.activity, 30.0f));
        this.sheetLayout.setRadiusArray(fArr);
        // The sheet content is always the sampler reward guide.
        SamplerDetailDialog samplerDetailDialog = (SamplerDetailDialog) this;
        // The group arrives as a parcelable argument under the key "SamplerGroup"; the title and
        // image URL below come from it.
        samplerDetailDialog.samplerGroup = (SamplerGroup) samplerDetailDialog.getArguments().getParcelable("SamplerGroup");

        View view = layoutInflater.inflate(R.layout.dialog_reward_guide, sheetLayout, false);
        ((TextView) view.findViewById(R.id.drg_title)).setText(samplerDetailDialog.samplerGroup.title);
        samplerDetailDialog.coverView = view.findViewById(R.id.drg_icon);
        BActivity hostActivity = samplerDetailDialog.activity;
        String iconUrl = samplerDetailDialog.samplerGroup.imageUrl;
        // The image load is skipped if the host activity is destroyed; drg_icon serves as both
        // placeholder and error image.
        if (!AppUtils.isActivityDestroyed(hostActivity)) {
            Glide.with(hostActivity).load(iconUrl).placeholder(R.drawable.drg_icon).error(R.drawable.drg_icon)
                    .into(samplerDetailDialog.coverView);
        }
        // Both buttons, and ds_cancel below, use the SamplerDetailDialog as click listener; the
        // two buttons share the ripple color and a 10dp radius and differ only in fill color.
        View button = view.findViewById(R.id.drg_video);
        button.setOnClickListener(samplerDetailDialog);
        button.setBackground(AndroidUtils.createRoundRectRippleBackground(452984831, 654311423, AndroidUtils.dpToPx(samplerDetailDialog.activity, 10.0f)));
        button = view.findViewById(R.id.drg_charge);
        button.setOnClickListener(samplerDetailDialog);
        button.setBackground(AndroidUtils.createRoundRectRippleBackground(-16693249, 654311423, AndroidUtils.dpToPx(samplerDetailDialog.activity, 10.0f)));
        TextView textView = view.findViewById(R.id.drg_charge_des);
        String[] tabNames = DefaultNames.tabNames;
        textView.setText(R.string.unlock_all_samples_tip);
        view.findViewById(R.id.ds_cancel).setOnClickListener(samplerDetailDialog);

        this.guideView = view;
        // The view is only added when it has no parent yet.
        if (this.guideView.getParent() == null) {
            Configuration configuration = this.activity.getResources().getConfiguration();
            // Full width, getSheetHeight tall, at the bottom of the sheet.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getSheetHeight(configuration));
            layoutParams.gravity = Gravity.BOTTOM;
            this.sheetLayout.addView(this.guideView, layoutParams);
        }


        // touch_outside handles taps around the sheet, while the sheet itself gets a listener that
        // consumes touches, so taps on the sheet are handled there.
        this.container.findViewById(R.id.touch_outside).setOnTouchListener(new OutsideTouchListener(this));
        this.sheetLayout.setOnTouchListener(app.ui.sidepanel.ConsumeTouchListener.instance);
        // When cancelable, the node gets an extra action and is marked dismissable; performing
        // that action id on a cancelable sheet dismisses through dismissAllowingStateLoss, while
        // any other action, or any action on a non-cancelable sheet, goes to the default handling.
        ViewCompat.setAccessibilityDelegate(this.sheetLayout, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(view, info);
                boolean isCancelable = SheetDialog.this.isCancelable();
                if (isCancelable) {
                    info.unwrap().addAction(1048576);
                }
                info.unwrap().setDismissable(isCancelable);
            }

            @Override
            public boolean performAccessibilityAction(View view, int i, Bundle bundle) {
                if (i != 1048576 || !SheetDialog.this.isCancelable()) {
                    return super.performAccessibilityAction(view, i, bundle);
                }
                SheetDialog.this.dismissAllowingStateLoss();
                return true;
            }
        });
        return this.container;
    }

    @Override
    public void performDismiss() {
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = this.sheetBehavior;
        super.performDismiss();
    }

    @Override
    public void onDestroyView() {
        if (this.sheetBehavior != null) {
            // Unregistering keeps the behavior from calling back into a fragment whose view is
            // gone.
            this.sheetBehavior.removeBottomSheetCallback(this.sheetCallback);
        }
        super.onDestroyView();
    }

    @Override
    public View getBackgroundTarget(View view) {
        // Puts createBackground on the sheet rather than on the full-screen container.
        return this.sheetLayout;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // AppDialog.onCreate calls this before any view exists, while sheetBehavior is still null;
        // onCreateView then reads isCancelable itself.
        super.setCancelable(cancelable);
        if (this.sheetBehavior != null) {
            this.sheetBehavior.setHideable(cancelable);
        }
    }
}
