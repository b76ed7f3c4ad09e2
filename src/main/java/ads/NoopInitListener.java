/*
 * Initialization listener that does nothing: the constructor ignores its AdvConfig argument and
 * the completion callback ignores the status.
 */
package ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class NoopInitListener implements OnInitializationCompleteListener {
  // ad初始化完成监听
  public NoopInitListener(AdvConfig advConfig) {
  }
  // ad广告初始化完成
  @Override
  public void onInitializationComplete(InitializationStatus initializationStatus) {
  }
}
