package app.privacy;

/**
 * Declares no methods.
 */
public interface PolicyCallback {
}
