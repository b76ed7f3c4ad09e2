/*
 * Maps T values to a table name, ContentValues, string arrays and a key.
 */
package app.base;

import android.content.ContentValues;

public interface GiftUpdater<T> {
    String getTableName();

    void fillValues(ContentValues content, T env);

    String[] toStringArray(T env);

    String toKey(T t);
}
