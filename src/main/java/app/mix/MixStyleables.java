/*
 * Gathers fixed int arrays in one holder class. Some fields alias arrays generated in R.styleable;
 * the rest are literal arrays whose element order is fixed as written.
 */
package app.mix;

import music.mixer.audio.effect.dj.mixer.R;

public final class MixStyleables {
    /**
     * Created once when the class loads; like every literal array here, its entries run in
     * ascending order.
     */
    public static final int[] sliderAttrs = new int[]{2130969443, 2130969444};
    /**
     * Aliases the generated array itself, so this field and R.styleable.BpmSettingPreviewView are
     * the same object.
     */
    public static final int[] buttonAttrs = R.styleable.BpmSettingPreviewView;
    public static final int[] seekBarAttrs = new int[]{2130968803, 2130969334, 2130969335, 2130969336, 2130969337, 2130969339, 2130969340};
    /**
     * 27 entries, the longest array in this class.
     */
    public static final int[] toolbarAttrs = new int[]{2130969273, 2130969274, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969307, 2130969308, 2130969311};
    public static final int[] tabLayoutAttrs = R.styleable.DownloadProgressView;
    public static final int[] chipAttrs = R.styleable.MinSquareFrameLayout;
    public static final int[] cardAttrs = new int[]{2130969029, 2130969312, 2130969338, 2130969492};
    public static final int[] switchAttrs = R.styleable.PreferenceItemView;
    public static final int[] dialogAttrs = new int[]{2130968686, 2130968688, 2130969214, 2130969481, 2130969482};
    public static final int[] spinnerAttrs = new int[]{2130968576, 2130968577, 2130968578, 2130968579, 2130968580};
    public static final int[] progressAttrs = R.styleable.ShineImageView;
    public static final int[] rotateAttrs = new int[]{2130969498, 2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506};
    public static final int[] waveAttrs = R.styleable.WaveProgressView;
    /**
     * 15 consecutive values, each one greater than the one before.
     */
    public static final int[] equalizerAttrs = new int[]{2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522};
    public static final int[] roundAngleImageView = R.styleable.RoundAngleImageView;
    public static final int[] knobAttrs = new int[]{2130968681, 2130968682};
}
