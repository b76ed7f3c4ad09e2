/*
 * Builds the gift dialog's content view and handles its clicks. createView inflates
 * dialog_appwall_display, fills icon, title and formatted details from the gift, gives the install
 * button a rounded ripple background, and registers this object as click listener on the install
 * button, icon, name, details and close button. GiftDialogBase.getView caches the result, so
 * createView runs once per instance.
 */
package app.gift.display;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;
import appwall.AppWallManager;
import app.gift.LoadingDialogHolder;
import app.lib.wall.resource.ResourceUrls;
import app.privacy.AndroidUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class GiftDialogView extends GiftDialogBase implements View.OnClickListener {


    public GiftDialogView(Context context, GiftEntity giftEntity) {
        super(context, giftEntity);
    }

    @Override
    public void onClick(View view) {
        // Every click first dismisses the current loading dialog; any registered view other than
        // the close button then opens the gift through AppWallManager, while close only dismisses.
        LoadingDialogHolder.dismissCurrent();
        if (view.getId() != R.id.appwall_dialog_close) {
            Context context = view.getContext();
            AppWallManager instance = AppWallManager.getInstance();
            instance.openGift(this.gift);
        }
    }

    /**
     * The landscape flag is not used here. Inflating with a null parent means the root's layout
     * params from the XML are not applied.
     */
    @Override
    public View createView(boolean landscape) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.dialog_appwall_display, null);
        ImageView imageView = inflate.findViewById(R.id.appwall_image);
        AppLog.displayGiftIcon(imageView, this.gift.icon);
        TextView nameView = inflate.findViewById(R.id.appwall_name);
        nameView.setText(this.gift.title);
        TextView detailsView = inflate.findViewById(R.id.appwall_details);
        detailsView.setText(ResourceUrls.formatDetails(this.context, this.gift.details, R.drawable.gift_display_rocket_2));
        TextView installView = inflate.findViewById(R.id.appwall_dialog_install);
        // A 3dp corner radius converted to pixels for the install button's ripple background.
        int dpToPx = AndroidUtils.dpToPx(this.context, 3.0f);
        installView.setBackground(AndroidUtils.createRoundRectRippleBackground(this.context.getResources().getColor(R.color.appwall_color_install_green), 872415231, dpToPx));

        installView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        detailsView.setOnClickListener(this);
        inflate.findViewById(R.id.appwall_dialog_close).setOnClickListener(this);
        return inflate;
    }
}
