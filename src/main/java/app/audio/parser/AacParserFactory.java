/*
 * Maps the lowercase and uppercase aac extensions to a new AacParser for each create call.
 */
package app.audio.parser;

public class AacParserFactory implements SoundFile.DecoderFactory {
    @Override
    public String[] getExtensions() {
        return new String[]{"aac", "AAC"};
    }

    @Override
    public SoundFile create() {
        return new AacParser();
    }
}
