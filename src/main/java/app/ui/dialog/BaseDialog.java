/*
 * Base for the app's dialogs. Each instance is registered in a static map under a key built from
 * its context and Params, so dialogs can be found, reused or dismissed per activity or all at
 * once. The constructor wraps the subclass's createContentView result in a
 * ConfigurationFrameLayout that calls back onConfigurationChanged. show then applies size,
 * gravity, dim and background from Params. dismiss removes the map entry and runs the Params
 * dismiss listener before closing.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.base.ResUtils;
import app.config.listener.ConfigurationListener;

import com.lb.library.configuration.ConfigurationFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * 对话框基类
 * <p/>
 * 方便管理对话框关联的activity
 * <p/>
 * 1. 根据activity可以清除关联的全部对话框
 */
public abstract class  BaseDialog extends Dialog implements ConfigurationListener {

    /**
     * Keyed by Params.getKey. An entry lives from construction until dismiss or one of the static
     * dismiss methods removes it.
     */
    public static final Map<String, BaseDialog> instances = new HashMap<>();
    public Params params;
    public String key;

    /***
     *创建对话框内容界面
     */
    public abstract View createContentView(Context context, Params params);

    public BaseDialog(Context context, Params params) {
        super(context, R.style.CommonDialog);
        this.params = params;
        // getKey caches its result, so the key stored here and the map key used on the next line
        // are the same string.
        key = this.params.getKey(context);
        instances.put(this.params.getKey(context), this);
        ResUtils.updateConfiguration(context.getResources().getConfiguration());
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ConfigurationFrameLayout rootView = new ConfigurationFrameLayout(context);
        rootView.setOnConfigurationChangeListener(this);
        // createContentView runs here, before any subclass constructor body, so it may rely only
        // on the context and params it is given.
        View contentView = createContentView(context, this.params);
        rootView.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                this.params.height));
        setContentView(rootView);

        // Walks from the root view up through every parent in the window and turns off
        // fitsSystemWindows, so system window insets are not added as padding around the dialog
        // content.
        View rp = rootView;
        do {
            rp.setFitsSystemWindows(false);
            ViewParent p = rp.getParent();
            rp = (p instanceof View) ? (View) p : null;
        } while (rp != null);

        setCancelable(this.params.cancelable);
        setCanceledOnTouchOutside(this.params.canceledOnTouchOutside);
    }

    public static void dismissForActivity(Activity activity, Params params) {
        String key = params.getKey(activity);
        if (!instances.isEmpty()) {
            // The dialog's own dismiss would also remove this key; removing it first means no
            // stale entry is left even if dismiss throws.
            BaseDialog baseDialog = instances.remove(key);
            if (baseDialog != null) {
                try {
                    baseDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置对话框窗口大小
     */
    @Override
    public void show() {
        // Window attributes are set after super.show(). A width of MATCH_RATIO is resolved through
        // ResUtils with ratio 0.9; any other width is used as given.
        super.show();
        if (getWindow() != null && params != null) {
            WindowManager.LayoutParams p = getWindow().getAttributes();
            if (p != null) {
                p.width = params.width == BaseDialog.Params.MATCH_RATIO ? ResUtils.getScreenWidthByRatio(getContext(), 0.9F) : params.width;
                p.height = params.height;
                p.gravity = Gravity.CENTER;
                p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                p.dimAmount = this.params.dimAmount;
                getWindow().setAttributes(p);
                if (this.params.background != null) {
                    Drawable drawable = this.params.background;
                    getWindow().setBackgroundDrawable(drawable);
                } else {
                    getWindow().setBackgroundDrawableResource(android.R.color.white);
                }
            }
        }
    }

    /**
     * 清除全部对话框
     */
    public static void dismissAll() {
        if (instances.isEmpty()) {
            return;
        }
        // Copy and clear before dismissing, because each dismiss removes its own key from
        // instances and would otherwise change the map while it is being iterated.
        Map<String, BaseDialog> copy = new HashMap<>(instances);
        instances.clear();

        for (BaseDialog dialog : copy.values()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void dismissAllInActivity(Activity activity) {
        if (instances.isEmpty()) {
            return;
        }
        // Keys start with context.toString(), so a prefix match finds the dialogs that were
        // created with this activity as their context.
        String activityRemark = activity.toString();
        Iterator<String> itr = instances.keySet().iterator();
        ArrayList<BaseDialog> list = new ArrayList<>();
        while (itr.hasNext()) {
            String key = itr.next();
            if (key.startsWith(activityRemark)) {
                BaseDialog baseDialog = instances.get(key);
                list.add(baseDialog);
                itr.remove();
            }
        }

        // Dismissed only after the loop, because dismiss removes entries from instances, which the
        // iterator is still walking.
        for (BaseDialog dialog : list) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        list.clear();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Window window = getWindow();
        if (window != null) {
            // Only ratio widths depend on the screen, so a fixed width keeps the value set by
            // show.
            if (params != null && params.width == Params.MATCH_RATIO) {
                WindowManager.LayoutParams p = window.getAttributes();
                if (p == null) {
                    return;
                }
                p.width = ResUtils.getScreenWidthByRatio(getContext(), newConfig, 0.9F);
                window.setAttributes(p);
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            // The dismiss listener is called before the window closes. Any exception from the
            // listener or from super.dismiss is printed and not rethrown.
            if (instances.containsKey(key)) {
                instances.remove(key);
            }
            if (params != null) {
                if (params.onDismissListener != null) {
                    params.onDismissListener.onDismiss(this);
                }
            }
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Params {
        /**
         * Sentinel width meaning a ratio of the screen width; its value is distinct from
         * MATCH_PARENT (-1) and WRAP_CONTENT (-2).
         */
        static final int MATCH_RATIO = -10;
        public String tag;
        public DialogInterface.OnDismissListener onDismissListener;

        public String key;

        public int paddingLeft;
        public int paddingRight;
        public int paddingTop;
        public int paddingBottom;

        public int width;
        public int height;
        public Drawable background;

        public float dimAmount;
        public boolean cancelable;
        public boolean canceledOnTouchOutside;

        public boolean allCaps;

        /**
         * 以 context 加 tag（无 tag 时用自身哈希）生成对话框标识
         */
        public String getKey(Context context) {
            // The first call fixes the key, and later changes to tag or context do not alter it.
            // Example: context text A@1f with tag "rate" gives A@1frate. With no tag,
            // Object.toString supplies the class name and hash code, so a hashCode override such
            // as AdConfigBuilder's changes the key.
            if (key == null) {
                if (tag == null) {
                    key = context.toString() + this.toString().hashCode();
                } else {
                    key = context.toString() + tag;
                }
            }
            return key;
        }
    }
}
