/*
 * Shows a popup list of rotate periods beside an anchor view and passes the chosen period to
 * AlbumRotatePanel.setRotatePeriod. The constructor picks the row that matches the current value,
 * sets the theme color and layout side, then places the arrow. loadItems builds one row per speed
 * rate and stores each row's index so onItemSelected can map it back to the rate. getLocation,
 * getGravity and showAt position the window and scroll to the selected row.
 */
package ui.popup.rotate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.audio.library.ActivityPopupBase;
import app.popup.ListItem;
import app.privacy.AndroidUtils;
import app.ui.sidepanel.AlbumRotatePanel;

import ads.AppLog;
import app.style.Theme;
import app.config.DefaultNames;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Popup listing the rotate periods from DefaultNames.speedRates; the left and right variants differ in
 * layout, theme color and horizontal placement.
 */
public class RotatePeriodPopup extends ActivityPopupBase {

    public AlbumRotatePanel callback;
    public int selectedIndex;
    public int maxHeight;
    public int popupWidth;
    /**
     * Text color of the selected row, chosen by side.
     */
    public final int themeColor;
    public boolean left;

    public RotatePeriodPopup(BaseDJMusicActivity musicActivity, AlbumRotatePanel callback, int maxHeight, int dialogHeight, float selectedPitch, boolean left) {
        super(musicActivity, false);
        this.callback = callback;
        this.popupWidth = AndroidUtils.dpToPx(this.activity, 126f);
        this.maxHeight = maxHeight;
        this.left = left;
        int selectedIndex = -1;
        float[] speeds = DefaultNames.speedRates;
        if (speeds != null && speeds.length != 0) {
            for (int i = 0; i < speeds.length; i++) {
                // Exact float equality: a value not stored identically in speedRates finds no row.
                if (selectedPitch == speeds[i]) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        this.selectedIndex = selectedIndex;
        // 找不到对应值时默认选中索引 9
        if (this.selectedIndex == -1) {
            this.selectedIndex = 9;
        }
        // left and themeColor are set before inflateContent, and getLayoutId and bindText read
        // them.
        this.themeColor = musicActivity.getResources().getColor(left ? R.color.theme_color_left : R.color.theme_color_right);
        inflateContent();
        // 调整箭头位置
        View arrow = container.findViewById(R.id.arrow);
        ViewGroup.LayoutParams arrowParams = arrow.getLayoutParams();
        if (arrowParams instanceof FrameLayout.LayoutParams) {
            int arrowHeight = (int) musicActivity.getResources().getDimension(R.dimen.rotate_period_arrow_layout_height);
            ((FrameLayout.LayoutParams) arrowParams).bottomMargin = dialogHeight - arrowHeight / 2;
            arrow.setLayoutParams(arrowParams);
        }
    }

    @Override
    public int getItemHeight(Context context) {
        return (int) context.getResources().getDimension(R.dimen.popup_item_height);
    }

    @Override
    public int measureWidth(List<ListItem> listItems) {
        // The width is fixed at 126 dp whatever the item text.
        return popupWidth;
    }

    @Override
    public void bindBackground(View item, ListItem listItem, Theme theme) {
        item.setBackground(AndroidUtils.createRectBackground(0, AppLog.getBackgroundColor(false)));
    }

    @Override
    public void bindText(TextView textView, ListItem listItem, Theme theme) {
        textView.setText(listItem.getTitle(activity));
        // Only the selected row takes the theme color; the others are white.
        textView.setTextColor(listItem.selected ? themeColor : Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.eq_effect_name_text_size));
        textView.setGravity(Gravity.CENTER);
    }

    @Override
    public void bindIcon(ImageView imageView, ListItem listItem, Theme theme) {

    }

    @Override
    public int computeHeight(List<ListItem> listItems) {
        int height = listItems.size() * (int) activity.getResources().getDimension(R.dimen.popup_item_height);
        // Rows stack at the item height but are capped at maxHeight; e.g. 20 rows of 40 px give
        // 800, which a maxHeight of 500 limits to 500.
        return Math.min(maxHeight, height);
    }

    @Override
    public List<ListItem> loadItems() {
        List<ListItem> items = new ArrayList<>();
        for (int i = 0; i < DefaultNames.speedRates.length; i++) {
            // The item's index is stored here and read back as titleRes in onItemSelected, so this
            // list's order must match DefaultNames.speedRates.
            ListItem item = ListItem.withSelected(i, selectedIndex == i);
            // A rate of 4.0f shows as "4.0s", since float concatenation keeps the decimal.
            item.title = DefaultNames.speedRates[i] + "s";
            items.add(item);
        }
        return items;
    }

    @Override
    public void onItemSelected(ListItem listItem) {
        // The window is dismissed before the callback, which gets the rate at the stored index.
        window.dismiss();
        int index = listItem.titleRes;
        callback.setRotatePeriod(DefaultNames.speedRates[index], true);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.PopupFadeAnim;
    }

    @Override
    public int getLayoutId() {
        return left ? R.layout.popup_rotate_period_left : R.layout.popup_rotate_period_right;
    }

    @Override
    public Drawable getBackground() {
        // The window itself draws nothing behind the inflated layout.
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public int getGravity() {
        return Gravity.LEFT | Gravity.BOTTOM;
    }

    @Override
    public int[] getLocation(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int margin = AndroidUtils.dpToPx(activity, 4f);
        if (this.left) {
            // The left variant opens to the right of the anchor with a 4 dp gap; e.g. anchor x
            // 100, width 50 and an 8 px gap give x 158.
            location[0] = location[0] + view.getWidth() + margin;
        } else {
            // The right variant ends one gap before the anchor; e.g. anchor x 600, popupWidth 252
            // and an 8 px gap give x 340.
            location[0] = location[0] - popupWidth - margin;
        }
        // Only x follows the anchor; y stays 0.
        location[1] = 0;
        return location;
    }

    @Override
    public void showAt(View view) {
        super.showAt(view);
        // Scrolls after showing so the selected row sits 100 dp below the top of the list.
        listView.setSelectionFromTop(selectedIndex, AndroidUtils.dpToPx(activity, 100));
    }
}
