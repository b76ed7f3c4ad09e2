/*
 * Callback that reports a view together with a height and an offset.
 */
package app.config.listener;

import android.view.View;

public interface ViewLayoutListener {

    void onViewLayout(View view,int height, int offset);
}
