/*
 * Handler that forwards messages to a delegate Handler and silently drops any Exception thrown
 * while a message or its callback runs.
 */
package app.base;

import android.os.Handler;
import android.os.Message;

public class SafeHandler extends Handler {
    public Handler delegate;

    public SafeHandler(Handler impl) {
        delegate = impl;
    }

    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception ex) {
        }
    }

    public void handleMessage(Message msg) {
        delegate.handleMessage(msg);
    }
}
