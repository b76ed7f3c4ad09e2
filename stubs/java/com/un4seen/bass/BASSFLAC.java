/*
 * Stand-in for the BASS FLAC add-on (un4seen, com.un4seen.bass.BASSFLAC, native libbassflac).
 * Called members only. The add-on's format is not decoded here: the call answers "unsupported
 * file format" (41), so BassDecodeCore goes on to the next decoder.
 */
package com.un4seen.bass;

public class BASSFLAC {
    public static int BASS_FLAC_StreamCreateFile(String file, long offset, long length, int flags) {
        BASS.error(BASS.BASS_ERROR_FILEFORM);
        return 0;
    }
}
