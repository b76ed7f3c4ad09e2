/*
 * Finds the activity's floating button and a SelectionBar shared per content view for a fragment.
 * release detaches both from their content.
 */
package ui.base;

import android.widget.FrameLayout;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.view.CustomFloatingActionButton;

import app.audio.library.SelectionBar;
import app.util.AppUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class FragmentHost {

    public final CustomFloatingActionButton floatButton;
    public final SelectionBar selectionView;

    public FragmentHost(BaseActivity activity) {
        floatButton = activity.findViewById(R.id.main_float_button);
        // The button is allowed to show but starts hidden.
        floatButton.setAllowShown(true);
        floatButton.hide(false);

        AppUtils.applyThemeColor(activity, floatButton);

        FrameLayout contentView = activity.findViewById(android.R.id.content);
        // The selection bar is shared through a tag on the content view.
        SelectionBar bar = (SelectionBar) contentView.getTag(R.id.audio_selection_view);
        // The bar is created only the first time, and later hosts on the same content view reuse
        // it.
        if (bar == null) {
            bar = new SelectionBar(activity, contentView);
            contentView.setTag(R.id.audio_selection_view, bar);
        }
        selectionView = bar;
    }

    public void release() {
        // Passing null detaches the button from any RecyclerView.
        floatButton.attachToRecyclerView(null);
        // Clears the bar's item set so it holds no items.
        selectionView.setAudioItemSet(null, null);
    }
}
