/*
 * Acts as the base for exit-dialog content views: getView builds the content lazily through the
 * subclass's createView and caches it in view for later calls.
 */
package ad.exit.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ExitDialogView {

	public View view;
	public Context context;

	public ExitDialogView(Context context) {
		this.context = context;
	}

	// The content view is created once and reused afterwards
	public View getView(boolean purchased) {
		if (view == null)
			view = createView(LayoutInflater.from(context), purchased);
		return view;
	}

	public abstract View createView(LayoutInflater inflater, boolean purchased);

}
