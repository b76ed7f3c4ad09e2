/*
 * A Runnable that opens the audio library for the panel's activity with the request code fixed at
 * construction (10001 or 10002 when created by AlbumRotatePanel).
 */
package app.ui.sidepanel;

import com.prisario.mix.activity.ActivityAudioLibrary;

public final class DelayedLibraryLauncher implements Runnable {
    public final AlbumRotatePanel panel;
    public final int requestCode;

    @Override
    public final void run() {
        ActivityAudioLibrary.startForOutput(this.panel.activity, this.requestCode);
    }
    public DelayedLibraryLauncher(final AlbumRotatePanel panel, final int requestCode) {
        this.panel = panel;
        this.requestCode = requestCode;
    }
}
