/*
 * Detects the soft keyboard by comparing the root view's full height with the visible window frame
 * on every global layout pass. Registered listeners hear only about changes between hidden and
 * shown. The constructor registers itself with the view's tree observer; callers add listeners
 * straight to the public list.
 */
package util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import app.privacy.AndroidUtils;
import app.base.Logger;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Filled directly by callers; null entries are skipped when notifying.
     */
    public final List<KeyboardListener> listeners = new LinkedList<>();
    public final View rootView;

    /**
     * Starts false and changes only when the height difference crosses the threshold, so each
     * state change is reported once.
     */
    public boolean keyboardShown;

    /**
     * 键盘监听接口
     */
    public interface KeyboardListener {
        void onKeyboardShow(int height);

        void onKeyboardHide();
    }

    /**
     * @param view 根view
     */
    public KeyboardVisibilityListener(View view) {
        rootView = view;
        keyboardShown = false;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        // For example, a 2000 px root with a visible frame of top 0 and bottom 1200 gives a
        // difference of 800 px.
        int heightDifference = screenHeight - (r.bottom - r.top);

        // The threshold is 100 dp converted to pixels, so small insets such as a status bar stay
        // below it.
        int makeHeight = AndroidUtils.dpToPx(rootView.getContext(), 100.0f);
        if (Logger.enabled) {
            Logger.logVerbose("dev", "可能为键盘的高度：" + heightDifference + ", makeHeight : " + makeHeight);
        }
        // A difference exactly equal to the threshold matches neither branch, so the current state
        // is kept.
        if (!keyboardShown && heightDifference > makeHeight) {
            /** 显示键盘时*/
            keyboardShown = true;
            for (KeyboardListener listener : listeners) {
                if (listener != null) {
                    listener.onKeyboardShow(heightDifference);
                }
            }
        } else if (keyboardShown && heightDifference < makeHeight) {
            /** 隐藏键盘时*/
            keyboardShown = false;
            for (KeyboardListener listener : listeners) {
                if (listener != null) {
                    listener.onKeyboardHide();
                }
            }
        }
    }
}
