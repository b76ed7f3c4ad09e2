/*
 * Runnable that opens the auto-mixer activity from the settings dialog's activity when run.
 */
package app.mix.dialog;

import com.prisario.mix.activity.ActivityAutoMixer;

public final class AutoMixStartTask implements Runnable {
    public final DialogMainSettings owner;

    public AutoMixStartTask(DialogMainSettings dialog) {
        owner = dialog;
    }

    @Override
    public final void run() {
        ActivityAutoMixer.start(owner.activity);
    }
}
