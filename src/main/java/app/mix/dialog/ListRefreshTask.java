/*
 * Runnable that shows the soft keyboard for the rename dialog's name field, using the dialog's
 * activity.
 */
package app.mix.dialog;

import app.privacy.AndroidUtils;

public final class ListRefreshTask implements Runnable {
    public final AudioItemRenameDialog owner;

    public ListRefreshTask(AudioItemRenameDialog dialog) {
        owner = dialog;
    }

    @Override
    public final void run() {
        AudioItemRenameDialog dialog = owner;
        AndroidUtils.showKeyboard(dialog.nameEdit, dialog.activity);
    }
}
