/*
 * A Runnable that opens the audio library for the controls' activity, using request code 10001 for
 * the left deck and 10002 for the right.
 */
package app.ui.sidepanel;

import com.prisario.mix.activity.ActivityAudioLibrary;

public final class AudioLibraryLauncher implements Runnable {
    public final BottomControls controls;

    @Override
    public final void run() {
        SidePanelBase sidePanel = this.controls;
        ActivityAudioLibrary.startForOutput(sidePanel.activity, sidePanel.left ? 10001 : 10002);
    }

    public AudioLibraryLauncher(final BottomControls controls) {
        this.controls = controls;
    }
}
