/*
 * Abstract ad agent that adds one requirement to BaseAd: subclasses must report a layout type.
 */
package app.ads.agent;

import android.content.Context;

public abstract class SizedBaseAd extends BaseAd {
    public SizedBaseAd(Context context, String groupName, String admobId, int admobIdIndex, int priority) {
        super(context, groupName, admobId, admobIdIndex, priority);
    }

    public abstract int getLayoutType();
}
