/*
 * Dialog content that shows the gift with its poster bitmap in portrait. getView sends landscape
 * requests to an inner GiftDialogView created in the constructor, which keeps its own cached view.
 * Portrait requests use this class's cache, so one instance may hold both views. Clicks on either
 * view end in an onClick that dismisses the current loading dialog and opens the gift unless the
 * close button was hit.
 */
package app.gift.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.view.SquareImageView;

import ads.AppLog;
import appwall.AppWallManager;
import app.gift.LoadingDialogHolder;
import app.privacy.AndroidUtils;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * 带海报图片的礼物弹窗，横屏时改用无图的弹窗
 */
public class GiftImageDialogView extends GiftDialogBase implements View.OnClickListener {

    public Bitmap poster;
    public GiftDialogView dialogView;

    public GiftImageDialogView(Context context, GiftEntity giftEntity, Bitmap bitmap) {
        super(context, giftEntity);
        this.poster = bitmap;
        this.dialogView = new GiftDialogView(context, giftEntity);
    }

    @Override
    public View getView(boolean landscape) {
        if (landscape) {
            return this.dialogView.getView(true);
        }
        return super.getView(false);
    }

    @Override
    public View createView(boolean landscape) {
        // Unlike GiftDialogView, no details text is set here; the details group only acts as a
        // click target.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.dialog_appwall_image_display, null);
        ImageView imageView = inflate.findViewById(R.id.appwall_image);
        AppLog.displayGiftIcon(imageView, this.gift.icon);
        TextView nameView = inflate.findViewById(R.id.appwall_name);
        nameView.setText(this.gift.title);

        TextView installView = inflate.findViewById(R.id.appwall_dialog_install);
        int radius = AndroidUtils.dpToPx(this.context, 3.0f);
        installView.setBackground(AndroidUtils.createRoundRectRippleBackground(this.context.getResources().getColor(R.color.appwall_color_install_green), 872415231, radius));
        SquareImageView posterView = inflate.findViewById(R.id.appwall_poster);
        posterView.setImageBitmap(this.poster);
        // The poster view's ratio becomes height over width, so a 1024x512 poster gives 0.5; it is
        // left unchanged for a null bitmap or zero width, which would divide by zero.
        if (this.poster != null && this.poster.getWidth() > 0) {
            posterView.setRatio(((float) this.poster.getHeight()) / ((float) this.poster.getWidth()));
        }

        installView.setOnClickListener(this);
        posterView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        inflate.findViewById(R.id.appwall_dialog_close).setOnClickListener(this);
        inflate.findViewById(R.id.appwall_details_group).setOnClickListener(this);
        return inflate;
    }

    /**
     * Same handling as GiftDialogView: dismiss first, then open the gift for any registered view
     * except the close button.
     */
    @Override
    public void onClick(View view) {
        LoadingDialogHolder.dismissCurrent();
        if (view.getId() != R.id.appwall_dialog_close) {
            Context context = view.getContext();
            AppWallManager instance = AppWallManager.getInstance();
            instance.openGift(this.gift);
        }
    }
}
