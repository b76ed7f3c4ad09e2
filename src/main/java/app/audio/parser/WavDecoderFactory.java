/*
 * Registers WavDecoder for the "wav" extension in SoundFile's factory table.
 */
package app.audio.parser;

public class WavDecoderFactory implements SoundFile.DecoderFactory {
  @Override
  public SoundFile create() {
    return new WavDecoder();
  }

  @Override
  public String[] getExtensions() {
    return new String[]{"wav"};
  }
}
