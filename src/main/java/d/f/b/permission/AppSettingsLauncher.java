/*
 * Starts AppSettingsDialogHolderActivity for a result from the host the launcher was built with,
 * which may be an Activity, an androidx Fragment or a platform Fragment. The constructor resolves
 * a Context from the host up front and throws for any other type. launchSettings stores this
 * launcher in the shared PendingFlags cache under a fixed key before it starts the activity.
 */
package d.f.b.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lb.library.permission.AppSettingsDialogHolderActivity;

import app.base.PendingFlags;
import app.ui.dialog.DialogManager;

/**
 * Starts {@link AppSettingsDialogHolderActivity} for a result from an Activity or Fragment host.
 */
public class AppSettingsLauncher {
	public Context context;
	public final DialogManager.AdConfigBuilder helper;
	public Object host;
	public final int requestCode, style;
	public AppSettingsLauncher(Object host, DialogManager.AdConfigBuilder helper, int requestCode, int style) {
		this.host = host;
		if (host instanceof Activity) {
			context = (Activity) host;
		} else if (host instanceof Fragment) {
			// A Fragment that is not yet attached returns a null context here, and that null is
			// stored as is.
			context = ((Fragment) host).getContext();
		} else if (host instanceof android.app.Fragment) {
			context = ((android.app.Fragment) host).getActivity();
		} else
			throw new IllegalStateException("Unknown object: " + host);
		this.helper = helper;
		this.requestCode = requestCode;
		this.style = style;
	}

	/**
	 * Start the holder activity for a result
	 */
	public void launchSettings() {
		Intent intent = new Intent(context, AppSettingsDialogHolderActivity.class);
		PendingFlags.cache.put("AppSettingsDialogHolderActivity", this);
		Object host = this.host;
		// There is no fallback branch here, because the constructor has already rejected every
		// other host type.
		if (host instanceof Activity)
			((Activity) host).startActivityForResult(intent, requestCode);
		else if (host instanceof Fragment)
			((Fragment) host).startActivityForResult(intent, requestCode);
		else if (host instanceof android.app.Fragment)
			((android.app.Fragment) host).startActivityForResult(intent, requestCode);
	}
}
