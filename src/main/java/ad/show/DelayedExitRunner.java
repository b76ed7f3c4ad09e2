/*
 * Runs after an exit ad closes: dismisses the current progress dialog, then runs the owning
 * ExitAdShower's onExit step.
 */
package ad.show;

import ads.rate.ProgressDialogHolder;

public final class DelayedExitRunner implements Runnable {
    public final ExitAdListener listener;

    public DelayedExitRunner(ExitAdListener exitAdListener) {
        this.listener = exitAdListener;
    }

    @Override
    public final void run() {
        ProgressDialogHolder.dismissCurrent();
        this.listener.shower.onExit.run();
    }
}
