package app.privacy;

/**
 * The consent listeners report their result to callback.
 */
public class ConsentState {
	public boolean adsAllowed;
	public PolicyCallback callback;
}
