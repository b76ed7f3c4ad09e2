/*
 * Per-deck effect bank: effects stored under ids 0 to 6, plus float and boolean settings saved
 * under keys that include the deck's id. Setters apply a value to the effect first, then may save
 * it and tell listeners the resulting flag bits, either at once or after a 150 ms delay keyed by
 * the deck. Deck.loadItem copies the saved values into the effects once.
 */
package app.audio.mixer.stream;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.SparseArray;

import app.audio.effect.BaseEffect;
import app.audio.effect.BassBoostEffect;
import app.audio.effect.BassBoostStrengthTask;
import app.audio.effect.DynamicsEqualizerEffect;
import app.audio.effect.EqualizerEffect;
import app.audio.effect.LoudnessEffect;
import app.audio.effect.ReverbEffect;
import app.audio.effect.SpeedEffect;
import app.audio.effect.VirtualizerEffect;
import app.audio.effect.VirtualizerStrengthTask;
import app.audio.effect.VisualizerEffect;
import app.audio.system.CallbackList;
import app.privacy.AndroidUtils;
import app.base.ToastUtils;
import d.f.b.thread.MainThreadHandler;
import app.support.text.util.MathUtil;

public class PitchControl {
    public interface EffectListener {
        void onFloatChanged(PitchControl effectBank, float value);
        void onIntChanged(PitchControl effectBank, int index);
    }

    public boolean initialized;
    /**
     * Given the deck's channelId; it scopes every preference key and the delayed-notification key.
     */
    public final int sessionId;
    public final EffectPreferences prefs;
    public final CallbackList<EffectListener> listeners;
    public final SparseArray<BaseEffect> effectsById;

    public PitchControl(int sessionId) {
        this.sessionId = sessionId;
        this.prefs = new EffectPreferences();
        this.listeners = new CallbackList<>();
        this.effectsById = new SparseArray<>();
        // On API 29+ slot 0 holds a DynamicsEqualizerEffect instead of the plain equalizer.
        this.effectsById.put(0, Build.VERSION.SDK_INT >= 29 ? new DynamicsEqualizerEffect() : new EqualizerEffect());
        this.effectsById.put(1, new BassBoostEffect());
        this.effectsById.put(2, new VirtualizerEffect());
        this.effectsById.put(3, new ReverbEffect());
        this.effectsById.put(4, new LoudnessEffect());
        this.effectsById.put(5, new SpeedEffect(sessionId));
        this.effectsById.put(6, new VisualizerEffect(sessionId));
    }

    public final float getFloatPref(String key, float defaultValue) {
        String prefKey = MathUtil.joinBuilder(key, "_").append(this.sessionId).toString();
        SharedPreferences preferences = this.prefs.resolvePreferences();
        // If no preferences resolve, reads return the default and putFloatPref skips the write.
        return preferences != null ? preferences.getFloat(prefKey, defaultValue) : defaultValue;
    }

    public final void putFloatPref(String key, float value) {
        String prefKey = MathUtil.joinBuilder(key, "_").append(this.sessionId).toString();
        SharedPreferences preferences = this.prefs.resolvePreferences();
        if (preferences != null) {
            preferences.edit().putFloat(prefKey, value).apply();
        }
    }

    public final boolean getEffectEnabled(int effectId, boolean defValue) {
        // The key holds both the deck id and the effect id, so the same effect on deck 0 and deck
        // 1 is switched separately.
        return this.prefs.getBoolean(MathUtil.startBuilder("effect_enable_").append(this.sessionId).append("_").append(effectId).toString(), defValue);
    }

    public final void setEffectEnabled(int effectId, boolean enabled) {
        this.prefs.putBoolean2(MathUtil.startBuilder("effect_enable_").append(this.sessionId).append("_").append(effectId).toString(), enabled);
    }

    public final void notifyEffectChanged(boolean delayed) {
        EffectChangeRunnable runnable = new EffectChangeRunnable(this);
        if (delayed) {
            // The runnable is posted under a key built from the deck id, to run 150 ms later.
            MainThreadHandler.postTask(MathUtil.startBuilder("notifyEffectChanged_").append(this.sessionId).toString(), runnable, 150L);
        } else {
            // drop a pending delayed notification and notify right away
            String key = MathUtil.startBuilder("notifyEffectChanged_").append(this.sessionId).toString();
            MainThreadHandler.KeyRegistry ids = MainThreadHandler.registry;
            int id = ids.idFor(key);
            ids.removeById(id);
            MainThreadHandler.INSTANCE.removeMessages(id);
            runnable.run();
        }
    }

    // Bit 1: equalizer, bit 2: bass boost, bit 4: virtualizer.
    public int getEffectFlags() {
        // Example: bass boost 0.3, virtualizer 0 and no band giving a nonzero value yields 2; one
        // nonzero band makes it 3.
        boolean bassBoostOff = AndroidUtils.isFloatEqual(getBassBoost(), 0.0f);
        int flags = !bassBoostOff ? 2 : 0;
        if (!AndroidUtils.isFloatEqual(getVirtualizer(), 0.0f)) {
            flags |= 4;
        }
        for (int i = 0; i < 5; i++) {
            // Any band whose fractionToValue result over -15..15 is not 0 sets bit 1; later bands
            // only set it again.
            if (ToastUtils.fractionToValue(-15, 15, getEqualizerBand(i)) != 0) {
                flags |= 1;
            }
        }
        return flags;
    }

    public boolean isEnabled() {
        // Id 7 has no effect in effectsById; it is only a stored switch, true when unset.
        return getEffectEnabled(7, true);
    }

    public float getEqualizerBand(int band) {
        return getFloatPref("equalizer_" + band, 0.5f);
    }

    public float getTempo() {
        return getFloatPref("tempo", 0.5f);
    }

    public float getVirtualizer() {
        return getFloatPref("virtualizer", 0.0f);
    }

    public float getBassBoost() {
        return getFloatPref("bass_boost", 0.0f);
    }

    public void setTempo(float value) {
        ((SpeedEffect) getEffect(5)).setTempo(value);
        putFloatPref("tempo", value);
        // Unlike the bass boost and virtualizer setters, tempo is always saved, and listeners get
        // the value itself rather than the flag bits.
        this.listeners.dispatch(new EffectFloatNotifier(this, value));
    }

    public void setBassBoost(float strength, boolean savePref) {
        BassBoostEffect bassBoost = (BassBoostEffect) getEffect(1);
        bassBoost.strength = strength;
        bassBoost.refresh();
        bassBoost.runAsync(new BassBoostStrengthTask(bassBoost));
        // With savePref false the effect changes, but the stored value and the listeners keep the
        // old state until a call with true.
        if (savePref) {
            putFloatPref("bass_boost", strength);
            notifyEffectChanged(true);
        }
    }

    public void setVirtualizer(float strength, boolean savePref) {
        VirtualizerEffect virtualizer = (VirtualizerEffect) getEffect(2);
        virtualizer.strength = strength;
        virtualizer.refresh();
        virtualizer.runAsync(new VirtualizerStrengthTask(virtualizer));
        if (savePref) {
            putFloatPref("virtualizer", strength);
            notifyEffectChanged(true);
        }
    }

    public void resetEffects() {
        // Each of these two calls schedules a delayed notification; the immediate call at the end
        // removes the pending message under the deck's key and reports the final flags once.
        setBassBoost(0.0f, true);
        setVirtualizer(0.0f, true);
        EqualizerEffect equalizer = (EqualizerEffect) getEffect(0);
        for (int i = 0; i < 5; i++) {
            // Each band is set to 0.5, the value getEqualizerBand returns when nothing is stored.
            equalizer.setBandGain(i, 0.5f);
            putFloatPref("equalizer_" + i, 0.5f);
        }
        notifyEffectChanged(false);
    }

    public <T> T getEffect(int paramInt) {
        // A missing id throws IllegalArgumentException; the cast is unchecked, so a wrong expected
        // type fails with ClassCastException where the caller uses the result.
        BaseEffect baseEffect = this.effectsById.get(paramInt);
        if (baseEffect == null)
            throw new IllegalArgumentException(MathUtil.concat("Can't find the bass effect : ", paramInt)); 
        return (T)baseEffect;
    }
}
