/*
 * Callback that receives conversion progress for a source and is polled for cancellation.
 */
package app.audio.convert;

public interface ConvertListener<Source> {
    void onProgress(Source source, int progress);
    boolean isCancelled();
}
