/*
 * A Runnable that AppInstallMonitor runs on the IO executor. It checks each gift in a snapshot
 * list against AppLog.isPackageInstalled, corrects any installed flag that no longer matches, and
 * notifies the data listeners once if anything changed. With no application available, nothing is
 * checked and no one is notified.
 */
package app.wall.data;

import android.app.Application;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;

import app.base.AppContext;

import java.util.ArrayList;
import java.util.List;

public class GiftStateUpdateTask implements Runnable {

    public final GiftDataSource dataSource;
    public final List entities;

    public GiftStateUpdateTask(GiftDataSource dataSource, List copy) {
        this.dataSource = dataSource;
        entities = copy;
    }

    @Override
    public void run() {
        // The raw list from the constructor is treated as a list of GiftEntity; AppInstallMonitor
        // passes a copy of the data source's gifts.
        List<GiftEntity> entityList = entities;
        List<GiftEntity> updated = new ArrayList<>();
        Application application = AppContext.getInstance().application;
        if (application != null) {
            for (GiftEntity entity : entityList) {
                boolean packageInstalled = AppLog.isPackageInstalled(application, entity.packageName);
                if (entity.installed != packageInstalled) {
                    entity.installed = packageInstalled;
                    updated.add(entity);
                }
            }
        }
        // A single notification covers any number of changed gifts, and notifyDataChanged moves
        // delivery to the main thread.
        if (!updated.isEmpty()) {
            dataSource.notifier.notifyDataChanged();
        }
    }
}
