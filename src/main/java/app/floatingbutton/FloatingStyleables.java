/*
 * Exposes the generated LibFloatingActionButton styleable array under a shorter name.
 */
package app.floatingbutton;

import music.mixer.audio.effect.dj.mixer.R;

public final class FloatingStyleables {
    public static final int[] attrs = R.styleable.LibFloatingActionButton;
}
