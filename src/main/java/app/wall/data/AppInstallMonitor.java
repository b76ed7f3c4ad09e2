/*
 * A singleton that follows how many activities are started or resumed. When that count goes from
 * zero to above zero, it asks the data source to check for updates and registers a receiver for
 * package add and remove events. From the second such start onward, it also rescans the installed
 * state of every gift on the IO executor, unless an app-wall load is running. When the count drops
 * back to zero, it unregisters the receiver. The receiver sets the installed flag of the gift
 * whose package changed and tells the data listeners.
 */
package app.wall.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;

import app.base.AppContext.ActivityCountListener;
import app.base.AppContext.ActivityCounts;

import app.base.StringUtils;

import appwall.AppWallManager;

import d.f.b.thread.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class AppInstallMonitor implements ActivityCountListener {

    /**
     * The application context taken on the first start; the same context is used to register and
     * unregister the receiver.
     */
    public Context context;
    /**
     * Holds the last sum of resumed and started activities, not a number of installed apps.
     */
    public int installedCount;
    /**
     * The first start only registers the receiver; the install-state rescan begins with the second
     * start.
     */
    public boolean skipFirstEvent = true;
    public PackageChangeReceiver receiver;

    public static final AppInstallMonitor INSTANCE = new AppInstallMonitor();

    @Override
    public void onStateChanged(ActivityCounts counts) {
        // For example, 1 started and 1 resumed gives 2. Only the edges 0 to more and more to 0
        // act, so a change from 2 to 3 just stores the new count.
        int activityCount = counts.resumed + counts.started;
        if (this.installedCount != activityCount) {
            String msg;
            if (installedCount == 0 && activityCount > 0) { // start

                if (AppLog.debug) {
                    Log.e("AppInstalledListener", "checkUpdate");
                }
                GiftDataSource dataSource = AppWallManager.getInstance().giftManager;
                dataSource.checkUpdate();
                // The receiver object is created once and registered again on each later start.
                if (receiver == null) {
                    receiver = new PackageChangeReceiver();
                }
                if (context == null) {
                    context = counts.context.getApplicationContext();
                }

                IntentFilter localIntentFilter = new IntentFilter();
                localIntentFilter.addDataScheme("package");
                localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
                localIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
                context.registerReceiver(receiver, localIntentFilter);

                if (skipFirstEvent) {
                    skipFirstEvent = false;
                } else {
                    if (AppLog.debug) {
                        Log.e("DataSource", "checkGiftInstallState isNetTaskRunning:" + dataSource.loader.appWallLoading);
                    }
                    if (!dataSource.loader.appWallLoading) { // 如果现在在更新列表就不检查了
                        // The task gets a copy of the list, but the entities inside are the same
                        // objects, so it sets their installed flags in place from the IO thread.
                        List<GiftEntity> copy = new ArrayList<>(dataSource.gifts.gifts);
                        AppConfig.getIoExecutor().execute(new GiftStateUpdateTask(dataSource, copy));
                    }
                }
                if (AppLog.debug) {
                    msg = "registerReceiver";
                    Log.e("AppInstalledListener", msg);
                }
            } else if (installedCount > 0 && activityCount == 0) { // exit
                // Unregisters only when both the receiver and the context were set by an earlier
                // start.
                if (receiver != null && context != null) {
                    context.unregisterReceiver(receiver);
                    if (AppLog.debug) {
                        msg = "unregisterReceiver";
                        Log.e("AppInstalledListener", msg);
                    }
                }
            }
            this.installedCount = activityCount;
        }
    }

    /**
     * 主要用于礼品新装状态的同步
     */
    public static class PackageChangeReceiver extends BroadcastReceiver {

        /**
         * Handles a package add or remove event by updating the installed flag of the matching
         * gift and telling the data listeners.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The data string has the form "package:com.example". Taking substring(8) drops
                // the 8-character prefix and leaves "com.example".
                String packageName = intent.getDataString();

                if (packageName != null) {
                    if (packageName.startsWith("package:")) {
                        packageName = packageName.substring(8);
                    }
                    // Any action other than PACKAGE_ADDED, such as PACKAGE_REMOVED, marks the
                    // package as not installed.
                    boolean installed = "android.intent.action.PACKAGE_ADDED".equals(intent.getAction());
                    GiftDataSource dataSource = AppWallManager.getInstance().giftManager;
                    if (AppLog.debug) {
                        Log.e("DataSource", "onGiftInstallStateChanged packageName:" + packageName + " installed:" + installed);
                    }
                    boolean changed = false;
                    for (GiftEntity entity : dataSource.gifts.gifts) {
                        // Because of the break, only the first gift with that package name is
                        // updated.
                        if (StringUtils.equalsSafe(packageName, entity.packageName)) {
                            entity.installed = installed;
                            changed = true;
                            break;
                        }
                    }
                    if (changed) {
                        dataSource.notifier.notifyDataChanged();
                    }
                }
            }
        }
    }

}
