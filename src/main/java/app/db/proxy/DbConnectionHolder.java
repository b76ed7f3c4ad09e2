/*
 * Shares one SQLiteDatabase among callers by reference counting: the first acquire opens it and
 * the last release closes it. Both steps run under lock, so a count change and the matching open
 * or close happen as one step. Every acquire must be paired with exactly one release.
 */
package app.db.proxy;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.base.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库连接持有类，作用：
 * <p/>
 * 1、内部增加reference，当reference不为0的时候，保持数据库连接打开状态。
 * <p/>
 */
public class DbConnectionHolder {

    public AtomicInteger openCount = new AtomicInteger();
    public final SQLiteOpenHelper helper;
    public SQLiteDatabase database;
    public final Object lock = new Object();

    public DbConnectionHolder(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public SQLiteDatabase acquire() {
        synchronized (lock) {
            // Only the change from 0 to 1 opens the database. For example, two acquires give a
            // count of 2 with a single open, and the database stays open until both callers
            // release.
            if (openCount.incrementAndGet() == 1) {
                try {
                    database = helper.getWritableDatabase();
                } catch (Exception e) {
                    // 打开可写数据库失败时改用 getReadableDatabase()
                    database = helper.getReadableDatabase();
                }
            }
            return database;
        }
    }

    public void release() {
        synchronized (lock) {
            if (openCount.decrementAndGet() == 0) {
                // Close the database
                try {
                    if (database != null) {
                        database.close();
                    }
                } catch (Exception e) {
                    Logger.logException("DatabaseProxy", e);
                }
            }
        }
    }
}
