// Stand-in for the User Messaging Platform SDK (com.google.android.ump:user-messaging-platform), which cannot be had here.
// The consent information update succeeds, no consent form is required, and ads may be requested.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
