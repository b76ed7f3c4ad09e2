/*
 * Holds public constant int arrays of attribute resource ids and no logic; the order of ids within
 * each array is fixed here.
 */
package ads;

public final class GiftStyleables {
   public static final int[] previewAttrs = new int[]{2130968997, 2130968998, 2130969411, 2130969435, 2130969442, 2130969443, 2130969444};
   public static final int[] cardAttrs = new int[]{2130968642, 2130968804, 2130968848, 2130968849, 2130968851, 2130968959, 2130968960, 2130968961, 2130969011, 2130969380};
   public static final int[] badgeAttrs = new int[]{2130968619, 2130968620, 2130968621, 2130968623, 2130968624, 2130968625, 2130968626, 2130968627, 2130968628};
   public static final int[] iconAttrs = new int[]{2130968957};
   public static final int[] titleAttrs = new int[]{2130968962, 2130968963};
   /**
    * Shares three ids with badgeAttrs and two of them with rippleAttrs.
    */
   public static final int[] borderAttrs = new int[]{2130968620, 2130968621, 2130968622, 2130968626, 2130968629};
   public static final int[] rippleAttrs = new int[]{2130968620, 2130968621, 2130968626};
   /**
    * The final modifier fixes the array reference only, so elements stay writable by any caller.
    */
   public static final int[] roundedAttrs = new int[]{16843037, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246};
}
