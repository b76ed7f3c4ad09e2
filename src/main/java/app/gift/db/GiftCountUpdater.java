/*
 * Writes one per-placement display counter of a gift into ContentValues for an update on the gift
 * table, matched by package name. The placement string given to the constructor picks which column
 * and which entity count are copied. GiftDBManager calls fillValues, then uses getTableName, toKey
 * and toStringArray to build the update.
 */
package app.gift.db;

import android.content.ContentValues;

import com.prisario.appwall.GiftEntity;

import app.base.GiftUpdater;

public class GiftCountUpdater implements GiftUpdater {

    /**
     * Set once at construction and compared with equals, so matching is case-sensitive and a null
     * placement falls through to the no-op branch.
     */
    public String placement;

    public GiftCountUpdater(String type) {
        this.placement = type;
    }

    @Override
    public void fillValues(ContentValues cv, Object o) {
        GiftEntity entity = (GiftEntity) o;
        String countField;
        Integer count;
        // Each branch pairs a column with its entity field; for example, placement "banner" puts
        // bannerCount under b_count.
        if ("rate".equals(this.placement)) {
            countField = "r_count";
            count = entity.rateCount;
        } else if ("list".equals(this.placement)) {
            countField = "l_count";
            count = entity.listCount;
        } else if ("dialog".equals(this.placement)) {
            countField = "d_count";
            count = entity.dialogCount;
        } else if ("sidebar".equals(this.placement)) {
            countField = "s_count";
            count = entity.sidebarCount;
        } else if ("interstitial".equals(this.placement)) {
            countField = "i_count";
            count = entity.interstitialCount;
        } else if ("banner".equals(this.placement)) {
            countField = "b_count";
            count = entity.bannerCount;
        } else {
            // An unknown placement leaves cv untouched, so nothing is added for this entity.
            return;
        }
        cv.put(countField, count);
    }

    @Override
    public String getTableName() {
        return "gift";
    }

    /**
     * The argument is ignored; the single placeholder is filled from toStringArray with the entity's
     * package.
     */
    @Override
    public String toKey(Object o) {
        return "package = ?";
    }

    @Override
    public String[] toStringArray(Object o) {
        // The one-element array binds the entity's package name to the single placeholder of
        // toKey; the cast fails for anything but a GiftEntity.
        return new String[]{((GiftEntity) o).packageName};
    }
}
