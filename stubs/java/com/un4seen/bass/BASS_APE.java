/*
 * Stand-in for the BASS APE add-on (un4seen, com.un4seen.bass.BASS_APE, native libbassape).
 * Called members only. The add-on's format is not decoded here: the call answers "unsupported
 * file format" (41), so BassDecodeCore goes on to the next decoder.
 */
package com.un4seen.bass;

public class BASS_APE {
    public static int BASS_APE_StreamCreateFile(String file, long offset, long length, int flags) {
        BASS.error(BASS.BASS_ERROR_FILEFORM);
        return 0;
    }
}
