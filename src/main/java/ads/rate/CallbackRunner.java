/*
 * Runnable that runs the ExitDialog's callback, reading the field at run time rather than at
 * construction, and does nothing when it is null.
 */
package ads.rate;

public final class CallbackRunner implements Runnable {
    public final ExitDialog dialog;

    public CallbackRunner(ExitDialog host) {
        this.dialog = host;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Runnable runnable = this.dialog.callback;
        if (runnable != null) {
            runnable.run();
        }
    }
}
