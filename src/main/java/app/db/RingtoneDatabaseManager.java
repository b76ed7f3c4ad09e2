package app.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

import app.base.util.AppContext;

/**
 * Holds one database and the helper that opens it; the helper is built at construction from the
 * application context.
 */
public class RingtoneDatabaseManager {
    public static RingtoneDatabaseManager instance;
    public SQLiteDatabase database;
    public final AtomicInteger nextId = new AtomicInteger();
    public final RingtoneDbHelper dbHelper = new RingtoneDbHelper(AppContext.getInstance().context);

}
