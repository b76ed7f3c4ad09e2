package app.listener;

import androidx.fragment.app.FragmentManager;

import com.prisario.mix.activity.ActivityAudioLibrary;

public final class LibraryBackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final ActivityAudioLibrary activity;

    @Override
    public final void onBackStackChanged() {
        // The page now on top of the stack takes over the floating button and the selection bar.
        this.activity.onCustomInit();
    }

    public LibraryBackStackListener(ActivityAudioLibrary activity) {
        this.activity = activity;
    }
}
