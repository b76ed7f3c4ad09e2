/*
 * Uses reflection to install a QueuedWorkClearingCallback as the Handler.Callback of the Handler
 * held in ActivityThread's mH field, wrapping whatever callback was there before. If any
 * reflective step fails, the hook is left uninstalled, and exceptions are logged rather than
 * thrown. The static installed flag is set only on success. A failed attempt is therefore retried
 * on the next installHook call, while after a successful one, later calls do nothing.
 */
package app.prefs.hook;

import android.os.Handler;
import android.util.Log;

import app.base.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HandlerHookInstaller {
    /**
     * Holds the outcome of the most recent attempt, which is made only while this is false.
     */
    public static boolean installed;

    // Wraps the callback of ActivityThread.mH with a QueuedWorkClearingCallback
    public static void installHook() {
        if (!installed) {
            boolean hookSucess = true;
            try {
                Class activityThreadClass = Class.forName("android.app.ActivityThread");
                Method currentActivityThread;
                try {
                    currentActivityThread = activityThreadClass.getMethod("currentActivityThread", new Class[0]);
                    currentActivityThread.setAccessible(true);
                } catch (Exception e) {
                    Logger.logException("ReflectHelper", e);
                    currentActivityThread = null;
                }
                if (currentActivityThread == null) {
                    hookSucess = false;
                } else {
                    currentActivityThread.setAccessible(true);
                    // currentActivityThread is static, so the receiver passed to invoke is ignored
                    // and the current ActivityThread instance is returned.
                    Object activityThread = currentActivityThread.invoke(activityThreadClass);
                    if (activityThread == null) {
                        hookSucess = false;
                    } else {
                        Object mhValue;
                        try {
                            // mH is a private field, which is why getDeclaredField is paired with
                            // setAccessible.
                            Field mhField = activityThread.getClass().getDeclaredField("mH");
                            mhField.setAccessible(true);
                            mhValue = mhField.get(activityThread);
                        } catch (Exception e) {
                            Logger.logException("ReflectHelper", e);
                            mhValue = null;
                        }
                        Handler mh = (Handler) mhValue;
                        if (mh == null) {
                            hookSucess = false;
                        } else {
                            Class handlerClass = Class.forName("android.os.Handler");
                            Field mCallbackField = null;
                            try {
                                // mCallback is declared on Handler itself, so it is looked up on
                                // the Handler class rather than on mH's runtime subclass.
                                Field declaredField = handlerClass.getDeclaredField("mCallback");
                                declaredField.setAccessible(true);
                                mCallbackField = declaredField;
                            } catch (Exception e) {
                                Logger.logException("ReflectHelper", e);
                            }

                            if (mCallbackField == null) {
                                hookSucess = false;
                            } else {
                                mCallbackField.setAccessible(true);
                                // The previous callback may be null; the wrapper checks for that
                                // before delegating to it.
                                Handler.Callback realCall = (Handler.Callback) mCallbackField.get(mh);
                                QueuedWorkClearingCallback mHookCallback = new QueuedWorkClearingCallback(realCall);
                                // After this assignment, Handler.dispatchMessage hands every
                                // message sent to mH to the wrapper first.
                                mCallbackField.set(mh, mHookCallback);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                hookSucess = false;
                Logger.logException("SharedPreferencesHook", e);
            }
            // This is logged at error level only when Logger.enabled is set, and it reports both
            // failure and success.
            if (Logger.enabled) {
                Log.e("SharedPreferencesHook", "hookSuccess:" + hookSucess);
            }
            installed = hookSucess;
        }
    }
}
