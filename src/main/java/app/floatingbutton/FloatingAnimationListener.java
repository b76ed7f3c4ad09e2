/*
 * Keeps a floating button visible on a software layer while an animation runs, then restores its
 * saved layer type and its visibility field.
 */
package app.floatingbutton;

import android.view.View;
import android.view.animation.Animation;

import com.prisario.libfloatingbutton.FloatingActionButton;

import app.base.AnimationListenerAdapter;

public class FloatingAnimationListener extends AnimationListenerAdapter {
    public final FloatingActionButton fab;

    public FloatingAnimationListener(FloatingActionButton fab) {
        this.fab = fab;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fab.setVisibility(this.fab.visibility);
        fab.setLayerType(this.fab.offsetState, null);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Saved here so onAnimationEnd can restore the earlier layer type; the end step relies on
        // this start step having run.
        fab.offsetState = fab.getLayerType();
        fab.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        fab.setVisibility(View.VISIBLE);
    }
}
