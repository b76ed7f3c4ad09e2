/*
 * Fragment base that themes its root view tree once the view is created. It stays in AudioList's
 * listener list from view creation until view destruction. Its refresh, onEvent and tag callback
 * do nothing, so subclasses override only what they need, as AudioListFragment does with refresh
 * and onEvent.
 */
package app.ringtone.audio.dialog;

import android.os.Bundle;
import android.view.View;

import com.prisario.ringtone.activity.base.BaseActivity;

import app.style.Theme;
import app.style.ThemeManager;
import app.style.ThemeViewCallback;
import app.ui.sheet.BaseFragment;
import app.ringtone.player.AudioList;

public abstract class ThemedFragment extends BaseFragment<BaseActivity> implements Refreshable, ThemeViewCallback {

    @Override
    public void onDestroyView() {
        // Removed before super, so no AudioList event reaches a fragment whose view is going away.
        AudioList.getInstance().listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Theme theme = ThemeManager.getInstance().getStyle();
        ThemeManager.getInstance().applyToTree(rootView, theme, this);
        AudioList audioList = AudioList.getInstance();
        // The contains check stops a recreated view from adding the same fragment twice.
        if (!audioList.listeners.contains(this)) {
            audioList.listeners.add(this);
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onEvent(Object event) {
    }

    @Override
    public boolean onTagMatched(Theme theme, Object tag, View view) {
        return false;
    }
}
