/*
 * A bottom-anchored exit dialog whose body comes from an ExitDialogView for the current
 * orientation. The body is rebuilt and re-themed on every configuration change. Confirm and Back
 * dismiss through the static current field and post the callback 50 ms later. Cancel only
 * dismisses. onShow and onDismiss keep AdManager's active count balanced. The lightTheme flag
 * drives both the per-view colours in applyTheme and the window background chosen in show.
 */
package ads.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lb.library.configuration.ConfigurationFrameLayout;

import ad.exit.dialog.ExitDialogView;
import ad.request.state.AdManager;
import app.base.Logger;
import app.base.MainHandler;
import app.base.ResUtils;
import app.base.ToastUtils;
import app.config.listener.ConfigurationListener;
import app.privacy.AndroidUtils;

import java.util.LinkedList;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Exit dialog pinned to the bottom of the screen. Confirm and Back run the callback, and Cancel
 * only closes.
 */
public class ExitDialog extends Dialog implements
        DialogInterface.OnDismissListener, View.OnClickListener,
        DialogInterface.OnShowListener, ConfigurationListener {

    /**
     * Never run directly: confirm and Back hand this dialog to a CallbackRunner posted on the main
     * handler.
     */
    public final Runnable callback;
    /**
     * Asked for a fresh view on every configuration change, with true in landscape.
     */
    public final ExitDialogView layoutProvider;
    public final Activity activity;
    public final View adFlagView;
    public final ConfigurationFrameLayout containerLayout;
    /**
     * Read on every configuration change and in show, so a new value only takes effect at the next
     * of those.
     */
    public boolean lightTheme;
    /**
     * Shared by all instances. This class only reads and clears it, so dismissCurrent closes
     * whatever dialog was stored here.
     */
    public static ExitDialog current;

    public ExitDialog(Activity activity, boolean lightTheme, Runnable runnable, ExitDialogView exitDialogView) {
        super(activity, R.style.AdvDialogTheme);
        this.callback = runnable;
        this.lightTheme = lightTheme;
        this.activity = activity;
        this.layoutProvider = exitDialogView;
        // containerLayout and adFlagView must be assigned before the first onConfigurationChanged
        // call, which uses both.
        setContentView(R.layout.adv_exit_dialog);
        this.adFlagView = findViewById(R.id.appwall_layout_ad_flag);
        ConfigurationFrameLayout configurationFrameLayout = findViewById(R.id.appwall_layout_container);
        this.containerLayout = configurationFrameLayout;
        // After this, the container calls onConfigurationChanged on each later change.
        configurationFrameLayout.setOnConfigurationChangeListener(this);
        // Builds the content for the current orientation now. The listener only fires on later
        // changes.
        onConfigurationChanged(this.activity.getResources().getConfiguration());
        findViewById(R.id.appwall_exit_cancel).setOnClickListener(this);
        findViewById(R.id.appwall_exit_confirm).setOnClickListener(this);
        // The dialog is its own show and dismiss listener, which keeps the AdManager count in
        // step.
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    /**
     * Dismisses whichever dialog is in current, not necessarily this one. current is cleared even
     * if dismiss() throws.
     */
    public static void dismissCurrent() {
        try {
            ExitDialog dialog = current;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException("RateDialog", e);
        } finally {
            // Runs even when dismiss throws, so a failed dismiss never leaves a stale dialog
            // behind; onDismiss also clears it on the normal path.
            current = null;
        }
    }

    /**
     * Balances incrementActive from onShow. The count stays right only if each shown dialog is
     * dismissed once.
     */
    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        AdManager.decrementActive();
        // Cleared for every dismissal, whether it came from dismissCurrent or elsewhere.
        current = null;
    }

    /**
     * Rebuilds the content for the new orientation and themes every view that has an id.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The old view is removed first, so a rotation never leaves two layouts stacked.
        this.containerLayout.removeAllViews();
        // A null view leaves the container empty, and the ad flag is hidden below.
        View view = this.layoutProvider.getView(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (view != null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height.
            this.containerLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // The walk starts at the container's parent, so the buttons and dividers beside it are
            // themed too. The parent must be a ViewGroup.
            ViewGroup parent = (ViewGroup) this.containerLayout.getParent();
            // A ViewGroup child that has an id is themed twice: once in its parent's loop and
            // again when it is dequeued. applyTheme only assigns values, so the second call
            // repeats the same settings.
            boolean lightTheme = this.lightTheme;
            // walk the whole view tree and theme every view that has an id
            LinkedList linkedList = new LinkedList();
            // Breadth-first queue. The root is themed when it is dequeued, and every other view is
            // themed while its parent is scanned.
            linkedList.add(parent);
            while (!linkedList.isEmpty()) {
                // Only ViewGroups are ever queued, so this cast holds.
                ViewGroup group = (ViewGroup) linkedList.remove(0);
                if (group.getId() != 0) {
                    applyTheme(group, group.getId(), lightTheme);
                }
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = group.getChildAt(i);
                    if (childAt.getId() != 0) {
                        applyTheme(childAt, childAt.getId(), lightTheme);
                    }
                    if (childAt instanceof ViewGroup) {
                        linkedList.add((ViewGroup) childAt);
                    }
                }
            }
        }
        // The ad flag shows only when the provider returned a view.
        ToastUtils.setHidden(this.adFlagView, view == null);
    }

    /**
     * Sets colors and backgrounds by view id. Ids that match no branch are left untouched.
     */
    public final void applyTheme(View view, int id, boolean lightTheme) {
        // Ad containers only get a background and return early.
        if (id == R.id.appwall_exit_admob_container || id == R.id.adv_exit_gift_container) {
            view.setBackgroundResource(lightTheme ? R.drawable.adv_exit_container_bg_b : R.drawable.adv_exit_container_bg);
            return;
        }
        // The default text colour for the dark theme; the light theme replaces it with -1 in the
        // text branches.
        int textColor = -16777216;
        if (id == R.id.appwall_layout_container_2) {
            // The container background also switches between two constants by theme.
            view.setBackgroundColor(lightTheme ? 436207616 : -1);
        } else if (id == R.id.appwall_exit_message) {
            // Text ids must belong to TextViews, or these casts throw.
            TextView textView = (TextView) view;
            if (lightTheme) {
                textColor = -1;
            }
            textView.setTextColor(textColor);
        } else if (id == R.id.appwall_exit_cancel || id == R.id.appwall_exit_confirm) {
            TextView textView2 = (TextView) view;
            if (lightTheme) {
                textColor = -1;
            }
            textView2.setTextColor(textColor);
            view.setBackground(AndroidUtils.createRectBackground(0, lightTheme ? 872415231 : 436207616));
        } else if (id == R.id.appwall_exit_divider) {
            int dividerColor;
            if (lightTheme) {
                dividerColor = 654311423;
            } else {
                dividerColor = 436207616;
            }
            view.setBackgroundColor(dividerColor);
        } else if (id == R.id.appwall_divider) {
            view.setBackgroundColor(lightTheme ? -921103 : -1728053248);
        } else if (id == R.id.appwall_name || id == R.id.appwall_rate || id == R.id.admob_native_item_headline) {
            ((TextView) view).setTextColor(ResUtils.getColor(view.getContext(), lightTheme ? R.color.rate_dialog_title_w : R.color.rate_dialog_title_b));
        } else if (id == R.id.appwall_details || id == R.id.admob_native_item_body) {
            ((TextView) view).setTextColor(ResUtils.getColor(view.getContext(), lightTheme ? R.color.rate_dialog_message_w : R.color.rate_dialog_message_b));
        } else if (id == R.id.appwall_dialog_install || id == R.id.admob_native_item_action) {
            // Green by default, blue under the light theme; the ripple colour and the radius are
            // the same for both.
            int colorRes = R.color.appwall_color_install_green;
            if (lightTheme) {
                colorRes = R.color.appwall_color_install_blue;
            }
            int color = ResUtils.getColor(view.getContext(), colorRes);
            // 40 dp is converted to pixels for the view's current density.
            view.setBackground(AndroidUtils.createRoundRectRippleBackground(color, 654311423, AndroidUtils.dpToPx(view.getContext(), 40.0f)));
        }
    }

    /**
     * Back acts like Confirm: it closes the dialog and runs the callback.
     */
    @Override
    public void onBackPressed() {
        // This closes the dialog held in current, which is normally this one.
        dismissCurrent();
        // The callback is posted 50 ms later, so it runs after the dismissal rather than during
        // it.
        MainHandler.getInstance().handler.postDelayed(new CallbackRunner(this), 50);
    }

    /**
     * Only cancel and confirm are registered with this listener; any other id falls through and
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        if (R.id.appwall_exit_confirm == view.getId()) {
            dismissCurrent();
            MainHandler.getInstance().handler.postDelayed(new CallbackRunner(this), 50);
        } else if (R.id.appwall_exit_cancel == view.getId()) {
            dismissCurrent();
        }
    }

    /**
     * Window attributes are set after super.show(), once the window is shown.
     */
    @Override
    public void show() {
        super.show();
        // getWindow can return null, and then the dialog keeps its theme's window settings.
        if (getWindow() != null) {
            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Full width and content height, so the dialog is a sheet across the bottom edge.
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.horizontalMargin = 0.0f;
            attributes.gravity = Gravity.BOTTOM;
            // Dims the activity behind by 0.6; windowAnimations 0 turns off the enter and exit
            // animations.
            attributes.dimAmount = 0.6f;
            attributes.windowAnimations = 0;
            window.setAttributes(attributes);
            // This replaces the transparent drawable set above. The theme decides which background
            // is used.
            window.setBackgroundDrawableResource(this.lightTheme ? R.drawable.adv_exit_dialog_bg_b : R.drawable.adv_exit_dialog_bg);
        }
    }

    /**
     * Paired with decrementActive in onDismiss.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Together with onDismiss, this counts as active only while the dialog is shown.
        AdManager.incrementActive();
    }

}
