/*
 * Runnable whose run shows the Toast passed to its constructor.
 */
package app.base;

import android.widget.Toast;

public class ToastShower implements Runnable {
    public final Toast toast;

    public ToastShower(final Toast inst) {
        toast = inst;
    }

    public void run() {
        toast.show();
    }
}
