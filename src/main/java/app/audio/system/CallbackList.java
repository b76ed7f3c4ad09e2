/*
 * Runs one action over every stored listener, looping only when AppConfig.isMainThread() is true;
 * from any other thread it posts the same dispatch through MainHandler and checks again when that
 * runs.
 */
package app.audio.system;

import app.base.MainHandler;
import d.f.b.thread.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class CallbackList<T> {
    public final List<T> items = new ArrayList<>();

    public interface Action<T> {
        void accept(T t);
    }

    public void dispatch(final Action<T> action) {
        if (AppConfig.isMainThread()) {
            for (T item : items) {
                action.accept(item);
            }
        } else {
            // Re-dispatch on the main thread
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    // A posted action runs later, so it reads its owner's fields at that time, not
                    // at dispatch.
                    dispatch(action);
                }
            });
        }
    }
}
