/*
 * Stand-in for BASSEncrypt (com.un4seen.bass.BASSEncrypt), a native wrapper shipped with the app
 * around BASS's file streams for its bundled sounds. Called members only: it opens a playable
 * stream of the BASS stand-in (flags 4 = BASS_SAMPLE_LOOP for the looping scratch sound).
 */
package com.un4seen.bass;

public class BASSEncrypt {
    public static int BASS_StreamCreateFile(String file, int flags) {
        return BASS.BASS_StreamCreateFile(file, 0, 0, flags);
    }
}
