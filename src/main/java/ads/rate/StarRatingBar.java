/*
 * Turns views tagged "rate" inside a container into a star picker and reports taps to the owning
 * RateDialog. The constructor numbers the stars from 0 as their view ids, gives each a ripple and
 * a click handler, and posts StarAnimationTask bounces 100 ms apart. A tap selects that star and
 * every star before it, swaps the dialog's emoji with a scale-in animation and enables its rate
 * button. A fourth or fifth star also records the rating and closes the dialog at once.
 */
package ads.rate;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import ads.AdController;
import ads.AppLog;
import ad.request.state.AdManager;
import ad.prefs.AdPrefs;
import app.privacy.AndroidUtils;
import app.base.MainHandler;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class StarRatingBar implements View.OnClickListener {

    public interface StarSelectListener {

    }

    /**
     * Must be a RateDialog or null, because onClick casts it directly.
     */
    public StarSelectListener listener;
    /**
     * -1 until a star is tapped, then the tapped star's id; RateDialog's later button reads it.
     */
    public int selectedIndex;
    public final List<View> starViews;
    public View dotView;

    public StarRatingBar(final ViewGroup viewGroup) {
        this.selectedIndex = -1;
        this.starViews = new ArrayList(5);
        this.dotView = viewGroup.findViewById(R.id.adv_rate_dot);
        int n = 0;
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            // findViewWithTag can match the child itself; a child with no tagged view is skipped
            // and takes no index.
            final View viewWithTag = viewGroup.getChildAt(i).findViewWithTag("rate");
            if (viewWithTag != null) {
                viewWithTag.setBackground(AndroidUtils.createOvalRippleBackground(0, 436207616));
                // The id is the list size before adding, so stars get 0, 1, 2 in order; the third
                // star gets id 2 and starts its bounce after 200 ms. onClick and StarAnimationTask
                // rely on these ids.
                viewWithTag.setId(this.starViews.size());
                viewWithTag.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                viewWithTag.setSelected(false);
                viewWithTag.setOnClickListener(this);
                this.starViews.add(viewWithTag);
                viewWithTag.postDelayed(new StarAnimationTask(this, 500, viewWithTag), n);
                // The fifth star (id 4) also starts the dot's bounce at the same delay, 400 ms.
                if (viewWithTag.getId() == 4) {
                    this.dotView.postDelayed(new StarAnimationTask(this, 500, this.dotView), (long) n);
                }
                n += 100;
            }
        }

    }

    @Override
    public void onClick(final View view) {
        // Tapping id 2 selects stars 0, 1 and 2 and deselects the rest, while clearAnimation stops
        // any entrance bounce still running.
        final int id = view.getId();
        for (int i = 0; i < this.starViews.size(); ++i) {
            this.starViews.get(i).clearAnimation();
            this.starViews.get(i).setSelected(i <= id);
        }
        if (this.listener != null) {
            final RateDialog rateDialog = (RateDialog) this.listener;
            if (AppLog.debug) {
                Log.i("RateDialog", "onRate index:" + id);
            }
            final int defaultEmojiResIndex = 4;
            int emojiResId;
            // A negative id falls back to the last emoji, and the modulo keeps a larger id inside
            // the array.
            if (id < 0) {
                emojiResId = rateDialog.emojiResIds[defaultEmojiResIndex];
            } else {
                emojiResId = rateDialog.emojiResIds[id % rateDialog.emojiResIds.length];
            }
            rateDialog.adRateEmoji.setImageResource(emojiResId);
            ImageView imageView = rateDialog.adRateEmoji;
            if (rateDialog.emojiAnimation == null) {
                rateDialog.emojiAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rateDialog.emojiAnimation.setInterpolator(new PulseInterpolator(rateDialog));
                rateDialog.emojiAnimation.setDuration(300L);
            }
            imageView.startAnimation(rateDialog.emojiAnimation);
            rateDialog.adRateRate.setEnabled(true);
            final Context context = rateDialog.getContext();
            // A rating of four or five stars is handled right away
            if (id >= 3) {
                AdPrefs.setAdRateEnabled(true);
                // resetScheduled makes sure resetRunnable is posted at most once while the flag
                // stays set.
                if (!AdManager.resetScheduled) {
                    AdManager.resetScheduled = true;
                    final MainHandler handler = MainHandler.getInstance();
                    final Runnable task = AdManager.resetRunnable;
                    final long delay = AdManager.longDelayMs;
                    handler.handler.postDelayed(task, delay);
                }
                AdManager.canShow = false;
                AdController.getInstance().showRateTipIfNeeded(context);
                RateDialog.dismissCurrent();
                rateDialog.dismissLater(true, false);
            }
        }
        // Set after all the handling, so it holds the latest tap even when that tap closed the
        // dialog.
        this.selectedIndex = id;
    }
}
