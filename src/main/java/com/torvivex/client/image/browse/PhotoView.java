/*
 * Plain ImageView subclass with the code and XML constructors; the pager adapter casts its page
 * image to this type.
 */
package com.torvivex.client.image.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 浏览图片用的ImageView
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
