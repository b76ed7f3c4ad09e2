/*
 * Reads the last BASS error code and turns it into readable text for logging. checkNoError fetches
 * the code, writes it with its description to the Android log when logging is on, and returns the
 * code. getErrorDescription maps codes through a chain of nested switches, where each inner
 * default passes the code on to the next range. isHandleValid treats any nonzero handle as usable.
 */
package com.un4seen.bass.helper;

import android.util.Log;

import com.un4seen.bass.BASS;

import app.base.Logger;

public class BassError {
    /**
     * Zero serves as the no-error code in checkNoError and as the failed-handle value that
     * isHandleValid rejects.
     */
    public static final int INVALID_HANDLE = 0;
    public static final String TAG = "BassError";

    /**
     * Logs only when Logger.enabled is set and the code is nonzero, e.g. "play error : 5 ->
     * Invalid Handle" for tag "play". The code is returned in every case so callers can test it.
     */
    public static int checkNoError(String tag) {
        int errCode = BASS.BASS_ErrorGetCode();
        if (Logger.enabled && errCode != INVALID_HANDLE) {
            StringBuilder sb = new StringBuilder(tag);
            sb.append(" error : ");
            sb.append(errCode);
            sb.append(" -> ");
            sb.append(getErrorDescription(errCode));
            Log.e(TAG, sb.toString());
        }
        return errCode;
    }

    /**
     * Describes whatever error code BASS_ErrorGetCode reports for the most recent BASS call.
     */
    public static String getErrorDescription() {
        return getErrorDescription(BASS.BASS_ErrorGetCode());
    }

    /**
     * Returns "OK" for 0, a fixed phrase for each listed code, and "Unknown Error" for -1 and for
     * every code not listed.
     */
    public static String getErrorDescription(int status) {
        if (status == 0) {
            return "OK";
        }
        if (status == -1) {
            return "Unknown Error";
        }
        // Code 24 is handled before the switch chain, so it never travels through the nested
        // defaults.
        if (status == 24) {
            return "No Playing";
        }
        // The first level covers 1 through 10, and each default passes the code to the next range:
        // 14-23, 25, 27, 29, 31-34, 37-47, then 2000.
        switch (status) {
            case 1:
                return "Memory Error";
            case 2:
                return "Can't open the file";
            case 3:
                return "Can't find a free/vaild driver";
            case 4:
                return "Sample Buffer was lost";
            case 5:
                return "Invalid Handle";
            case 6:
                return "Unsupported Sample Format";
            case 7:
                return "Invalid Position";
            case 8:
                return "AudioLibrary Init Failure";
            case 9:
                return "AudioLibrary Start Failure";
            case 10:
                return "SSL/HTTPS support isn't available";
            // Codes 11 to 13 and 15 to 16 have no entry at any level, so they fall through to the
            // innermost default and read "Unknown Error".
            default:
                switch (status) {
                    case 14:
                        return "already initialized/paused/whatever";
                    case 17:
                        return "file does not contain audio";
                    case 18:
                        return "Sample can't get a free Channel";
                    case 19:
                        return "Illegal type was specified";
                    case 20:
                        return "Illegal parameter was specified";
                    case 21:
                        return "Unsupport 3D";
                    case 22:
                        return "Unsupport EAX";
                    case 23:
                        return "Invalid Device";
                    // Codes 26, 28, 30, 35 and 36 likewise pass through every level and end as
                    // "Unknown Error".
                    default:
                        switch (status) {
                            case 25:
                                return "Illegal Sample Rate";
                            default:
                                switch (status) {
                                    case 27:
                                        return "The Stream is Not a File Stream";
                                    default:
                                        switch (status) {
                                            case 29:
                                                return "No Hardware Voices Available";
                                            default:
                                                switch (status) {
                                                    case 31:
                                                        return "The MOD music has no sequence data";
                                                    case 32:
                                                        return "no internet connection could be opened";
                                                    case 33:
                                                        return "Couldn't create the file";
                                                    case 34:
                                                        return "Effects are not available";
                                                    default:
                                                        switch (status) {
                                                            case 37:
                                                                return "Requested data is not available";
                                                            case 38:
                                                                return "The channel is a Decoding Channel";
                                                            case 39:
                                                                return "Unsupport OpenSLES";
                                                            case 40:
                                                                return "Connection TimeOut";
                                                            case 41:
                                                                return "Unsupported File Format";
                                                            case 42:
                                                                return "Unavailable Speaker";
                                                            case 43:
                                                                return "Invalid Version";
                                                            case 44:
                                                                return "Codec is not available/supported";
                                                            case 45:
                                                                return "The channel/file has ended";
                                                            case 46:
                                                                return "Device Busy";
                                                            case 47:
                                                                return "unstreamable file";
                                                            default:
                                                                switch (status) {
                                                                    // 2000 is the only code outside the small ranges;
                                                                    // any other large value, or a negative one besides
                                                                    // -1, ends here as "Unknown Error".
                                                                    case 2000:
                                                                        return "Object Class Problem";
                                                                    default:
                                                                        return "Unknown Error";
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }
    }

    /**
     * Only 0 counts as invalid; any nonzero value, negatives included, passes.
     */
    public static boolean isHandleValid(int handle) {
        return handle != 0;
    }
}
