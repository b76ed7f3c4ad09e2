/*
 * Tracks whether a phone call is active and turns each change into a pseudo focus event on the
 * given listener: -100 when a call starts and -101 when it ends. Two sources feed it, a
 * PhoneStateListener and a PHONE_STATE broadcast receiver, and ConnectionChecker registers both.
 * Each source ignores its event data, re-reads the state through isInCall and acts only when the
 * result differs from callActive. A change seen by both sources is therefore forwarded once.
 * Forwarding happens only while listening is true.
 */
package d.e.j.k.audiofocus;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.base.Logger;

public class TelephonyStateHelper {
    /**
     * Seeded from the live state in the constructor, so a call already running when the helper is
     * created raises no event.
     */
    public boolean callActive;
    public boolean listening;
    public final Context context;
    public final TelephonyManager telephonyManager;
    public final AudioManager.OnAudioFocusChangeListener focusListener;
    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            boolean newState = TelephonyStateHelper.this.isInCall();
            if (Logger.enabled) {
                Log.e("TelephoneStateHelper", "onCallStateChanged callStateOn:" + newState);
            }
            if (TelephonyStateHelper.this.callActive != newState) {
                TelephonyStateHelper.this.callActive = newState;
                if (TelephonyStateHelper.this.listening) {
                    // When listening is false, callActive still updates, so registering later does
                    // not replay an old change.
                    TelephonyStateHelper.this.focusListener.onAudioFocusChange(newState ? -100 : -101);
                }
            }
        }
    };
    /**
     * Repeats the listener's logic, so whichever source reports first flips callActive and the
     * other then sees no difference.
     */
    public final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean newState = TelephonyStateHelper.this.isInCall();
            if (Logger.enabled) {
                Log.e("TelephoneStateHelper", "onReceive callStateOn:" + newState);
            }
            if (TelephonyStateHelper.this.callActive != newState) {
                TelephonyStateHelper.this.callActive = newState;
                if (TelephonyStateHelper.this.listening) {
                    TelephonyStateHelper.this.focusListener.onAudioFocusChange(newState ? -100 : -101);
                }
            }
        }
    };

    public TelephonyStateHelper(Context context, AudioManager.OnAudioFocusChangeListener focusListener) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.focusListener = focusListener;
        this.callActive = this.isInCall();
    }

    @SuppressLint(value = {"MissingPermission"})
    public final boolean isInCall() {
        // On S and above the per-subscription state is read and any exception is logged and
        // treated as no call; below S getCallState is read without a guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                // Any non-idle state, ringing or off-hook, counts as being in a call.
                return this.telephonyManager.getCallStateForSubscription() != TelephonyManager.CALL_STATE_IDLE;
            } catch (Exception exception) {
                Logger.logException(TelephonyStateHelper.class.getSimpleName(), exception);
                return false;
            }
        }
        return this.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }
}
