/*
 * Banner agent variant that always requests a medium rectangle, reports type 3, and on close hands
 * a RectangleAdsContainer back to the ad store.
 */
package app.ads.agent;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.prisario.adv.RectangleAdsContainer;

import ads.AdController;

public class RectangleAdAgent extends BannerAdAgent {

    public RectangleAdAgent(Context context, String groupName, String admobId, int admobIdIndex, int priority) {
        super(context, groupName, admobId, admobIdIndex, priority);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public AdSize getAdSize() {
        return AdSize.MEDIUM_RECTANGLE;
    }

    @Override
    public void onDetach() {
        if (container instanceof RectangleAdsContainer) {
            RectangleAdsContainer rectangleContainer = (RectangleAdsContainer) container;
            // Any other container is left as it is, and the agent is not released here.
            AdController.getInstance().adStore.recycle(rectangleContainer.type, false, false, rectangleContainer);
        }
    }
}
