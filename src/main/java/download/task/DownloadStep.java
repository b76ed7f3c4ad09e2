/*
 * One download stage that returns an int result; ConditionalStep wraps another.
 */
package download.task;

import app.base.CancelToken;

public interface DownloadStep {
    int execute(DownloadRequest ctx, CancelToken token, ProgressListener progress);
}
