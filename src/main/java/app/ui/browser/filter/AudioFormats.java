/*
 * Lists the audio file extensions, lowercase and without dots, as one shared array.
 */
package app.ui.browser.filter;

public class AudioFormats {
    public static final String[] EXTENSIONS = new String[]{"mp3", "aac", "amr", "wav", "ape", "flac", "wma", "opus", "ogg", "m4a"};

}
