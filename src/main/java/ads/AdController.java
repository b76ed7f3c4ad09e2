/*
 * Singleton entry point for ads, backed by one AdPool keyed by group name: registerGroups preloads
 * groups into it, createNativeAd and showInterstitial poll ads from it, and hasFreshAd inspects a
 * group's slots without polling. createNativeAd wraps a polled ad in a container chosen by ad type
 * and shows it there. showInterstitial asks the shower whether showing is allowed, polls only
 * then, and always hands the outcome back to the shower. While Logger.enabled is set, registration
 * and interstitial calls also copy their parameters into TestConfigManager's test data.
 */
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
  /**
   * The null check is repeated inside the class lock so that threads racing past the first check
   * still create only one controller.
   */
  public static AdController instance;
  public Context context;
  public AdvConfig config;
  public final AdPool adStore = new AdPool();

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

  public boolean showRateTipIfNeeded(Context context) {
    String url = AndroidUtils.buildStoreUrl(context.getPackageName());
    // The toast is shown only when this call returns true, and that same value is the method's
    // result.
    boolean rated = AndroidUtils.openUrlPreferStore(context, url);
    if (rated) {
      // 跳转到商店中去评分
      Toast toast = Toast.makeText(context, context.getString(R.string.gift_feedback_tip), Toast.LENGTH_LONG);
      ToastUtils.fixToast(toast);
      toast.show();
      MainHandler mainHandler = MainHandler.getInstance();
      ToastShower toastShower = new ToastShower(toast);
      // A ToastShower wrapping the same toast is posted to the main handler to run 3000 ms after
      // the first show.
      mainHandler.handler.postDelayed(toastShower, 3000);
    }
    return rated;
  }

  // 创建原生的广告
  public NativeAdsContainer createNativeAd(String groupName, int layoutId) {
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
    AdPoolEntry entry = adStore.pools.get(groupName);
    // 状态为2且在一小时内加载的广告
    boolean isFreshAd = false;
    if (entry != null) {
      // Ages use the elapsedRealtime clock, so lastLoadTime must come from that clock. With the
      // strict less-than, an ad 3,599,999 ms old counts as fresh but one 3,600,000 ms old does
      // not.
      long now = SystemClock.elapsedRealtime();
      // Null slots are skipped and the first match ends the loop; a group without an entry yields
      // false.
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
    // A null array does nothing; an empty array preloads nothing, and the length check keeps it
    // from being recorded.
    if (groupNames != null) {
      for (String groupName : groupNames) {
        adStore.preload(groupName);
      }
      TestConfigManager testConfigManager = TestConfigManager.getInstance();
      if (Logger.enabled) {
        TestOtherConfigure otherConfigure = testConfigManager.config.otherConfigure;
        // 仅在列表为空时记录预加载的广告组
        if (otherConfigure.preloadAds.isEmpty() && groupNames.length > 0) {
          Collections.addAll(otherConfigure.preloadAds, groupNames);
        }
      }
    }
  }

  // 显示播插屏广告
  public void showInterstitial(String groupName, AdShower adShower) {
    TestConfigManager testConfigManager = TestConfigManager.getInstance();
    // Each shower subtype fills its own test section, creating it on first use; several exit and
    // feature fields get fixed values rather than ones read from the shower.
    if (Logger.enabled) {
      // 将展示参数记录到测试配置中
      if (adShower instanceof TimedAdShower) {
        TestData testData = testConfigManager.config;
        TestEnterAdConfigure enterConfigure = testData.enterAdConfigure;
        if (enterConfigure == null) {
          enterConfigure = new TestEnterAdConfigure();
          testData.enterAdConfigure = enterConfigure;
        }
        TimedAdShower enterAdShower = (TimedAdShower) adShower;
        enterConfigure.name = groupName;
        enterConfigure.finishActivityWhenAdOpened = enterAdShower.finishOnClose;
        enterConfigure.enterAdExecuted = false;
        // This is a separate canShow call from the one below that decides the outcome.
        enterConfigure.showInterstitialAd = adShower.canShow();
      } else if (adShower instanceof ExitAdShower) {
        TestData testData = testConfigManager.config;
        TestExitAdConfigure exitConfigure = testData.exitAdConfigure;
        if (exitConfigure == null) {
          exitConfigure = new TestExitAdConfigure();
          testData.exitAdConfigure = exitConfigure;
        }
        ExitAdShower exitAdShower = (ExitAdShower) adShower;
        exitConfigure.name = groupName;
        exitConfigure.showRateDialog = true;
        exitConfigure.showExitDialog = true;
        exitConfigure.leavingDialogDuration = 2000;
        exitConfigure.blackTheme = exitAdShower.finishOnClose;
        exitConfigure.showLeavingText = true;
        exitConfigure.showRateGift = exitAdShower.preferNative;
      } else if (adShower instanceof LimitAdShower) {
        TestData testData = testConfigManager.config;
        TestFeatureAdConfigure featureConfigure = testData.featureAdConfigure;
        if (featureConfigure == null) {
          featureConfigure = new TestFeatureAdConfigure();
          testData.featureAdConfigure = featureConfigure;
        }
        LimitAdShower limitAdShower = (LimitAdShower) adShower;
        featureConfigure.name = groupName;
        featureConfigure.showGiftAdWhenFailed = true;
        featureConfigure.intervalClassify = limitAdShower.placement;
        featureConfigure.intervalType = "main";
        featureConfigure.showInterstitialAd = true;
        featureConfigure.defaultIntervalCount = limitAdShower.getMaxLimit();
        featureConfigure.firstIntervalCount = limitAdShower.maxCount;
      }
    }

    // The pool is polled only when showing is allowed, so a refusal takes nothing from the group.
    boolean allowed = adShower.canShow();
    if (Logger.enabled) {
      Log.v("AdvManager", "showInterstitialAdv isRequestAllowed:" + allowed);
    }
    InterstitialAdAgent interstitialAdAgent = null;
    if (allowed) {
      BaseAd adv = adStore.poll(groupName);
      if (adv != null) {
        // Only type 2 is handed on as an interstitial; a polled ad of any other type is logged and
        // not passed to the shower.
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
    adShower.doShow(interstitialAdAgent, allowed);
  }
}
