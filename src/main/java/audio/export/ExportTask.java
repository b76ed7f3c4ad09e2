/*
 * Exports one finished recording and reports the outcome through a callback posted to
 * MainHandler's handler. A recording that is long enough is wrapped in a new AudioItem and passed
 * to the exporter. The source file is deleted after a successful export or when the recording is
 * too short, and kept when the export fails. The callback receives the exported item, or null for
 * a short or failed recording.
 */
package audio.export;

import com.prisario.mix.data.AudioItem;

import app.base.Filter;
import app.base.FileUtils;
import app.base.MainHandler;

import java.io.File;

public class ExportTask implements Runnable {
    public final String sourcePath;
    public final String destDir;
    public final AudioExporter exporter;
    public final int duration;
    public final Filter callback;

    public ExportTask(AudioExporter exporter, String sourcePath, int duration, String destDir, Filter callback) {
        this.exporter = exporter;
        this.sourcePath = sourcePath;
        this.duration = duration;
        this.destDir = destDir;
        this.callback = callback;
    }

    @Override
    public void run() {
        AudioItem audioItem = null;
        File source = new File(sourcePath);
        // Recordings shorter than one second are discarded
        if (duration >= 1000) {
            File destFile = new File(destDir, source.getName());
            audioItem = new AudioItem();
            audioItem.folder = destFile.getParent();
            audioItem.title = FileUtils.getFileNameWithoutExtension(source.getAbsolutePath());
            audioItem.length = duration;
            audioItem.album = "Unknown";
            audioItem.artist = "Unknown";
            audioItem.path = destFile.getAbsolutePath();
            audioItem.dateModified = System.currentTimeMillis();
            if (exporter.export(source, destFile, audioItem)) {
                source.delete();
            } else {
                audioItem = null;
            }
        } else {
            source.delete();
        }
        // A copy is taken because the lambda may capture only an effectively final variable.
        AudioItem finalAudioItem = audioItem;
        MainHandler.getInstance().handler.post(() -> callback.accept(finalAudioItem));
    }
}
