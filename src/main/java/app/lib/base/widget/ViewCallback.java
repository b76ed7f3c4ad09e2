/*
 * Wraps any View as an insets callback. Insets are passed on only when the wrapped view itself
 * implements the translucent ViewCallback; other views are skipped without error.
 */
package app.lib.base.widget;

import android.view.View;

import app.library.base.translucent.SystemBarInsets;

/**
 * Hands the system bar sizes a CallbackLayout reports on to one view, when that view takes them.
 */
public class ViewCallback implements app.library.base.translucent.ViewCallback {
    public final View view;

    public ViewCallback(View view) {
        this.view = view;
    }

    @Override
    public void onSystemInsetsChanged(SystemBarInsets insets) {
        if (view instanceof app.library.base.translucent.ViewCallback) {
            ((app.library.base.translucent.ViewCallback) view).onSystemInsetsChanged(insets);
        }
    }
}
