/*
 * Loads an AdMob native ad through an AdLoader and hands it to a NativeAdsContainer for display.
 * The loaded ad arrives in the forNativeAd callback, which records success and shows at once if a
 * container is already attached. Other SDK events go through BaseAd's listener. On close the
 * container is returned to the ad store instead of the agent being released.
 */
package app.ads.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.prisario.adv.NativeAdsContainer;

import ads.AdController;
import ad.request.state.AdManager;
import app.base.Logger;

public class NativeAdAgent extends BaseAd {
    public NativeAdsContainer container;
    public final int adType;
    public NativeAd nativeAd;
    public AdLoader adLoader;

    public NativeAdAgent(Context context, String groupName, int adType, String admobId, int admobIdIndex, int priority) {
        super(context, groupName, admobId, admobIdIndex, priority);
        this.adType = adType;
    }

    @Override
    public int getType() {
        // An adType of 0 reports type 4; any other value is reported unchanged.
        return adType == 0 ? 4 : adType;
    }

    @Override
    public void onDetach() {
        if (container != null) {
            // Replaces the base release, so the native ad is still held until clearAd or release
            // runs.
            AdController.getInstance().adStore.recycle(container.type, false, container.bigType, container);
        }
    }

    @Override
    public void clearAd() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (nativeAd != null) {
            // The native ad is destroyed, not just dropped.
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void onLoadFinished(boolean success) {
        super.onLoadFinished(success);
        // Failure drops the container and the ad; on success, showing is left to the load
        // callback.
        if (!success) {
            clearAd();
        }
    }

    @Override
    public void loadAd(String admobId) {
        // Video in the native ad starts with sound on.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder().setStartMuted(false).build())
                .build();
        adLoader = new AdLoader.Builder(context, admobId)
                .forNativeAd(nativeAd -> {
                    // Stored before onLoadFinished so listeners reacting to success can already
                    // see the ad.
                    NativeAdAgent.this.nativeAd = nativeAd;
                    onLoadFinished(true);
                    if (container != null) {
                        show(null);
                    }
                })
                .withNativeAdOptions(adOptions)
                .withAdListener(listener)
                .build();
        adLoader.loadAd(AdManager.buildRequest());
        if (Logger.enabled)
            Log.v("NativeAdAgent", new StringBuilder().append("loadAdByOrder:").append(toString()).toString());
    }

    @Override
    public boolean showAd(Activity activity) {
        // The Activity is ignored; display needs both a container and a loaded ad.
        if (container != null && nativeAd != null) {
            if (Logger.enabled)
                Log.v("NativeAdAgent", "showAd succeed!");
            container.setAd(nativeAd);
            return true;
        }
        if (Logger.enabled)
            Log.v("NativeAdAgent", "showAd failed!");
        return false;
    }
}
