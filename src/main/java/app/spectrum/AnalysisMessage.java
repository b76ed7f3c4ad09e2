/*
 * Mutable result that a task fills and posts, tied to its cancel token.
 */
package app.spectrum;

import app.base.CancelToken;

public class AnalysisMessage {
    public final CancelToken token;
    public int status;
    public float loudness;
    public float[] levels;

    public AnalysisMessage(CancelToken token) {
        this.token = token;
    }
}
