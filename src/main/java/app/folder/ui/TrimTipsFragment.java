/*
 * Shows the audio editor tips page with a back toolbar. When the activity's root view is a
 * CallbackLayout, it first registers this page's view with it through a ViewCallback and asks for
 * window insets to be applied again. The tips image is swapped when DefaultNames.enabled is false.
 */
package app.folder.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import androidx.core.view.ViewCompat;

import com.prisario.ringtone.activity.base.BaseActivity;

import app.base.ResUtils;
import app.config.DefaultNames;
import app.ringtone.audio.dialog.ThemedFragment;

import app.lib.base.widget.CallbackLayout;
import app.lib.base.widget.ViewCallback;

import music.mixer.audio.effect.dj.mixer.R;

public class TrimTipsFragment extends ThemedFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trim_tips;
    }

    @Override
    public void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = ((BaseActivity) activity).rootView;
        if (rootView != null) {
            View[] views = new View[]{contentView};
            // Each view in the array is wrapped in a ViewCallback and added to the root
            // CallbackLayout; any other root type gets no callback.
            if (rootView instanceof CallbackLayout) {
                CallbackLayout callbackLayout = (CallbackLayout) rootView;
                for (View callbackView : views) {
                    callbackLayout.addCallback(new ViewCallback(callbackView));
                }
            }
            // Insets are requested again even without a CallbackLayout, as long as the activity
            // has a root view.
            ViewCompat.requestApplyInsets(rootView);
        }
        ResUtils.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_editor_tips);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        // With DefaultNames.enabled false, the tips image is replaced by tips_icon_5_1; otherwise
        // the layout's own image stays.
        if (!DefaultNames.enabled) {
            ((ImageView) contentView.findViewById(R.id.guid_tools_tips)).setImageResource(R.drawable.tips_icon_5_1);
        }
    }
}
