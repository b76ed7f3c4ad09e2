/*
 * Builds config results through three Runnables that share one params bundle and one cancel token.
 * StartupTask settles on local data, OnlineTask checks an online version against a given one, and
 * OnlyOnlineTask does the local and online comparison in a single pass. params.assetsSource
 * supplies versions of type A and params.sdcardSource supplies data of type B, each readable from
 * assets, sdcard or online. versionComparator orders versions and stores success times. Every task
 * ends by passing its ConfigResult to postResult from a finally block.
 */
package online.torranor;

import android.util.Log;

import app.privacy.AndroidUtils;
import app.base.CancelToken;
import app.base.Logger;
import app.base.MainHandler;
import d.f.b.thread.AppConfig;

/**
 * Loads a config and its version from assets, sdcard or online and posts the result to the main handler.
 * LoadResult status: 1 = success, 0 = failure.
 */
public class ConfigLoader<A, B> {

  public final ConfigParams<A, B> params;
  /**
   * Shared by all three tasks, but only OnlyOnlineTask and OnlineTask check it; an early return on
   * cancel still posts a result from finally.
   */
  public final CancelToken cancelSignal;

  public ConfigLoader(ConfigParams<A, B> params) {
    this.params = params;
    this.cancelSignal = new CancelToken();
  }

  /**
   * Picks the newer of the sdcard and assets versions, then loads online data only if the online
   * version is strictly newer, otherwise the matching local data.
   */
  public final class OnlyOnlineTask implements Runnable {
    @Override public void run() {
      ConfigResult<B> result = new ConfigResult<B>();
      try {
        if (cancelSignal.isCancelled()) return;

        // Step 1: verify & get version from local
        A assetsVersion = params.assetsSource.readAssets();
        if (assetsVersion == null) {
          result.status = 0;
          new ConfigException("OnlyOnlineTask No version found from assets!");
          return;
        }

        A localVersion = params.assetsSource.readSdcard();  // Maybe null if no config exists
        // Ties go to assets: when the versions compare equal the assets one is kept, and only a
        // strictly newer sdcard version survives.
        if (localVersion == null || params.versionComparator.compare(localVersion, assetsVersion) <= 0) { // localSdcardVersion <= assetsVersion
          localVersion = assetsVersion;
        }
        A onlineVersion = params.assetsSource.loadOnline(cancelSignal, true);
        if (onlineVersion == null) {
          result.status = 0;
          new ConfigException("OnlyOnlineTask Online version load failed!");
          return;
        }
        if (cancelSignal.isCancelled()) return;

        // Step 2: use online config if its version is newer, otherwise the local one
        if (params.versionComparator.compare(onlineVersion, localVersion) > 0) { // onlineVersion > localSdcardVersion
          B onlineSdcardConfig = params.sdcardSource.loadOnline(cancelSignal, false);
          if (onlineSdcardConfig != null) { // record the success time
            params.versionComparator.saveLastSucceedTime(System.currentTimeMillis());
            params.assetsSource.markLoaded();

            result.status = 1;
            result.data = onlineSdcardConfig;
          } else {
            result.status = 0;
            new ConfigException("OnlyOnlineTask Online config load failed!");
          }

        } else {  // onlineVersion <= localSdcardVersion
          // use local config
          B localConfig;
          String log = null;
          // Reference comparison that is true only when the assets version was substituted above;
          // an equal but distinct sdcard version object still reads sdcard data.
          if (localVersion == assetsVersion) {
            localConfig = params.sdcardSource.readAssets();
            log = "assets";
          } else {
            localConfig = params.sdcardSource.readSdcard();
            log = "sdcard";
          }
          if (localConfig != null) {
            params.versionComparator.saveLastSucceedTime(System.currentTimeMillis());
            params.assetsSource.markLoaded();

            result.status = 1;
            result.data = localConfig;
          } else {
            result.status = 0;
            new ConfigException("OnlyOnlineTask load data from " + log + " failed");
          }
        }
      } catch (Exception e) {
        // Failures still mark the version source as loaded before posting status 0.
        params.assetsSource.markLoaded();

        result.status = 0;
        new ConfigException(AndroidUtils.getStackTraceString(e));
      } finally {
        // Posted with the flag set to true whether the task succeeded, failed or was cancelled.
        postResult(ConfigLoader.this, result, true);
      }
    }
  }

  /**
   * Produces local config data and may queue an OnlineTask on the IO executor, which posts a
   * later, second result.
   */
  public final class StartupTask implements Runnable {
    @Override public void run() {
      ConfigResult<B> result = new ConfigResult<B>();
      // Cleared when an OnlineTask is queued, so the startup result is then posted with the flag
      // false.
      boolean isMainThread = true;
      try {

        // Step 1: verify & load config from local
        A assetsVersion = params.assetsSource.readAssets();
        if (assetsVersion == null) {
          result.status = 0;
          new ConfigException("No version found from assets!");
          return;
        }

        A localVersion = params.assetsSource.readSdcard();  // Maybe null if no config exists
        // only use sdcard config when version is greater than assets version
        if (localVersion != null && params.versionComparator.compare(localVersion, assetsVersion) > 0) {
          B localConfig = params.sdcardSource.readSdcard();
          if (localConfig != null) {
            result.status = 1;
            result.data = localConfig;
          }
        }
        // use assets config when sdcard config is not available
        if (result.status != 1) {
          B localConfig = params.sdcardSource.readAssets();
          if (localConfig == null) {
            result.status = 0;
            new ConfigException("No data found from assets!");
            return;
          }
          result.status = 1;
          result.data = localConfig;
        }

        // A disabled loader stops here with status 1 and local data already set, skipping the
        // online check.
        if (params.disabled) {
          return;
        }
        // Step 2: get last version && fetch new config from online if necessary
        boolean requestOnlineVersion = false;
        // The interval check runs only when an sdcard version exists; a missing sdcard version
        // always triggers a request.
        if (localVersion == null || params.versionComparator.isIntervalExpired(localVersion)) {
          requestOnlineVersion = true;
        }
        if (Logger.enabled)
          Log.e("OnlineConfigHelper", "requestOnlineVersion :" + requestOnlineVersion);
        if (requestOnlineVersion) {
          isMainThread = false;
          // use the newer of the sdcard and assets versions
          A lastVersion = assetsVersion;
          // Same tie rule as the sdcard choice: the assets version wins unless the sdcard one is
          // strictly newer.
          if (localVersion != null && params.versionComparator.compare(localVersion, assetsVersion) > 0) { // localSdcardVersion > assetsVersion
            lastVersion = localVersion;
          }
          // The online task runs later on another thread and posts its own result, so one startup
          // can post two results.
          AppConfig.getIoExecutor().execute(new OnlineTask(lastVersion));
        }

      } catch (Exception e) {
        result.status = 0;
        new ConfigException(AndroidUtils.getStackTraceString(e));
      } finally {
        postResult(ConfigLoader.this, result, isMainThread);
      }
    }
  }

  /**
   * Downloads new data only when the online version is strictly newer than the version it was
   * given.
   */
  public final class OnlineTask implements Runnable {
    public final A lastVersion;

    public OnlineTask(A lastVersion) {
      this.lastVersion = lastVersion;
    }

    @Override public void run() {
      ConfigResult<B> result = new ConfigResult<B>();
      try {
        if (cancelSignal.isCancelled()) return;

        A versionFromOnline = params.assetsSource.loadOnline(cancelSignal, true);
        if (versionFromOnline == null) {
          result.status = 0;
          new ConfigException("OnlineTask Online version load failed!");
          return;
        }
        if (cancelSignal.isCancelled()) return;
        if (Logger.enabled)
          Log.e("OnlineConfigHelper", "OnlineTask lastVersion :" + lastVersion);
        if (Logger.enabled)
          Log.e("OnlineConfigHelper", "OnlineTask versionFromOnline :" + versionFromOnline);
        if (params.versionComparator.compare(versionFromOnline, lastVersion) > 0) {
          B onlineSdcardConfig = params.sdcardSource.loadOnline(cancelSignal, false);
          if (onlineSdcardConfig != null) {  // record the success time
            params.versionComparator.saveLastSucceedTime(System.currentTimeMillis());
            params.assetsSource.markLoaded();

            result.status = 1;
            result.data = onlineSdcardConfig;
          } else {
            result.status = 0;
            new ConfigException("OnlineTask Online config load failed!");
          }
        } else {
          // An unchanged version still records the success time and marks loading done, yet posts
          // status 0.
          params.versionComparator.saveLastSucceedTime(System.currentTimeMillis());
          params.assetsSource.markLoaded();
          result.status = 0;
          new ConfigException("OnlineTask Online version is not changed!");
        }
      } catch (Exception e) {
        params.assetsSource.markLoaded();
        result.status = 0;
        new ConfigException(AndroidUtils.getStackTraceString(e));
      } finally {
        postResult(ConfigLoader.this, result, true);
      }
    }
  }

  /**
   * Wraps loader, flag and result in a ConfigUpdateTask and posts it to MainHandler's handler, so
   * delivery goes through that handler whatever thread ran the task.
   */
  public static <A, B> void postResult(final ConfigLoader<A, B> client, final ConfigResult<B> result, boolean isMainThread) {
    Runnable runnable = new ConfigUpdateTask(client, isMainThread, result);
    MainHandler.getInstance().handler.post(runnable);
  }

}
