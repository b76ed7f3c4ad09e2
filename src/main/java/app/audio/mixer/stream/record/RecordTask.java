/*
 * Holds the format and progress state of a recording task and forwards each RecordCallback event
 * to an optional callback, dropping the event when none is set. It also builds unique output file
 * paths inside a record folder under the app files directory.
 */
package app.audio.mixer.stream.record;

import app.base.DateUtils;
import app.base.FileUtils;

import java.io.File;

public abstract class RecordTask<Params> extends AudioReadTask<Params> implements RecordCallback {

    /**
     * Increased by processLoop on the worker thread and reset by run before each session.
     */
    public int recordedMillis;
    public int sampleRate;
    public int channelCount;
    /**
     * 1.0 means no gain; any other value scales and clamps each sample.
     */
    public float volumeGain = 1.0f;
    public RecordCallback callback;

    public RecordTask(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public String createOutputPath(String extension) {
        String dir = FileUtils.getFilesDirPath() + "record/";
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            // A plain file that sits where the folder should be is deleted and replaced with the
            // directory.
            if (!folder.isDirectory()) {
                FileUtils.deleteRecursively(folder);
                folder.mkdirs();
            }
        }
        String name = "Record-" + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd-HH-mm-ss");
        String output = dir + name + extension;
        int count = 1;
        while (new File(output).exists()) output = dir + name + "_" + (count++) + extension;
        return output;
    }

    @Override
    public void onStart() {
        if (callback != null) callback.onStart();
    }

    @Override
    public void onProgress(int millis) {
        if (callback != null) callback.onProgress(millis);
    }

    @Override
    public void onError(Exception error) {
        if (callback != null) callback.onError(error);
    }

    @Override
    public void onFinished(String outputPath, int duration) {
        if (callback != null) callback.onFinished(outputPath, duration);
    }
}
