/*
 * On a click allowed by AndroidUtils.isClickAllowed(), shows a new DialogNewPlaylist with a null
 * tag through the support fragment manager of the button's activity. The context cast needs a
 * BaseActivity and runs before the click check.
 */
package app.mix.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.view.CustomFloatingActionButton;

import app.mix.dialog.DialogNewPlaylist;
import app.privacy.AndroidUtils;

public final class FabClickListener implements View.OnClickListener {
    public final CustomFloatingActionButton button;

    public FabClickListener(CustomFloatingActionButton button) {
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity context = (BaseActivity) button.getContext();
        if (AndroidUtils.isClickAllowed()) {
            new DialogNewPlaylist().show(context.getSupportFragmentManager(), null);
        }
    }
}
