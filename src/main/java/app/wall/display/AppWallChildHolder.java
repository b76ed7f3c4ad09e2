/*
 * Binds one app-wall cell, inflated into a parent ViewGroup, to a GiftEntity and turns taps into
 * actions. The constructor inflates the layout named by AnimParams and keeps the new child with
 * its image, name, details and badge views. It then calls setGift(null), so the cell starts out
 * showing the AnimParams defaults. setGift refreshes those views when the gift changes.
 * handleAction reads the current gift to record clicks, show a loading dialog, open the gift or
 * start GiftActivity.
 */
package app.wall.display;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import app.support.text.util.MathUtil;
import ads.AppLog;
import ad.request.state.AdManager;
import appwall.AppWallManager;
import app.gift.LoadingDialogHolder;
import app.lib.wall.resource.ResourceUrls;

import music.mixer.audio.effect.dj.mixer.R;

public class AppWallChildHolder {
    public View childView;
    public GiftEntity gift;
    public ImageView imageView;
    public int index;
    public TextView nameView;
    public ImageView newView;
    public ViewGroup parent;
    public AnimParams params;
    public TextView detailsView;

    public AppWallChildHolder(ViewGroup viewGroup, AnimParams animParams) {

        this.parent = viewGroup;
        this.params = animParams;
        // Inflating with the parent as root attaches the new view at the end, so the new view is
        // taken as the parent's last child, and index is its position at creation.
        View.inflate(viewGroup.getContext(), animParams.layoutId, viewGroup);
        this.index = viewGroup.getChildCount() - 1;
        View childAt = viewGroup.getChildAt(this.index);
        this.childView = childAt;
        this.imageView = childAt.findViewById(R.id.appwall_item_image);
        this.nameView = this.childView.findViewById(R.id.appwall_item_name);
        this.detailsView = this.childView.findViewById(R.id.appwall_item_details);
        this.newView = this.childView.findViewById(R.id.appwall_item_new);
        if (AppLog.debug) {
            Log.e("AnimChildHolder", MathUtil.startBuilder("createChildView:").append(viewGroup.getChildCount()).toString());
        }
        setGift(null);
    }

    /**
     * i is a bit mask: 1 records a click and shows a loading dialog, 2 starts GiftActivity, and 4
     * opens the gift; bits 1 and 4 need a current gift. Bits combine, so 5 with a gift records the
     * click, shows the dialog and opens the gift. When nothing is handled, as with 0, or 1 with no
     * gift, GiftActivity starts anyway.
     */
    public void handleAction(int i) {
        Context context = this.parent.getContext();
        GiftEntity giftEntity = this.gift;
        boolean handled = false;
        if ((i & 1) == 1 && giftEntity != null) {
            AppWallManager.getInstance().giftManager.recordClick(giftEntity, true);
            if (context != null) {
                // The dialog is also stored in LoadingDialogHolder.current, and any exception from
                // building or showing it is logged rather than thrown.
                try {
                    (LoadingDialogHolder.current = new LoadingDialogHolder(context, giftEntity, null)).show();
                    AdManager.giftShowCount++;
                } catch (Exception e) {
                    AppLog.logError("GiftDisplayDialog", e);
                }
            }
            // handled is set even when context is null or the dialog failed, so a recorded click
            // never falls through to the GiftActivity default.
            handled = true;
        }
        if ((i & 2) == 2) {
            GiftActivity.start(context, 0);
            handled = true;
        }
        if ((i & 4) == 4 && giftEntity != null) {
            AppWallManager.getInstance().openGift(giftEntity);
            handled = true;
        }
        if (!handled) {
            GiftActivity.start(context, 0);
        }
    }

    public void setGift(GiftEntity giftEntity) {
        if (AppLog.debug) {
            StringBuilder sb = MathUtil.startBuilder("setGiftEntity:");
            sb.append(this.index);
            sb.append(" title:");
            sb.append(giftEntity == null ? "null" : giftEntity.title);
            Log.e("AnimChildHolder", sb.toString());
        }
        // A null gift always repaints the defaults, while the same non-null object, compared by
        // reference, is skipped so its icon is not reloaded.
        if (giftEntity == null || this.gift != giftEntity) {
            this.gift = giftEntity;
            ImageView image = this.imageView;
            if (image != null) {
                AppLog.displayImage(image, giftEntity == null ? null : giftEntity.icon, this.params.defaultImage);
            }
            TextView name = this.nameView;
            if (name != null) {
                GiftEntity nameGift = this.gift;
                name.setText(nameGift == null ? this.params.defaultTitle : nameGift.title);
            }
            TextView details = this.detailsView;
            if (details != null) {
                GiftEntity detailsGift = this.gift;
                details.setText(detailsGift == null ? this.params.defaultDetails : detailsGift.details);
            }
            if (this.newView != null) {
                GiftEntity badgeGift = this.gift;
                // 8 is View.GONE and 0 is View.VISIBLE. The badge stays hidden unless the gift has
                // a new or hot mark, and new wins when both are set.
                int visibility = 8;
                if (badgeGift != null) {
                    // badges[0]: new, badges[1]: hot
                    boolean[] badges = ResourceUrls.getBadges(badgeGift);
                    if (badges[0]) {
                        this.newView.setImageResource(R.drawable.new_image);
                        visibility = 0;
                    } else if (badges[1]) {
                        this.newView.setImageResource(R.drawable.appwall_hot);
                        visibility = 0;
                    }
                }
                this.newView.setVisibility(visibility);
            }
        }
    }

}
