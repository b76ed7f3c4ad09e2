/*
 * Click handler that, when AndroidUtils.isClickAllowed() returns true, builds a
 * QueueTouchController with an empty argument Bundle and shows it through the hosting activity's
 * showFragment, passing true.
 */
package app.mix.ui;

import android.os.Bundle;
import android.view.View;

import com.prisario.base.activity.BActivity;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.view.CustomFloatingActionButton;

import app.audio.library.QueueTouchController;
import app.privacy.AndroidUtils;

public final class AudioListClickListener implements View.OnClickListener {
    public final CustomFloatingActionButton button;

    public AudioListClickListener(CustomFloatingActionButton button) {
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // The cast runs before the click check, so the button's context must be a BaseActivity or
        // every click throws ClassCastException.
        BActivity context = (BaseActivity) button.getContext();
        if (AndroidUtils.isClickAllowed()) {
            QueueTouchController controller = new QueueTouchController();
            controller.setArguments(new Bundle());
            context.showFragment(controller, true);
        }
    }
}
