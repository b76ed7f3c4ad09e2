/*
 * Plain mutable holder of ad settings in public fields. The constructor seeds interstitialFlags
 * with key 6 and nativeFlags with key 2, both false, while adCounts starts empty.
 */
package ads;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class AdvConfig {

  public boolean enabled = true;
  public List<String> groupNames = new ArrayList<>();
  public boolean initialized;
  public final SparseBooleanArray interstitialFlags = new SparseBooleanArray(5);
  public final SparseBooleanArray nativeFlags = new SparseBooleanArray(5);
  public final SparseIntArray adCounts = new SparseIntArray(5);
  public int counter = 0;
  /**
   * Banner size: 1 is the standard banner, any other value an anchored adaptive banner.
   */
  public int mode;

  public AdvConfig() {
    interstitialFlags.put(6, false);
    nativeFlags.put(2, false);
  }
}
