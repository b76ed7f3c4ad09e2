/*
 * Events a recording task reports: start, progress, finish and error.
 */
package app.audio.mixer.stream.record;

public interface RecordCallback {
    void onStart();

    void onProgress(int millis);

    void onFinished(String outputPath, int durationMillis);

    void onError(Exception error);
}
