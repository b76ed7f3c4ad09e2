/*
 * Shows a full-screen guide overlay anchored on a list item view, with a gesture hint animated
 * over it; any tap closes the screen through the activity's back handling. The animation is built
 * and started in onStart and cancelled and dropped in onStop, so each return to the screen replays
 * it from the start.
 */
package app.folder.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.ringtone.view.MainGuideBgFrameLayout;

import app.privacy.AndroidUtils;
import app.base.ResUtils;
import app.ringtone.audio.dialog.ThemedFragment;

import music.mixer.audio.effect.dj.mixer.R;

public class PlayGuideFragment extends ThemedFragment implements View.OnClickListener {

    public ImageView gestureImage;
    public AnimatorSet animatorSet;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_play_guide;
    }

    @Override
    public void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        ResUtils.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        contentView.setOnClickListener(this);
        MainGuideBgFrameLayout frameLayout = (MainGuideBgFrameLayout) contentView
                .findViewById(R.id.root);
        // Background colour, an 8 dp padding and the anchor view are passed to
        // MainGuideBgFrameLayout, which draws the overlay around that anchor.
        frameLayout.setBackgroundColor(-939524096);
        int padding = AndroidUtils.dpToPx(activity, 8.0f);
        frameLayout.setPadding(padding);
        frameLayout.setAnchorView(contentView.findViewById(R.id.music_item_view_by));
        gestureImage = contentView.findViewById(R.id.gesture_image);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sequence: the image moves 30 dp up and left over 1000 ms, with both axes together. Then
        // alpha runs 0 to 1 in 700 ms, repeated 4 times in reverse, giving five passes (in, out,
        // in, out, in) that end fully opaque. That is 3,500 ms of fading and about 4.5 s in all.
        float offset = AndroidUtils.dpToPx(activity, 30.0f);
        // The null check keeps a second onStart without an onStop from stacking another set;
        // onStop nulls the field so the next start rebuilds it.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            ObjectAnimator translateX = ObjectAnimator.ofFloat(gestureImage, "translationX", 0.0f, -offset);
            translateX.setDuration(1000L);
            ObjectAnimator translateY = ObjectAnimator.ofFloat(gestureImage, "translationY", 0.0f, -offset);
            translateY.setDuration(1000L);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(gestureImage, "alpha", 0.0f, 1.0f);
            alpha.setDuration(700L);
            alpha.setRepeatCount(4);
            alpha.setRepeatMode(ValueAnimator.REVERSE);
            animatorSet.play(translateX).with(translateY).before(alpha);
            animatorSet.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Closing happens only when AndroidUtils.isClickAllowed() returns true.
        if (AndroidUtils.isClickAllowed()) {
            activity.onBackPressed();
        }
    }
}
