/*
 * After consent info updates, reports to the shared state's callback. It sends 2 at once when ads
 * can already be requested or the activity is finishing or destroyed. Otherwise it asks for the
 * consent form to be shown if required and reports only after the form is dismissed. The callback
 * must be set on the state before the update finishes.
 */
package app.privacy;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.base.Logger;

public class ConsentSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {

	public final ConsentInformation consentInfo;
	public final ConsentState state;
	public final Activity activity;

	public ConsentSuccessListener(ConsentInformation consentInfo, ConsentState state, Activity activity) {
		this.consentInfo = consentInfo;
		this.state = state;
		this.activity = activity;
	}

	@Override
	public void onConsentInfoUpdateSuccess() {
		if (Logger.enabled) {
			Log.e("UMPHelper", "onConsentInfoUpdateSuccess");
		}
		if (consentInfo.canRequestAds()) {
			// When ads are already allowed this reports 2, not 0; only the form path can yield 0.
			state.callback.onResult(2);
		} else {
			// the consent form can only be shown while the activity is alive
			if (activity.isFinishing() || activity.isDestroyed()) {
				state.callback.onResult(2);
				return;
			}
			UserMessagingPlatform.loadAndShowConsentFormIfRequired(
					activity,
					new ConsentForm.OnConsentFormDismissedListener() {
						@Override
						public void onConsentFormDismissed(FormError formError) {
							if (formError != null) {
								if (Logger.enabled) {
									Log.e("UMPHelper", "onConsentFormDismissed errorCode:"
											+ formError.getErrorCode() + " errorMessage:" + formError.getMessage());
								}

							} else {
								if (Logger.enabled) {
									Log.e("UMPHelper", "onConsentFormDismissed");
								}
							}
							int result;
							// Checked after dismissal whether or not formError is set, so a
							// dismissal with an error still reports 0 if ads became allowed.
							if (consentInfo.canRequestAds()) {
								result = 0;
							} else {
								result = 2;
							}
							state.callback.onResult(result);
						}
					});
		}
	}
}
