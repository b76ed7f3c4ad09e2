package app.audio.parser;

/**
 * Only the lowercase extension is listed.
 */
public class Mp3ParserFactory implements SoundFile.ParserFactory {
    @Override
    public String[] getExtensions() {
        return new String[]{"mp3"};
    }

    @Override
    public SoundFile createParser() {
        return new Mp3Parser();
    }
}
