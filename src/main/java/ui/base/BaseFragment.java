/*
 * Base for deck fragments that listens to MusicLibrary while its view exists. Its refresh and
 * onEvent do nothing, and getDJSettings returns null, so subclasses override what they need.
 */
package ui.base;

import android.os.Bundle;
import android.view.View;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.core.mixer.library.EventListener;
import app.core.mix.library.MusicLibrary;
import app.ui.sidepanel.FragmentState;

public abstract class BaseFragment extends BaseTabFragment<BaseDJMusicActivity> implements EventListener {
    @Override
    public void onDestroyView() {
        // The fragment unregisters before the view is torn down, so it gets no events without a
        // view.
        MusicLibrary.getInstance().listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment registers only after the base setup, so events arrive once the view exists.
        MusicLibrary.getInstance().listeners.add(this);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onEvent(Object message) {
    }

    public FragmentState getDJSettings() {
        return null;
    }

}
