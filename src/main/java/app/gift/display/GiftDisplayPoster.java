/*
 * Binds the poster variant of the gift screen, whose poster bitmap was taken from the image cache
 * by GiftDisplay.create. bindViews sets the poster, title and details, then in portrait sizes the
 * poster by the screen's height-to-width ratio. It then decides the details line spacing, loads
 * the icon and sends clicks from every shown element, poster included, to GiftDisplay.onClick.
 */
package app.gift.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.view.GiftPosterView;

import app.base.ResUtils;
import ads.AppLog;
import app.lib.wall.resource.ResourceUrls;
import app.privacy.AndroidUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class GiftDisplayPoster extends GiftDisplay {
    public Bitmap posterBitmap;

    @Override
    public void bindViews() {
        ImageView imageView = this.activity.findViewById(R.id.gift_display_icon);
        GiftPosterView giftPosterView = this.activity.findViewById(R.id.gift_display_poster);
        giftPosterView.setImageBitmap(this.posterBitmap);
        TextView titleView = this.activity.findViewById(R.id.gift_display_title);
        TextView detailsView = this.activity.findViewById(R.id.gift_display_des);
        titleView.setText(this.gift.title);
        detailsView.setText(ResourceUrls.formatDetails(this.activity, this.gift.details, R.drawable.gift_display_rocket));

        // 竖屏时按屏幕高宽比调整海报的权重、边距和描述文字
        if (!this.landscape) {
            // The poster's layout params are cast to LinearLayout.LayoutParams, so its parent in
            // the portrait layout must be a LinearLayout; if none are set yet, full-width,
            // zero-height params are created.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) giftPosterView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            }
            int width = ResUtils.getScreenWidth(this.activity);
            int height = ResUtils.getScreenHeight(this.activity);
            // Nothing is changed when either screen dimension is not positive, which also avoids
            // dividing by zero.
            if (width > 0 && height > 0) {
                float ratio = ((float) height) / ((float) width);
                // Taller screens get a smaller poster weight and larger text: 800x1280 gives 1.6
                // (weight 100, 8dp, 13sp), 1080x1920 gives about 1.778 (weight 100, 12dp, 14sp),
                // and 1080x2340 gives about 2.17 (weight 20, 4dp, 15sp).
                if (ratio < 1.67f) {
                    layoutParams.weight = 100.0f;
                    layoutParams.topMargin = AndroidUtils.dpToPx(this.activity, 8.0f);
                    detailsView.setLineSpacing(detailsView.getLineSpacingExtra(), 1.1f);
                    detailsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                } else if (ratio < 1.78f) {
                    layoutParams.weight = 100.0f;
                    layoutParams.topMargin = AndroidUtils.dpToPx(this.activity, 12.0f);
                    detailsView.setLineSpacing(detailsView.getLineSpacingExtra(), 1.2f);
                    detailsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                } else if (ratio < 2.0f) {
                    layoutParams.weight = 30.0f;
                    layoutParams.topMargin = AndroidUtils.dpToPx(this.activity, 16.0f);
                    detailsView.setLineSpacing(detailsView.getLineSpacingExtra(), 1.3f);
                    detailsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                } else {
                    layoutParams.weight = 20.0f;
                    layoutParams.topMargin = AndroidUtils.dpToPx(this.activity, 4.0f);
                    detailsView.setLineSpacing(detailsView.getLineSpacingExtra(), 1.4f);
                    detailsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                }
                // The bottom margin is the top margin minus the details text size in pixels, read
                // after setTextSize; if 12dp comes to 36px and 14sp to 42px, it is -6px.
                layoutParams.bottomMargin = (int) (((float) layoutParams.topMargin) - detailsView.getTextSize());
                giftPosterView.setLayoutParams(layoutParams);
            }
        }


        // The line-spacing multiplier that stays is set here: 1.4 in portrait with a smallest
        // width of at least 360dp, else 1.0; the spacing extra is kept as it is.
        if (this.activity.getResources().getConfiguration().smallestScreenWidthDp >= 360 && !this.landscape) {
            detailsView.setLineSpacing(detailsView.getLineSpacingExtra(), 1.4f);
        } else {
            detailsView.setLineSpacing(detailsView.getLineSpacingExtra(), 1.0f);
        }
        AppLog.displayGiftIcon(imageView, this.gift.icon);
        imageView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        detailsView.setOnClickListener(this);
        this.activity.findViewById(R.id.gift_display_close).setOnClickListener(this);
        this.activity.findViewById(R.id.appwall_details_group).setOnClickListener(this);
        this.activity.findViewById(R.id.gift_display_download).setOnClickListener(this);
        this.activity.findViewById(R.id.gift_display_poster).setOnClickListener(this);
    }

    public GiftDisplayPoster(Activity activity, GiftEntity gift, boolean landscape, Bitmap bitmap) {
        super(activity, gift, landscape);
        this.posterBitmap = bitmap;
    }

    @Override
    public int getLayoutId() {
        return this.landscape ? R.layout.activity_gift_display_poster_land : R.layout.activity_gift_display_poster;
    }
}
