/*
 * Carries one decode request to BitmapQueue: the file path, an optional thumbnail path, the
 * compress type, the context, the target size and the callback. The fields are package-private so
 * BitmapQueue reads them directly. Instances come only from Builder; its setters return the
 * builder for chaining, and builder() copies the current values into a new object.
 */
package com.torvivex.client.image.loader;

import android.content.Context;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory.CompressType;
import com.torvivex.client.image.loader.BitmapQueue.DecodeCallback;

/**
 * 放入BitmapQueue的一次解码请求
 */
public class BitmapDecodeOptions {

	String fPath;
	String thumbPath;
	CompressType compress;
	Context context;
	int width;
	int height;
	/**
	 * Needed on every request: BitmapQueue calls it after each decode, whether decoding succeeded
	 * or not.
	 */
	DecodeCallback callback;

	private BitmapDecodeOptions(Builder b) {
		fPath = b.fPath;
		thumbPath = b.thumbPath;
		compress = b.compress;
		context = b.context;
		width = b.width;
		height = b.height;
		callback = b.callback;
	}

	public static class Builder {
		private String fPath;
		private String thumbPath;
		private CompressType compress;
		private Context context;
		private int width;
		private int height;
		private DecodeCallback callback;

		public Builder fPath(String fPath) {
			this.fPath = fPath;
			return this;
		}

		public Builder thumbPath(String thumbPath) {
			this.thumbPath = thumbPath;
			return this;
		}

		public Builder compress(CompressType compress) {
			this.compress = compress;
			return this;
		}

		public Builder context(Context context) {
			this.context = context;
			return this;
		}

		public Builder width(int width) {
			this.width = width;
			return this;
		}

		public Builder height(int height) {
			this.height = height;
			return this;
		}

		public Builder callback(DecodeCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * Values are copied, so later setter calls on the same Builder leave an options object
		 * already built unchanged.
		 */
		public BitmapDecodeOptions builder() {
			return new BitmapDecodeOptions(this);
		}
	}
}
