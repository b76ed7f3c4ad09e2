/*
 * Plays one view's entrance bounce: it grows from 1x to 1.5x about its center over the given
 * duration with a bounce interpolator. The view is marked selected while the bounce plays and
 * deselected when it ends. StarRatingBar posts one task per star at staggered delays, and when the
 * animated view's id is 4 the end callback starts an endless pulse on the bar's dot view.
 */
package ads.rate;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import app.base.AnimationListenerAdapter;

public class StarAnimationTask implements Runnable {
    public final StarRatingBar starBar;
    /**
     * Length of the bounce in milliseconds; StarRatingBar passes 500.
     */
    public final int duration;
    public final View view;

    public StarAnimationTask(StarRatingBar starBar, int duration, View view) {
        this.starBar = starBar;
        this.duration = duration;
        this.view = view;
    }

    @Override
    public void run() {
        // Pivots of 0.5 relative to the view itself scale it about its center, and with no
        // fill-after the view returns to normal size when the bounce ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new BounceInterpolator());
        scaleAnimation.setDuration(duration);
        scaleAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setSelected(false);
                // StarRatingBar gives id 4 to the fifth star, so only that star's bounce starts
                // the pulse.
                if (view.getId() == 4) {
                    // After the last star, keep the dot pulsing
                    View dotBackground = starBar.dotView;
                    ScaleAnimation pulseAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    // The dot scales 1.0 to 0.8 and back every 300 ms.
                    pulseAnimation.setRepeatCount(Animation.INFINITE);
                    pulseAnimation.setRepeatMode(Animation.REVERSE);
                    pulseAnimation.setDuration(300);
                    pulseAnimation.setInterpolator(new AccelerateInterpolator());
                    dotBackground.startAnimation(pulseAnimation);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                view.setSelected(true);
            }
        });
        view.startAnimation(scaleAnimation);
    }
}
