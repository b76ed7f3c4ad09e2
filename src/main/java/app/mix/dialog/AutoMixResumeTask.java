/*
 * Runnable that opens the auto-mixer activity from the new settings dialog's activity when run.
 */
package app.mix.dialog;

import com.prisario.mix.activity.ActivityAutoMixer;

public final class AutoMixResumeTask implements Runnable {
    public final DialogMainSettingsNew owner;

    public AutoMixResumeTask(DialogMainSettingsNew dialog) {
        owner = dialog;
    }

    @Override
    public final void run() {
        ActivityAutoMixer.start(owner.activity);
    }
}
