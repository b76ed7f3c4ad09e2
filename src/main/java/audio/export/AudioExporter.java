/*
 * Abstract strategy that writes a source audio file out, returning success.
 */
package audio.export;

import com.prisario.mix.data.AudioItem;

import java.io.File;

public abstract class AudioExporter {
    public abstract boolean export(File sourceFile, File destFile, AudioItem audioItem);
}
