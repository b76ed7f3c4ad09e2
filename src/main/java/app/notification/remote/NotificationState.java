/*
 * Mutable state read by the view factories: left and right items with their playing flags, a
 * separate extra item with its own flag, and flags for mode and theme. NotificationController
 * writes it.
 */
package app.notification.remote;

import app.util.AppUtils;

import com.prisario.mix.data.AudioItem;

public class NotificationState {
    public AudioItem leftItem;
    public AudioItem rightItem;
    public boolean leftPlaying;
    public boolean rightPlaying;
    public boolean extraMode;
    public AudioItem extraItem;
    public boolean extraPlaying;
    public boolean active;
    public int mode;
    public boolean darkTheme;

    /**
     * An item counts as present only when AppUtils.isValidItem accepts it, so a non-null item may
     * still be treated as absent.
     */
    public boolean hasLeftItem() { return AppUtils.isValidItem(this.leftItem); }
    public boolean hasRightItem() { return AppUtils.isValidItem(this.rightItem); }
    public boolean hasExtraItem() { return AppUtils.isValidItem(this.extraItem); }

    /**
     * Falls back to "Track" when the item is absent or has no title, so views never get null text;
     * the artist getters do the same with "Unknown".
     */
    public String getLeftTitle() {
        return (hasLeftItem() && this.leftItem.title != null) ? this.leftItem.title : "Track";
    }

    public String getLeftArtist() {
        return (hasLeftItem() && this.leftItem.artist != null) ? this.leftItem.artist : "Unknown";
    }

    public String getRightTitle() {
        return (hasRightItem() && this.rightItem.title != null) ? this.rightItem.title : "Track";
    }

    public String getRightArtist() {
        return (hasRightItem() && this.rightItem.artist != null) ? this.rightItem.artist : "Unknown";
    }
}
