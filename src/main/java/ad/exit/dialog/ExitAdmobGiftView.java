/*
 * Builds an exit-dialog content view that shows one promoted gift (icon, title, details) together
 * with an optional native ad. createView inflates the combined layout and fills the gift row from
 * the GiftEntity. If AdController returns a native ad container for adId, createView adds it to
 * the ad row. getView then hides both parts when purchased is true, and a click on the gift row
 * hands the gift to AppWallManager.
 */
package ad.exit.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.adv.dialog.layout.AdmobNativeLayout;
import com.prisario.appwall.GiftEntity;

import ads.AdController;
import ads.AppLog;
import app.base.ToastUtils;
import appwall.AppWallManager;

import music.mixer.audio.effect.dj.mixer.R;

public class ExitAdmobGiftView extends ExitDialogView implements View.OnClickListener {

	public String adId;
	public ViewGroup giftContainer;
	public AdmobNativeLayout nativeLayout;
	public final GiftEntity gift;

	public ExitAdmobGiftView(Context context, String adId, GiftEntity candidate) {
		super(context);
		this.adId = adId;
		this.gift = candidate;
	}

	@Override
	public View getView(boolean purchased) {
		View view = super.getView(purchased);
		// nativeLayout stays null when no native ad container was created, so in that case only
		// the gift row is shown or hidden here.
		if (nativeLayout != null)
			ToastUtils.setHidden(nativeLayout, purchased);
		if (giftContainer != null)
			ToastUtils.setHidden(giftContainer, purchased);
		return view;
	}

	@Override
	public View createView(LayoutInflater inflater, boolean purchased) {
		View view = inflater.inflate(R.layout.adv_exit_dialog_admob_with_gift, null);
		giftContainer = view.findViewById(R.id.adv_exit_gift_container);
		giftContainer.setOnClickListener(this);
		ImageView image = giftContainer.findViewById(R.id.appwall_image);
		TextView name = giftContainer.findViewById(R.id.appwall_name);
		TextView details = giftContainer.findViewById(R.id.appwall_details);
		AppLog.displayGiftIcon(image, gift.icon);
		name.setText(gift.title);
		details.setText(gift.details);

		// A null container means no ad is added, and the dialog then shows only the gift row; the
		// layout argument is the ad's own layout, not the dialog's.
		NativeAdsContainer adContainer = AdController.getInstance().createNativeAd(adId, R.layout.adv_exit_dialog_admob);
		if (adContainer != null) {
			nativeLayout = adContainer.findViewById(R.id.admob_native_poster);
			adContainer.setOnNativeViewChangedListener(new NativeAdsContainer.OnNativeViewChangedListener() {});
			LinearLayout frameLayout = view.findViewById(R.id.appwall_exit_admob_container);
			frameLayout.addView(adContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		AppWallManager.getInstance().openGift(gift);
	}

}
