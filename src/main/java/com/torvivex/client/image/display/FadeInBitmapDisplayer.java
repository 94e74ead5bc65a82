/*
 * Sets a bitmap or resource on the view at once, then animates its alpha from 0 to 1 over a fixed
 * duration with a decelerating curve.
 */
package com.torvivex.client.image.display;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * 设置图片后做一次淡入动画
 */
public class FadeInBitmapDisplayer implements BitmapDisplayer {

	private final int durationMillis;

	/**
	 * Duration in milliseconds, fixed per instance; 0 makes the image appear with no visible fade.
	 */
	public FadeInBitmapDisplayer(int durationMillis) {
		this.durationMillis = durationMillis;
	}

	@Override
	public void display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(bitmap);
		fadeIn(imageView);
	}

	@Override
	public void display(int resId, ImageView imageView) {
		imageView.setImageResource(resId);
		fadeIn(imageView);
	}

	private void fadeIn(ImageView imageView) {
		AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
		fadeImage.setDuration(durationMillis);
		fadeImage.setInterpolator(new DecelerateInterpolator());
		// startAnimation replaces any animation already running on the view, so a quick second
		// display restarts the fade.
		imageView.startAnimation(fadeImage);
	}
}
