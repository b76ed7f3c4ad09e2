/*
 * Binds an AppWallLayout's existing image, name, details and badge views to a GiftEntity, using
 * the AnimParams defaults whenever no gift is set. Unlike the inflating cell holder, it looks the
 * views up in the given layout. The constructor calls setGift(null), so the defaults show straight
 * away.
 */
package app.wall.display;

import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.AppWallLayout;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.model.switcher.AnimParams;

import ads.AppLog;

import music.mixer.audio.effect.dj.mixer.R;

public class AppWallItemHolder {
    public GiftEntity gift;
    public AppWallLayout layout;
    public ImageView imageView;
    public TextView nameView;
    public ImageView newView;
    public AnimParams params;
    public TextView detailsView;

    public AppWallItemHolder(AppWallLayout appWallLayout, AnimParams animParams) {

        this.layout = appWallLayout;
        this.params = animParams;
        // Any of the four lookups may yield null when the layout lacks that id; setGift skips null
        // views.
        this.imageView = this.layout.findViewById(R.id.appwall_item_image);
        this.nameView = this.layout.findViewById(R.id.appwall_item_name);
        this.detailsView = this.layout.findViewById(R.id.appwall_item_details);
        this.newView = this.layout.findViewById(R.id.appwall_item_new);
        setGift(null);
    }

    public void setGift(GiftEntity giftEntity) {
        // Only a different object, compared by reference, or a null gift repaints, so setting the
        // same entity again changes nothing.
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
                // The badge starts as View.GONE (8) and becomes View.VISIBLE (0) when the new or
                // hot badge applies, with new taking precedence.
                int visibility = 8;
                if (badgeGift != null) {
                    // badges[0]: new, badges[1]: hot
                    boolean[] badges = app.lib.wall.resource.ResourceUrls.getBadges(badgeGift);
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
