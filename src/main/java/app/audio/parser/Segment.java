/*
 * Frame range [startFrame, endFrame) of decoder, or of the writer when decoder is null.
 */
package app.audio.parser;

public class Segment {
  public int offset;
  public int size;
  public int startFrame;
  public int endFrame;
  public SoundFile decoder;
}
