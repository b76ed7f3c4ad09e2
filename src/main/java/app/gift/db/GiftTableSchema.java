/*
 * Describes how a GiftEntity is written to the "gift" table: the click count is the only column
 * set, and rows are matched by package name.
 */
package app.gift.db;

import android.content.ContentValues;

import com.prisario.appwall.GiftEntity;

import app.base.GiftUpdater;

public class GiftTableSchema implements GiftUpdater {
    @Override
    public void fillValues(ContentValues values, Object appModel) {
        GiftEntity entity = (GiftEntity) appModel;
        values.put("clicked", entity.clicked);
    }

    @Override
    public String[] toStringArray(Object appModel) {
        GiftEntity entity = (GiftEntity) appModel;
        return new String[] { entity.packageName };
    }

    @Override
    public String toKey(Object appModel) {
        // The where clause is the same for every entity; its single placeholder takes the package
        // name returned by toStringArray.
        GiftEntity entity = (GiftEntity) appModel;
        return "package = ?";
    }

    @Override
    public String getTableName() {
        return "gift";
    }

}
