/*
 * Process-wide holder of the ringtone database, reached through getInstance. Callers pair each
 * openDatabase with one closeDatabase, and nextId counts the open holders so that only the last
 * close shuts the connection.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

import app.base.AppContext;

public class RingtoneDatabaseManager {
    public static RingtoneDatabaseManager instance;
    public SQLiteDatabase database;
    public final AtomicInteger nextId = new AtomicInteger();
    /**
     * Built with the instance, so AppContext must already hold a context before the first
     * getInstance call.
     */
    public final RingtoneDbHelper dbHelper = new RingtoneDbHelper(AppContext.getInstance().context);

    public static RingtoneDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (RingtoneDatabaseManager.class) {
                if (instance == null) {
                    instance = new RingtoneDatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reference-counted open: nextId counts the callers holding the database, and only the first
     * one opens it. Each call is balanced by one closeDatabase().
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Besides the first holder, a database that is unset or already closed is also fetched
        // again from the helper.
        if (nextId.incrementAndGet() == 1 || database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Extra closes would push the count below zero; resetting it to 0 lets the next open count
        // as the first.
        if (nextId.decrementAndGet() <= 0) {
            nextId.set(0);
            if (database != null) {
                database.close();
            }
        }
    }

}
