/*
 * Opens a file as a BASS stream by trying several BASS add-on decoders in turn, with the one
 * matching the file extension placed first. Each IBassDecoder wraps one library's create-file call
 * and returns a stream handle or 0. createStreamFile walks them until one succeeds or a failure
 * code ends the search. WMA files are first checked against the platform MediaCodec, and the
 * answer is cached in a static field.
 */
package com.un4seen.bass.helper;

import android.media.MediaCodec;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSFLAC;
import com.un4seen.bass.BASSOPUS;
import com.un4seen.bass.BASS_APE;

import app.base.Logger;

public class BassDecodeCore {
    /**
     * Index order matters: decoderType values 1, 2 and 3 in createStreamFile pick APE, FLAC and
     * OPUS from this array, and index 0 is the plain BASS decoder.
     */
    private static final IBassDecoder[] DECODER_LIST = {new DefaultDecoder(), new APEDecoder(), new FLACDecoder(), new OPUSDecoder()};
    /**
     * Tri-state cache: 0 means not yet probed, 1 means supported and -1 means unsupported.
     */
    private static int sSupportWma;

    public interface IBassDecoder {
        int createStreamFile(String path, long offset, long length, int flags);
    }

    public static final class APEDecoder implements IBassDecoder {
        private APEDecoder() {
        }

        @Override
        public int createStreamFile(String path, long offset, long length, int flags) {
            return BASS_APE.BASS_APE_StreamCreateFile(path, offset, length, flags);
        }
    }

    public static final class DefaultDecoder implements IBassDecoder {
        private DefaultDecoder() {
        }

        @Override
        public int createStreamFile(String path, long offset, long length, int flags) {
            return BASS.BASS_StreamCreateFile(path, offset, length, flags);
        }
    }

    public static final class FLACDecoder implements IBassDecoder {
        private FLACDecoder() {
        }

        @Override
        public int createStreamFile(String path, long offset, long length, int flags) {
            return BASSFLAC.BASS_FLAC_StreamCreateFile(path, offset, length, flags);
        }
    }

    public static final class OPUSDecoder implements IBassDecoder {
        private OPUSDecoder() {
        }

        @Override
        public int createStreamFile(String path, long offset, long length, int flags) {
            return BASSOPUS.BASS_OPUS_StreamCreateFile(path, offset, length, flags);
        }
    }

    /**
     * Returns a nonzero stream handle, or 0 when WMA is unsupported or when every decoder tried
     * has failed.
     */
    public static int createStreamFile(String path, long offset, long length, int flags) {
        int decoderType = 0;
        String lowerPath = path.toLowerCase();
        // WMA keeps decoderType 0, so on a device with a WMA decoder the default list order is
        // used.
        if (lowerPath.endsWith(".wma")) {
            if (!isSupportWma()) {
                return 0;
            }
        } else if (lowerPath.endsWith(".ape")) {
            decoderType = 1;
        } else if (lowerPath.endsWith(".flac")) {
            decoderType = 2;
        } else if (lowerPath.endsWith(".opus")) {
            decoderType = 3;
        }
        int i;
        IBassDecoder[] decoders;
        int channel;
        int errCode;
        if (decoderType != 0) {
            // Try the decoder matching the file extension first, then the rest in order
            decoders = new IBassDecoder[DECODER_LIST.length];
            decoders[0] = DECODER_LIST[decoderType];
            i = 0;
            for (int i2 = 0; i2 < DECODER_LIST.length; i2++) {
                if (i2 != decoderType) {
                    decoders[i + 1] = DECODER_LIST[i2];
                    i++;
                }
            }
        } else {
            decoders = DECODER_LIST;
        }
        for (IBassDecoder decoder : decoders) {
            channel = decoder.createStreamFile(path, offset, length, flags);
            if (channel != 0) {
                return channel;
            }
            // BassError maps codes 41, 44, 25, 6, -1 and 5 to unsupported file format, codec
            // unavailable, illegal sample rate, unsupported sample format, unknown error and
            // invalid handle. These codes mean this decoder could not take the file, so the next
            // one is tried. Any other code stops the loop, and 0 is returned.
            errCode = BASS.BASS_ErrorGetCode();
            if (errCode != 41 && errCode != 44 && errCode != 25 && errCode != 6 && errCode != -1) {
                if (errCode != 5) {
                    break;
                }
            }
        }
        return 0;
    }

    /**
     * Probes once by creating a WMA decoder and releasing it straight away. An Exception caches
     * -1, but any other Throwable is rethrown without setting the cache, so a later call probes
     * again.
     */
    private static boolean isSupportWma() {
        if (sSupportWma == 0) {
            MediaCodec codec = null;
            try {
                codec = MediaCodec.createDecoderByType("audio/x-ms-wma");
                sSupportWma = 1;
                if (codec != null) {
                    codec.release();
                }
            } catch (Exception e) {
                Logger.logException("BassDecodeCore", e);
                sSupportWma = -1;
                if (codec != null) {
                    codec.release();
                }
            } catch (Throwable th) {
                if (codec != null) {
                    codec.release();
                }
                throw th;
            }
        }
        return sSupportWma == 1;
    }
}
