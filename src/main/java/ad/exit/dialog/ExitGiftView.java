/*
 * Builds an exit-dialog content view that promotes a single GiftEntity. createView inflates the
 * gift layout, fills in the icon, title and details, and makes each of these parts clickable.
 * getView decides on each call whether the large poster is shown. Every click, including one on
 * the poster when it is visible, passes the gift to AppWallManager.
 */
package ad.exit.dialog;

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

import music.mixer.audio.effect.dj.mixer.R;

public class ExitGiftView extends ExitDialogView implements View.OnClickListener {

	public SquareImageView posterView;
	public final GiftEntity gift;

	public ExitGiftView(Context context, GiftEntity candidate) {
		super(context);
		this.gift = candidate;
	}

	@Override
	public View getView(boolean purchased) {
		View view = super.getView(purchased);
		// The poster is shown only when not purchased, when the gift has a poster marked as
		// cached, and when the cached bitmap loads with a positive width; in every other case it
		// is set to GONE.
		boolean bloaded = false;
		if ((!purchased) && (gift.poster != null) && gift.posterCached) {
			Bitmap bitmap = AppLog.loadCachedBitmap(gift.poster);
			if (bitmap != null && bitmap.getWidth() > 0) {
				bloaded = true;
				posterView.setImageBitmap(bitmap);
				posterView.setRatio(0.569f);
				posterView.setOnClickListener(this);
			}
		}
		if (!bloaded)
			posterView.setVisibility(View.GONE);
		return view;
	}

	@Override
	public View createView(LayoutInflater inflater, boolean purchased) {
		View view = inflater.inflate(R.layout.adv_exit_dialog_gift, null);
		posterView = view.findViewById(R.id.appwall_poster);

		ImageView imageView = view.findViewById(R.id.appwall_image);
		TextView textView = view.findViewById(R.id.appwall_name);
		TextView detailsView = view.findViewById(R.id.appwall_details);

		AppLog.displayGiftIcon(imageView, gift.icon);
		textView.setText(gift.title);
		detailsView.setText(gift.details);

		imageView.setOnClickListener(this);
		textView.setOnClickListener(this);
		detailsView.setOnClickListener(this);
		view.findViewById(R.id.appwall_details_group).setOnClickListener(this);
		view.findViewById(R.id.appwall_dialog_install).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		AppWallManager.getInstance().openGift(gift);
	}

}
