package app.privacy;

/**
 * Receives the consent result: 0 ads may load, 1 the app must close, 2 nothing to do.
 */
public interface PolicyCallback {
    void onResult(int type);
}
