/*
 * Base for audio effects bound to a session handle. setActive or refresh queues an
 * EffectToggleTask, which asks canRun whether the effect may run and then calls the subclass's
 * startEffect or stopEffect, recording the outcome in running. Subclasses may override isNeutral
 * so that a setting with no audible change keeps the effect off.
 */
package app.audio.effect;

import com.un4seen.bass.helper.BassError;

import d.f.b.thread.AppConfig;

public abstract class BaseEffect {
    public boolean enabled;
    public boolean running;
    public int handle;

    public abstract boolean startEffect();

    public abstract void stopEffect();

    public void setActive(boolean active) {
        // Only a real change triggers a refresh; setting the current value again queues nothing.
        if (this.enabled != active) {
            this.enabled = active;
            refresh();
        }
    }

    public void refresh() {
        runAsync(new EffectToggleTask(this));
    }

    public boolean canRun() {
        return BassError.isHandleValid(handle) && enabled && !isNeutral();
    }

    public boolean isNeutral() {
        return false;
    }

    // effects are switched off the main thread
    public final void runAsync(Runnable runnable) {
        // Off the main thread, the runnable finishes before runAsync returns.
        if (AppConfig.isMainThread()) {
            AppConfig.getQuickExecutor().execute(runnable);
        } else {
            runnable.run();
        }
    }
}
