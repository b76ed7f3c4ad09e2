/*
 * Handles a failed consent-info update by logging the error when logging is enabled and reporting
 * result 2 to the shared state's callback.
 */
package app.privacy;

import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import app.base.Logger;

public class ConsentFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {

	public final ConsentState state;

	public ConsentFailureListener(ConsentState state) {
		this.state = state;
	}

	@Override
	public void onConsentInfoUpdateFailure(FormError formError) {
		if (Logger.enabled) {
			Log.e("UMPHelper", "onConsentInfoUpdateFailure errorCode:" + formError.getErrorCode() + " errorMessage:" + formError.getMessage());
		}
		// The callback must be set on the state before the update fails.
		state.callback.onResult(2);
	}
}
