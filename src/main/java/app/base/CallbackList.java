/*
 * Holds a list of items and hands each one to a callback on the main thread, posting the whole
 * call to MainHandler's handler when invoked from any other thread.
 */
package app.base;

import java.util.ArrayList;
import java.util.List;

import d.f.b.thread.AppConfig;

public class CallbackList<T> {
    public final List<T> items = new ArrayList();

    public void forEachOnMainThread(Callback<T> callback) {
        if (AppConfig.isMainThread()) {
            for (T item : items) {
                callback.accept(item);
            }
            return;
        }
        // The posted call re-checks the thread and reads items only when it runs, not when it was
        // posted.
        MainHandler.getInstance().handler.post(new Runnable() {
            public void run() {
                CallbackList.this.forEachOnMainThread(callback);
            }
        });
    }

    public interface Callback<T> {
        void accept(T t);
    }
}
