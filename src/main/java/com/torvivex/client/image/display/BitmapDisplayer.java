/*
 * Strategy for putting either a decoded bitmap or a drawable resource id onto an ImageView.
 */
package com.torvivex.client.image.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 把图片显示到ImageView上
 */
public interface BitmapDisplayer {

	void display(Bitmap bitmap, ImageView imageView);

	void display(int resId, ImageView imageView);
}
