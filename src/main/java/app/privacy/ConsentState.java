package app.privacy;

/**
 * The callback must be a PolicyListener, because the consent listeners cast it.
 */
public class ConsentState {
	public boolean adsAllowed;
	public PolicyCallback callback;
}
