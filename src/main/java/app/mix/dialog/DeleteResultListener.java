/*
 * Carries the list of items being deleted and the activity that asked for it, for use as an
 * AudioDeleter.Listener.
 */
package app.mix.dialog;

import com.prisario.mix.base.BaseActivity;

import app.audio.delete.AudioDeleter;

import java.util.List;

public final class DeleteResultListener implements AudioDeleter.Listener {
    public final List items;
    public final BaseActivity activity;

    public DeleteResultListener(List list, BaseActivity baseActivity) {
        items = list;
        activity = baseActivity;
    }
}
