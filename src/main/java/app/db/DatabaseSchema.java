/*
 * Base for table schemas: subclasses keep the Context and supply the create and upgrade SQL that
 * the open helper runs.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseSchema {
    public Context context;

    public DatabaseSchema(Context context) {
        this.context = context;
    }

    public abstract void createTable(SQLiteDatabase db);

    public abstract void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
}
