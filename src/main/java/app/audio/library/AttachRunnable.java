/*
 * Deferred task that passes a FragmentHost to the library's current tab fragment through
 * releaseViews, or calls the host's own release directly when no tab fragment is current.
 */
package app.audio.library;

import java.util.Objects;

import ui.base.BaseTabFragment;
import ui.base.FragmentHost;

public final class AttachRunnable implements Runnable {
    public final AudioLibraryFragment host;
    public final FragmentHost callback;

    public AttachRunnable(AudioLibraryFragment host, FragmentHost callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AudioLibraryFragment host = this.host;
        FragmentHost callback = this.callback;
        Objects.requireNonNull(host);
        try {
            // The cast throws if the current fragment is not a BaseTabFragment; the catch below
            // prints that and any other failure instead of letting the task crash.
            BaseTabFragment fragment = (BaseTabFragment) host.getCurrentFragment();
            if (fragment != null) {
                fragment.releaseViews(callback);
            } else {
                callback.release();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
