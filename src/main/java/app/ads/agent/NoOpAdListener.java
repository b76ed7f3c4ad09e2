/*
 * AdStateListener whose four callbacks all do nothing, for callers that need a listener but ignore
 * ad events.
 */
package app.ads.agent;

public class NoOpAdListener implements AdStateListener {

    public NoOpAdListener() {
    }

    @Override
    public void onLoadResult(boolean success) {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdClosed() {
    }
}
