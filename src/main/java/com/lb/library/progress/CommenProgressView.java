/*
 * Shows its drawable spinning endlessly around the view's center while the view is attached to a
 * window, and stops the spin on detach. The duration, interpolator and repeat mode are read only
 * when onAttachedToWindow builds the rotation, so a setter called while attached takes effect on
 * the next attach.
 */
package com.lb.library.progress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class CommenProgressView extends AppCompatImageView
{
	public int animationDuration;
	public Interpolator animationInterpolator;
	public int animationRepeatMode;

	public CommenProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Drops any earlier rotation first, so a reattach replaces the animation rather than
		// leaving a stale one running.
		clearAnimation();
		// Turns from 0 to 359 degrees, pivoting at half the view's own width and height.
		RotateAnimation rotate = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(animationDuration);
		rotate.setInterpolator(animationInterpolator);
		rotate.setFillAfter(false);
		// A count of -1 repeats without end.
		rotate.setRepeatCount(-1);
		rotate.setRepeatMode(animationRepeatMode);
		startAnimation(rotate);
	}

	@Override
	public void onDetachedFromWindow()
	{
		clearAnimation();
		super.onDetachedFromWindow();
	}

	public void setAnimationDuration(int animationDuration)
	{
		this.animationDuration = animationDuration;
	}

	public void setAnimationInterpolator(Interpolator animationInterpolator)
	{
		this.animationInterpolator = animationInterpolator;
	}

	public void setAnimationRepeatMode(int animationRepeatMode)
	{
		this.animationRepeatMode = animationRepeatMode;
	}

	public void setProgressDrawable(Drawable progressDrawable)
	{
		// A null drawable is ignored, so the current image stays.
		if (progressDrawable != null)
			setImageDrawable(progressDrawable);
	}

}
