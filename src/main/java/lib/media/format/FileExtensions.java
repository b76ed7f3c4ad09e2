/*
 * Any format other than 1, including unknown codes, gets "mp3"; the extension has no leading dot.
 */
package lib.media.format;

/**
 * File extensions of the encoder formats: 1 is WAV, 2 is MP3.
 */
public class FileExtensions {
    public static String getExtension(int format) {
        return format == 1 ? "wav" : "mp3";
    }
}
