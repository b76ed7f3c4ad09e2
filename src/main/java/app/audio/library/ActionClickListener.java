/*
 * Click handler that clears the current selection on the given SelectionBar, whatever view was
 * clicked.
 */
package app.audio.library;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final SelectionBar host;

    public ActionClickListener(SelectionBar host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        host.clearSelection();
    }
}
