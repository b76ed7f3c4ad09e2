package app.listener;

import androidx.fragment.app.FragmentManager;

import com.prisario.mix.activity.ActivityAudioLibrary;

import app.base.ToastUtils;

public final class LibraryBackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final ActivityAudioLibrary activity;

    @Override
    public final void onBackStackChanged() {
        ActivityAudioLibrary activity = this.activity;
        // The back button shows only while the back stack is non-empty; the toolbar is then
        // refreshed for the new stack state.
        ToastUtils.setVisible(activity.backButton, activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        activity.updateToolbar();
    }

    public LibraryBackStackListener(ActivityAudioLibrary activity) {
        this.activity = activity;
    }
}
