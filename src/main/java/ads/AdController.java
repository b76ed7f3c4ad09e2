package ads;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.prisario.adv.FullNativeAdsContainer;
import com.prisario.adv.NativeAdsContainer;

import app.ads.agent.BaseAd;
import app.ads.agent.InterstitialAdAgent;
import app.ads.agent.NativeAdAgent;
import ad.pool.AdPool;
import ad.pool.AdPoolEntry;
import ad.request.state.AdManager;
import ad.show.AdShower;
import lib.advert.ads.show.EnterAdShower;
import ad.show.ExitAdShower;
import ad.show.LimitAdShower;
import ad.show.TimedAdShower;
import app.privacy.AndroidUtils;
import app.testconfig.TestConfigManager;
import app.testconfig.model.TestData;
import app.testconfig.model.TestEnterAdConfigure;
import app.testconfig.model.TestExitAdConfigure;
import app.testconfig.model.TestFeatureAdConfigure;
import app.testconfig.model.TestOtherConfigure;
import app.base.Logger;
import app.base.MainHandler;
import app.base.ToastShower;
import app.base.ToastUtils;

import java.util.Collections;

import music.mixer.audio.effect.dj.mixer.R;

public class AdController {
  public static AdController instance;
  public Context context;
  public AdvConfig config;
  public final AdPool adStore = new AdPool();

  /**
   * Created lazily on first call under the class lock. context and config start null here;
   * createNativeAd passes context to the containers as is.
   */
  public static AdController getInstance() {
    if (instance == null) {
      synchronized (AdController.class) {
        if (instance == null) {
          instance = new AdController();
        }
      }
    }
    return instance;
  }

  /**
   * Tries to open the store page; the tip appears only when that returned true, and that result is
   * returned.
   */
  public boolean showRateTipIfNeeded(Context context) {
    String url = AndroidUtils.buildStoreUrl(context.getPackageName());
    boolean rated = AndroidUtils.openUrlPreferStore(context, url);
    if (rated) {
      // 跳转到商店中去评分
      Toast toast = Toast.makeText(context, context.getString(R.string.gift_feedback_tip), Toast.LENGTH_LONG);
      ToastUtils.fixToast(toast);
      toast.show();
      // The toast is shown now and also handed to ToastShower on the main handler 3000 ms later.
      MainHandler mainHandler = MainHandler.getInstance();
      ToastShower toastShower = new ToastShower(toast);
      mainHandler.handler.postDelayed(toastShower, 3000);
    }
    return rated;
  }

  // 创建原生的广告
  public NativeAdsContainer createNativeAd(String groupName, int layoutId) {
    // A group with no ad gives null before any container is made.
    BaseAd adv = adStore.poll(groupName);
    if (adv == null) {
      return null;
    }
    NativeAdsContainer container = null;
    // 根据广告类型创建NativeAdsContainer
    if (adv.getType() == 4 || adv.getType() == 8) {
      container = new NativeAdsContainer(context, null);
    } else if (adv.getType() == 10) {
      container = new FullNativeAdsContainer(context);
    }

    if (container != null) {
      // 设置广告组名称和需要填充layoutId信息
      container.setGroupName(groupName);
      container.setInflateLayoutId(layoutId);
      // 转换成原生广告，并连接到container之上
      NativeAdAgent nativeAdAgent = (NativeAdAgent) adv;
      nativeAdAgent.container = container;
      // 在container之上尝试添加广告视图，显示广告
      nativeAdAgent.show(null);
    } else if (Logger.enabled) {
      Log.e("AdvManager", groupName + "不是Native类型广告");
    }

    return container;
  }

  public boolean hasFreshAd(String groupName) {
    // An unknown group gives false; null slots are skipped.
    AdPoolEntry entry = adStore.pools.get(groupName);
    // 状态为2且在一小时内加载的广告
    boolean isFreshAd = false;
    if (entry != null) {
      // lastLoadTime must use the same elapsedRealtime base. Loaded at 10,000 ms and checked at
      // 3,610,000 ms, the gap equals an hour, not less, so the ad is not fresh.
      long now = SystemClock.elapsedRealtime();
      for (BaseAd slot : entry.slots) {
        if (slot != null && slot.getState() == 2
          && (now - slot.lastLoadTime < DateUtils.HOUR_IN_MILLIS)) {
          isFreshAd = true;
          break;
        }
      }
    }
    return isFreshAd;
  }

  // 注册广告组
  public void registerGroups(String... groupNames) {
    // A null array is ignored; once the list is filled, later calls are not recorded, even with
    // new groups.
    if (groupNames != null) {
      for (String groupName : groupNames) {
        adStore.preload(groupName);
      }
      TestConfigManager testConfigManager = TestConfigManager.getInstance();
      if (Logger.testEnabled) {
        TestOtherConfigure otherConfigure = testConfigManager.testData.otherConfigure;
        // 仅在列表为空时记录预加载的广告组
        if (otherConfigure.preloadGroups.isEmpty() && groupNames.length > 0) {
          Collections.addAll(otherConfigure.preloadGroups, groupNames);
        }
      }
    }
  }

  // 显示播插屏广告
  public void showInterstitial(String groupName, AdShower adShower) {
    TestConfigManager testConfigManager = TestConfigManager.getInstance();
    if (Logger.testEnabled) {
      // 将展示参数记录到测试配置中
      if (adShower instanceof EnterAdShower) {
        TestData testData = testConfigManager.testData;
        TestEnterAdConfigure enterConfigure = testData.enterConfigure;
        if (enterConfigure == null) {
          enterConfigure = new TestEnterAdConfigure();
          testData.enterConfigure = enterConfigure;
        }
        EnterAdShower enterAdShower = (EnterAdShower) adShower;
        enterConfigure.groupName = groupName;
        enterConfigure.interval = enterAdShower.interval;
        enterConfigure.shown = false;
        enterConfigure.requestState = AdManager.requestState;
      } else if (adShower instanceof ExitAdShower) {
        TestData testData = testConfigManager.testData;
        TestExitAdConfigure exitConfigure = testData.exitConfigure;
        if (exitConfigure == null) {
          exitConfigure = new TestExitAdConfigure();
          testData.exitConfigure = exitConfigure;
        }
        ExitAdShower exitAdShower = (ExitAdShower) adShower;
        exitConfigure.groupName = groupName;
        exitConfigure.enabled = true;
        exitConfigure.cancelable = true;
        exitConfigure.delay = 2000;
        exitConfigure.exitTip = exitAdShower.exitTip;
        exitConfigure.tipEnabled = true;
        exitConfigure.exitDelay = exitAdShower.exitDelay;
      } else if (adShower instanceof LimitAdShower) {
        TestData testData = testConfigManager.testData;
        TestFeatureAdConfigure featureConfigure = testData.featureConfigure;
        if (featureConfigure == null) {
          featureConfigure = new TestFeatureAdConfigure();
          testData.featureConfigure = featureConfigure;
        }
        LimitAdShower limitAdShower = (LimitAdShower) adShower;
        featureConfigure.groupName = groupName;
        featureConfigure.enabled = true;
        // A plain LimitAdShower leaves interval, pageName, timed, firstDelay and maxCount as an
        // earlier call wrote them.
        if (limitAdShower instanceof TimedAdShower) {
          TimedAdShower timedAdShower = (TimedAdShower) limitAdShower;
          featureConfigure.interval = timedAdShower.interval;
          featureConfigure.pageName = "main";
          featureConfigure.timed = true;
          featureConfigure.firstDelay = timedAdShower.firstDelay;
          featureConfigure.maxCount = timedAdShower.maxCount;
        }
      }
    }

    // canShow is asked once; the same answer is logged and passed to show.
    boolean allowed = adShower.canShow();
    if (Logger.enabled) {
      Log.v("AdvManager", "showInterstitialAdv isRequestAllowed:" + allowed);
    }
    // Stays null when not allowed, when no ad is pooled, or when the type isn't 2; show is still
    // called with it.
    InterstitialAdAgent interstitialAdAgent = null;
    if (allowed) {
      BaseAd adv = adStore.poll(groupName);
      if (adv != null) {
        if (adv.getType() != 2) {
          if (Logger.enabled) {
            Log.e("AdvManager", groupName + "不是全屏广告类型!");
          }
        } else {
          interstitialAdAgent = (InterstitialAdAgent) adv;
        }
      }
    }
    // 展示插屏广告，没有可用广告时传入null
    adShower.show(interstitialAdAgent, allowed);
  }
}
