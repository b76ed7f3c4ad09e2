/*
 * Runnable that shows the soft keyboard for the new-playlist dialog's name field, using its
 * activity.
 */
package app.mix.dialog;

import app.privacy.AndroidUtils;

public final class RefreshTask implements Runnable {
    public final DialogNewPlaylist owner;

    public RefreshTask(DialogNewPlaylist dialog) {
        owner = dialog;
    }

    @Override
    public final void run() {
        DialogNewPlaylist dialog = owner;
        AndroidUtils.showKeyboard(dialog.nameEdit, dialog.activity);
    }
}
