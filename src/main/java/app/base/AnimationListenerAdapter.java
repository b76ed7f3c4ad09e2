/*
 * Implements every Animation.AnimationListener callback as an empty method, so subclasses override
 * only the callbacks they need.
 */
package app.base;

import android.view.animation.Animation;

public class AnimationListenerAdapter implements Animation.AnimationListener {
    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
