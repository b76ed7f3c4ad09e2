/*
 * Provides an exit-dialog content view that is only a native ad container from AdController for
 * adId. getView hides the container's poster view when purchased is true.
 */
package ad.exit.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.adv.NativeAdsContainer;

import ads.AdController;
import app.base.ToastUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class ExitAdmobView extends ExitDialogView {

	public String adId;
	public NativeAdsContainer adContainer;
	public View posterView;

	public ExitAdmobView(Context context, String adId) {
		super(context);
		this.adId = adId;
	}

	@Override
	public View getView(boolean purchased) {
		View view = super.getView(purchased);
		if (posterView != null)
			ToastUtils.setHidden(posterView, purchased);
		return view;
	}

	@Override
	public View createView(LayoutInflater inflater, boolean purchased) {
		// A null result leaves the cached view null, so the next getView call tries to create the
		// ad again.
		adContainer = AdController.getInstance().createNativeAd(adId, R.layout.adv_exit_dialog_admob);
		if (adContainer != null) {
			// Gives the returned container the id that the dialog layout uses for its ad row.
			adContainer.setId(R.id.appwall_exit_admob_container);
			posterView = adContainer.findViewById(R.id.admob_native_poster);
		}
		return adContainer;
	}

}
