/*
 * Click handler that calls goBack on the search fragment, ignoring which view was clicked.
 */
package app.audio.library;

import android.view.View;

public final class DelegateClickListener implements View.OnClickListener {
    public final SearchFragment host;

    public DelegateClickListener(SearchFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        this.host.goBack();
    }
}
