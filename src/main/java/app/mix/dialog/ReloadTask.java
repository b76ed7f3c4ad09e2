/*
 * Runnable that shows the soft keyboard for the playlist rename dialog's name field, using its
 * activity.
 */
package app.mix.dialog;

import app.privacy.AndroidUtils;

public final class ReloadTask implements Runnable {
    public final PlaylistRenameDialog owner;

    public ReloadTask(PlaylistRenameDialog dialog) {
        owner = dialog;
    }

    @Override
    public final void run() {
        PlaylistRenameDialog dialog = owner;
        AndroidUtils.showKeyboard(dialog.nameEdit, dialog.activity);
    }
}
