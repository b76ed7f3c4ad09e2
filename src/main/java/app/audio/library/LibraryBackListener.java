/*
 * Click handler that turns the queue screen's toolbar navigation click into a back press on its
 * activity.
 */
package app.audio.library;

import android.view.View;

public final class LibraryBackListener implements View.OnClickListener {
    public final QueueTouchController host;

    public LibraryBackListener(QueueTouchController host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        this.host.activity.onBackPressed();
    }
}
