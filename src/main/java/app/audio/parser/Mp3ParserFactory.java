/*
 * Maps the lowercase mp3 extension to a new Mp3Decoder for each create call.
 */
package app.audio.parser;

public class Mp3ParserFactory implements SoundFile.DecoderFactory {
    @Override
    public String[] getExtensions() {
        return new String[]{"mp3"};
    }

    @Override
    public SoundFile create() {
        return new Mp3Decoder();
    }
}
