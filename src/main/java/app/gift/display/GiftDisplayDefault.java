/*
 * Binds the icon-only gift screen: it fills icon, title and details formatted with the rocket
 * drawable, and routes clicks on those, the details group, and the download and close buttons to
 * GiftDisplay.onClick.
 */
package app.gift.display;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;
import app.lib.wall.resource.ResourceUrls;

import music.mixer.audio.effect.dj.mixer.R;

public class GiftDisplayDefault extends GiftDisplay {
    @Override
    public void bindViews() {
        ImageView imageView = this.activity.findViewById(R.id.gift_display_icon);
        TextView titleView = this.activity.findViewById(R.id.gift_display_title);
        TextView detailsView = this.activity.findViewById(R.id.gift_display_des);
        titleView.setText(this.gift.title);
        detailsView.setText(ResourceUrls.formatDetails(this.activity, this.gift.details, R.drawable.gift_display_rocket));
        AppLog.displayGiftIcon(imageView, this.gift.icon);
        imageView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        detailsView.setOnClickListener(this);
        this.activity.findViewById(R.id.appwall_details_group).setOnClickListener(this);
        this.activity.findViewById(R.id.gift_display_close).setOnClickListener(this);
        this.activity.findViewById(R.id.gift_display_download).setOnClickListener(this);
    }

    public GiftDisplayDefault(Activity activity, GiftEntity gift, boolean landscape) {
        super(activity, gift, landscape);
    }

    @Override
    public int getLayoutId() {
        // Landscape selects activity_gift_display_land, otherwise activity_gift_display; bindViews
        // expects the ids it looks up to exist in whichever layout was set.
        return this.landscape ? R.layout.activity_gift_display_land : R.layout.activity_gift_display;
    }
}
