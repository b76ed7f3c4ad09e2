/*
 * Maps the 3gpp, 3gp and amr extensions to a new AmrParser for each create call.
 */
package app.audio.parser;

public class AmrParserFactory implements SoundFile.DecoderFactory {
    @Override
    public String[] getExtensions() {
        return new String[]{"3gpp", "3gp", "amr"};
    }

    @Override
    public SoundFile create() {
        return new AmrParser();
    }
}
