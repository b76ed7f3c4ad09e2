/*
 * Implements QueryCallback by choosing one gift from a list for a named placement and optionally
 * recording the show. getCount and setCount map the placement name onto the matching counter field
 * of GiftEntity, and query uses them both for the filter and for the comparison. The start index,
 * show count and limit come from AppLog per placement.
 */
package appwall.data.gift.request;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import ads.AppLog;
import app.gift.db.GiftCountUpdater;
import app.gift.db.GiftDBManager;
import app.lib.wall.data.query.QueryCallback;
import d.f.b.thread.AppConfig;

/**
 * Picks the gift for one placement (this class: the rate dialog, "rate"). The candidates are the
 * gifts from the placement's start index on that are not installed and were shown fewer times
 * than its limit; only the first show-count of them take part, and the least shown one wins (the
 * earliest on a tie). With record set, the pick's show counter for the placement is raised and
 * saved.
 */
public class GiftRequest implements QueryCallback<GiftEntity> {

    public final String placement;
    public final boolean record;

    public GiftRequest(boolean record) {
        this("rate", record);
    }

    /**
     * Lets subclasses pick another placement; the name must match a case in getCount and setCount
     * to have any counter.
     */
    protected GiftRequest(String placement, boolean record) {
        this.placement = placement;
        this.record = record;
    }

    @Override
    public GiftEntity query(List<GiftEntity> gifts) {
        int start = AppLog.getStartIndex(placement);
        int showCount = AppLog.getShowCount(placement);
        int limit = AppLog.getShowLimit(placement);
        GiftEntity pick = null;
        int considered = 0;
        for (GiftEntity gift : gifts) {
            // Only eligible gifts count toward showCount, so skipped gifts don't use up slots, and
            // a showCount of 0 or less returns null. E.g. with start 1, showCount 2, a limit above
            // 3 and rate counts 0, 3, 1, 0 for gifts listed as indices 0 to 3: index 0 is below
            // start, indices 1 and 2 are considered, index 2 wins with 1, and index 3 is never
            // looked at.
            if (considered >= showCount) {
                break;
            }
            if (gift.index < start || gift.installed || getCount(gift) >= limit) {
                continue;
            }
            considered++;
            if (pick == null || getCount(gift) < getCount(pick)) {
                pick = gift;
            }
        }
        if (pick != null && record) {
            // The counter is raised on the entity at once, so the caller sees it before the write
            // on the IO executor finishes; GiftCountUpdater is given the placement.
            setCount(pick, getCount(pick) + 1);
            final List<GiftEntity> changed = new ArrayList<>(1);
            changed.add(pick);
            AppConfig.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    GiftDBManager.getInstance().updateEntities(changed, new GiftCountUpdater(placement));
                }
            });
        }
        return pick;
    }

    public int getCount(GiftEntity gift) {
        switch (placement) {
            case "rate":
                return gift.rateCount;
            case "dialog":
                return gift.dialogCount;
            case "interstitial":
                return gift.interstitialCount;
            case "list":
                return gift.listCount;
            case "sidebar":
                return gift.sidebarCount;
            case "banner":
                return gift.bannerCount;
            // Unknown placements read 0 and setCount ignores them, so their counts never grow.
            default:
                return 0;
        }
    }

    public void setCount(GiftEntity gift, int count) {
        switch (placement) {
            case "rate":
                gift.rateCount = count;
                break;
            case "dialog":
                gift.dialogCount = count;
                break;
            case "interstitial":
                gift.interstitialCount = count;
                break;
            case "list":
                gift.listCount = count;
                break;
            case "sidebar":
                gift.sidebarCount = count;
                break;
            case "banner":
                gift.bannerCount = count;
                break;
            default:
                break;
        }
    }
}
