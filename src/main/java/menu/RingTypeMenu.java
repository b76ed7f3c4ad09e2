/*
 * Shows a drop-down of four ringtone type choices under an anchor view, in white text on an empty
 * background. The popup matches the anchor's width once the anchor has a measured width. Picking
 * an item closes the popup and, if a callback was given, casts it to SaveClipDialog and passes it
 * a numeric type together with the title resource of the chosen item.
 */
package menu;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.prisario.ringtone.activity.base.BaseActivity;

import app.popup.AnchorPopup;
import app.popup.ListItem;
import app.ringtone.dialog.SaveClipDialog;
import app.style.Theme;
import app.style.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class RingTypeMenu extends AnchorPopup<BaseActivity> {
    /**
     * Null means a pick only closes the popup.
     */
    public RingTypeCallback listener;

    /**
     * Declares no methods; onItemSelected casts the receiver to SaveClipDialog, so only that
     * dialog can be passed here.
     */
    public interface RingTypeCallback {
    }

    public RingTypeMenu(BaseActivity muiActivity, RingTypeCallback ringTypeCallback) {
        super(muiActivity, true);
        this.listener = ringTypeCallback;
    }

    @Override
    public Drawable getBackground() {
        // An empty drawable means the popup draws no background of its own.
        return ThemeManager.getInstance().getStyle().getEmptyDrawable();
    }

    @Override
    public void showAt(View view) {
        // In PopupWindow, -1 selects the platform's default animation; the window then opens
        // directly below the anchor.
        window.setAnimationStyle(-1);
        window.showAsDropDown(view);
    }

    @Override
    public void bindText(TextView textView, ListItem item, Theme defaultTheme) {
        float f;
        textView.setText(item.getTitle(activity));
        if (item.disabled) {
            // A color of -1 is opaque white (0xFFFFFFFF); alpha 153 of 255 makes disabled items
            // about 60% opaque, and they are also drawn smaller, at 14sp instead of 16sp.
            textView.setTextColor(ColorUtils.setAlphaComponent(-1, 153));
            f = 14.0f;
        } else {
            textView.setTextColor(-1);
            f = 16.0f;
        }
        // Sizes in sp scale with the user's font setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, f);
    }

    @Override
    public List<ListItem> loadItems() {
        // The titles double as keys in onItemSelected, so each title resource must stay unique in
        // this list.
        ArrayList<ListItem> arrayList = new ArrayList<>();
        arrayList.add(ListItem.withTitle(R.string.ring_type_0));
        arrayList.add(ListItem.withTitle(R.string.ring_type_1));
        arrayList.add(ListItem.withTitle(R.string.ring_type_2));
        arrayList.add(ListItem.withTitle(R.string.ring_type_3));
        return arrayList;
    }

    // Match the anchor's width once it has been laid out
    @Override
    public int measureWidth(List<ListItem> list) {
        View view = anchorView;
        // Before layout the anchor reports width 0, so the base measurement is used until the
        // anchor has a real size.
        return (view == null || view.getWidth() <= 0) ? super.measureWidth(list) : anchorView.getWidth();
    }

    @Override
    public void onItemSelected(ListItem item) {
        window.dismiss();
        RingTypeCallback ringTypeCallback;
        int titleRes;
        int type;
        // Maps ring_type_0 to 8, ring_type_1 to 4, ring_type_2 to 2 and ring_type_3 to 1, each a
        // distinct power of two, and passes the value unchanged to the dialog.
        switch (item.titleRes) {
            case R.string.ring_type_0:
                ringTypeCallback = this.listener;
                if (ringTypeCallback != null) {
                    titleRes = R.string.ring_type_0;
                    ((SaveClipDialog) ringTypeCallback).onRingtoneTypePicked(8, titleRes);
                    return;
                }
                return;
            case R.string.ring_type_1:
                ringTypeCallback = this.listener;
                if (ringTypeCallback != null) {
                    type = 4;
                    titleRes = R.string.ring_type_1;
                    ((SaveClipDialog) ringTypeCallback).onRingtoneTypePicked(type, titleRes);
                    return;
                }
                return;
            case R.string.ring_type_2:
                ringTypeCallback = this.listener;
                if (ringTypeCallback != null) {
                    type = 2;
                    titleRes = R.string.ring_type_2;
                    ((SaveClipDialog) ringTypeCallback).onRingtoneTypePicked(type, titleRes);
                    return;
                }
                return;
            case R.string.ring_type_3:
                ringTypeCallback = this.listener;
                if (ringTypeCallback != null) {
                    type = 1;
                    titleRes = R.string.ring_type_3;
                    ((SaveClipDialog) ringTypeCallback).onRingtoneTypePicked(type, titleRes);
                    return;
                }
                return;
            // Any other title does nothing beyond the dismissal above.
            default:
        }
    }
}
