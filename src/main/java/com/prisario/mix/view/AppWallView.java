/*
 * A relative layout that works as a tappable entry to the gift screen: a click opens GiftActivity,
 * and a child count view shows the number that AppWallManager reports as unlocked. The badge is
 * refreshed on attach and on each data-change callback. The view registers through addListener
 * when attached and removes itself from the gift manager's notifier list when detached. Each time
 * the window turns visible, the layout plays a scale animation, at most once per 500 ms.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.prisario.appwall.AppWallCountView;
import com.prisario.appwall.display.GiftActivity;

import appwall.AppWallManager;
import app.wall.data.GiftDataSource;

import music.mixer.audio.effect.dj.mixer.R;

public class AppWallView extends RelativeLayout implements View.OnClickListener, GiftDataSource.DataChangeListener {

	public AppWallCountView countView;
	public final Animation scaleAnimation;
	/**
	 * Starts as GONE, so the first VISIBLE report counts as a change and can start the animation.
	 */
	public int visibility = View.GONE;
	public long lastAnimTime;

	@Override
	public void onDetachedFromWindow() {
		AppWallManager.getInstance().giftManager.notifier.dataChangeListeners.remove(this);
		super.onDetachedFromWindow();
	}

	public AppWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
		setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		AppWallManager.getInstance();
		GiftActivity.start(getContext(), 0);
	}

	@Override
	public void onAttachedToWindow() {
		// Refreshes before registering, so the badge is right at once, not only after the next
		// change.
		onDataChanged();
		AppWallManager.getInstance().addListener(this);
		super.onAttachedToWindow();
	}

	@Override
	public void onDataChanged() {
		// countView stays null until onFinishInflate looks it up, or if the layout has no
		// R.id.main_gift_count child.
		if (countView == null)
			return;
		int count = AppWallManager.getInstance().countUnlocked();
		if (count > 0) {
			countView.setText(String.valueOf(count));
			countView.setVisibility(VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the badge keeps its space in the layout.
			countView.setVisibility(INVISIBLE);
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		countView = findViewById(R.id.main_gift_count);
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (this.visibility != visibility) {
			this.visibility = visibility;

			// Skips the animation while it is still running.
			if (visibility == VISIBLE && (!scaleAnimation.hasStarted() || scaleAnimation.hasEnded())) {
				long time = SystemClock.elapsedRealtime();
				// For example, a show at 10,000 ms after one at 9,700 ms is ignored, because only
				// 300 ms have passed.
				if (time - lastAnimTime > 500) {
					lastAnimTime = time;
					startAnimation(scaleAnimation);
				}
			}
		}
	}
}
