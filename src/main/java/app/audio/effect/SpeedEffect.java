/*
 * Maps a 0..1 slider value to playback speed, and optionally to pitch, for the MusicPlayer reached
 * through the session's AudioEngine channel. setTempo stores the value and pushes the converted
 * speed to the player, either right away or as a pending change. It also re-applies pitch when
 * pitch coupling is on, and applyEnabled switches that coupling on or off.
 */
package app.audio.effect;

import android.util.Log;

import app.base.Logger;
import app.base.ToastUtils;
import app.audio.mixer.stream.AudioEngine;
import app.audio.system.MusicPlayer;
import app.privacy.AndroidUtils;

public class SpeedEffect extends BaseEffect {
    /**
     * Slider position in 0..1; 0.5 means normal speed.
     */
    public float tempo = 0.5f;
    public boolean pitchEnabled;
    public final int sessionId;

    /**
     * Piecewise linear: 0..0.5 maps to 0.5x..1x and 0.5..1 maps to 1x..2x, so 0.25 gives 0.75 and
     * 0.75 gives 1.5. Values equal to 0.5 return exactly 1.
     */
    public static float convertTempo(float tempo) {
        if (!AndroidUtils.isFloatEqual(0.5f, tempo)) {
            if (tempo < 0.5f) {
                return ToastUtils.lerp(0.5f, 1.0f, ToastUtils.inverseLerp(0.0f, 0.5f, tempo));
            }
            return ToastUtils.lerp(1.0f, 2.0f, ToastUtils.inverseLerp(0.5f, 1.0f, tempo));
        }
        return 1.0f;
    }

    public SpeedEffect(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public boolean startEffect() {
        return true;
    }

    @Override
    public void stopEffect() {
    }

    /**
     * When coupling is turned off, pitch goes back to 1.0 even if the tempo is off center.
     */
    public void applyEnabled(boolean active) {
        pitchEnabled = active;
        ((MusicPlayer) AudioEngine.getInstance().getChannel(sessionId).playback).setPitch(pitchEnabled ? toRate(tempo) : 1.0f);
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
        MusicPlayer player = (MusicPlayer) AudioEngine.getInstance().getChannel(sessionId).playback;
        float converted = convertTempo(tempo);
        if (Logger.enabled) {
            Log.i("SystemAudioPlayer", "setTempo:" + converted);
        }
        player.speed = converted;
        // in state 3 the tempo is applied right away, otherwise it is marked as pending
        if (player.state == 3) {
            player.applySpeedPatch();
        } else {
            player.needsSpeedPatch = true;
        }
        if (pitchEnabled) {
            player.setPitch(toRate(tempo));
        }
    }

    /**
     * Converts the slider to semitones from -12 to +12 and returns 2^(semitones/12); for example,
     * 0.75 gives +6 semitones and a rate of about 1.414.
     */
    public final float toRate(float tempo) {
        return (float) Math.pow(2.0d, ToastUtils.lerp(-12.0f, 12.0f, tempo) / 12.0f);
    }
}
