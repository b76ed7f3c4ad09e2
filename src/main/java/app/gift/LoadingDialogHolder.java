/*
 * Dialog that presents one gift, using either a poster layout or a plain layout, and rebuilds that
 * content whenever the configuration changes. A static current field tracks the shown instance.
 * onShow sets it and raises the AdManager active count; onDismiss clears it, lowers the count and
 * runs the dismiss callback. dismissCurrent lets other code close the tracked dialog from outside.
 * The callback is nulled after it runs, so it runs at most once per dialog, whichever path closes
 * it.
 */
package app.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prisario.appwall.GiftEntity;
import com.lb.library.configuration.ConfigurationFrameLayout;

import app.base.ResUtils;
import app.config.listener.ConfigurationListener;
import ads.AppLog;
import ad.request.state.AdManager;
import app.gift.display.GiftDialogBase;
import app.gift.display.GiftDialogView;
import app.gift.display.GiftImageDialogView;

import music.mixer.audio.effect.dj.mixer.R;

public class LoadingDialogHolder extends Dialog implements DialogInterface.OnDismissListener, ConfigurationListener, DialogInterface.OnShowListener {
    /**
     * Set only when no other instance is recorded, so a second dialog shown while one is current
     * is not tracked.
     */
    public static LoadingDialogHolder current;
    public Runnable dismissCallback;
    public final GiftDialogBase content;
    public final ConfigurationFrameLayout container;

    public LoadingDialogHolder(Context context, GiftEntity gift, Runnable runnable) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.dismissCallback = runnable;
        if (AppLog.debug) {
            Log.i("BaseGiftDialogHelper", "iconPath:" + gift.icon);
            Log.i("BaseGiftDialogHelper", "posterPath:" + gift.poster);
        }
        String posterPath = gift.poster;
        Bitmap bitmap;
        GiftDialogBase dialogContent;
        // the poster layout is used only when the cached poster image can be loaded
        if (posterPath != null && gift.posterCached && (bitmap = AppLog.loadCachedBitmap(posterPath)) != null) {
            dialogContent = new GiftImageDialogView(context, gift, bitmap);
        } else {
            dialogContent = new GiftDialogView(context, gift);
        }
        this.content = dialogContent;
        this.container = new ConfigurationFrameLayout(context);
        this.container.setOnConfigurationChangeListener(this);
        // Builds the content for the starting configuration before the container becomes the
        // content view.
        onConfigurationChanged(context.getResources().getConfiguration());
        setContentView(this.container);
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    public static void dismissCurrent() {
        LoadingDialogHolder dialog = current;
        if (dialog != null) {
            Runnable callback = dialog.dismissCallback;
            if (callback != null) {
                callback.run();
                // Nulled before dismiss, so onDismiss does not run the callback a second time.
                dialog.dismissCallback = null;
            }
            try {
                current.dismiss();
                current = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // app.config.listener.ConfigurationListener
    public void onConfigurationChanged(Configuration config) {
        if (getWindow() == null) {
            return;
        }
        // Old views are removed first, so each change leaves exactly one content view, built for
        // landscape or portrait.
        this.container.removeAllViews();
        this.container.addView(this.content.getView(config.orientation == Configuration.ORIENTATION_LANDSCAPE), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width comes from ResUtils with factor 0.9 for the new configuration, so a
        // configuration change also resizes the window.
        layoutParams.width = ResUtils.getWidthForConfig(getContext(), config, 0.9f);
        window.setAttributes(layoutParams);
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        // Paired with incrementActive in onShow.
        AdManager.decrementActive();
        if (current != null) {
            current = null;
        }
        if (this.dismissCallback != null) {
            this.dismissCallback.run();
            this.dismissCallback = null;
        }
    }

    @Override // android.app.Dialog
    public void show() {
        // Window attributes are adjusted after super.show(). The width is overridden with a 0.9
        // ratio, the height wraps its content, the background is dimmed by half, and the dialog
        // background drawable is applied.
        super.show();
        if (getWindow() == null) {
            return;
        }
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ResUtils.getWidthRatio(getContext(), 0.9f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.horizontalMargin = 0.0f;
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.drawable.appwall_dialog_bg);
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialogInterface) {
        AdManager.incrementActive();
        if (current == null) {
            current = this;
        }
    }
}
