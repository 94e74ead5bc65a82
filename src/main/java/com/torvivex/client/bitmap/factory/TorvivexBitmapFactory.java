/*
 * Decodes an image file to a size bounded by a target width and height: it reads only the bounds,
 * picks a power-of-two sample size, decodes, then scales exactly and, for TYPE_3, centre-crops.
 * When a thumbnail path is given, the result is also written there as JPEG or PNG. The bounds-only
 * pass means a source much larger than the target is never decoded at full resolution.
 */
package com.torvivex.client.bitmap.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按需要的尺寸解码图片文件, 并可把结果写成缩略图文件, 下次直接读缩略图
 */
public class TorvivexBitmapFactory {

	/**
	 * 压缩类型: TYPE_0 头像图标, TYPE_1 帖子大图, TYPE_2 焦点列表图, 都按比例缩到给定宽高以内;
	 * TYPE_3 格子缩略图, 缩放后居中裁成给定宽高. 宽高为0时以屏幕尺寸为上限
	 */
	public enum CompressType {
		TYPE_0, TYPE_1, TYPE_2, TYPE_3
	}

	/**
	 * Convenience overload that always uses TYPE_1 fit scaling and moves thumbPath to its place in
	 * the full signature.
	 */
	public static Bitmap decodeFile(String fPath, Context c, int width, int height, String thumbPath) {
		return decodeFile(fPath, thumbPath, c, width, height, CompressType.TYPE_1);
	}

	/**
	 * @return 解码失败返回null
	 */
	public static Bitmap decodeFile(String fPath, String thumbPath, Context c, int width, int height,
			CompressType compress) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fPath, opts);
		int srcW = opts.outWidth;
		int srcH = opts.outHeight;
		// An unreadable or missing file leaves the bounds at zero or below, so null is returned
		// before any pixel work.
		if (srcW <= 0 || srcH <= 0) {
			return null;
		}
		// Crop is decided before the screen fallback, so TYPE_3 with a zero dimension fits the
		// screen instead of cropping.
		boolean crop = compress == CompressType.TYPE_3 && width > 0 && height > 0;
		if (width <= 0 || height <= 0) {
			DisplayMetrics dm = c.getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		float scale;
		if (crop) {
			// Cover scale, which can enlarge: 1000x500 into 200x200 gives max(0.2, 0.4) = 0.4, so
			// 400x200, later cropped to 200x200.
			scale = Math.max((float) width / srcW, (float) height / srcH);
		} else {
			// Fit scale capped at 1 so small images are never enlarged: 1000x500 into 200x200
			// gives 0.2, so 200x100.
			scale = Math.min(1f, Math.min((float) width / srcW, (float) height / srcH));
		}
		int dstW = Math.max(1, Math.round(srcW * scale));
		int dstH = Math.max(1, Math.round(srcH * scale));

		// 先按2的幂次采样, 解码出的图不小于目标尺寸
		int sample = 1;
		// For 1000x500 to 200x100: sample 2 gives 500x250, 4 gives 250x125, and 8 would give 125
		// wide, below 200, so sample stays 4.
		while (srcW / (sample * 2) >= dstW && srcH / (sample * 2) >= dstH) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(fPath, opts);
		if (bitmap == null) {
			return null;
		}
		// The sampled size rarely matches the target, so a filtered scale finishes the job; the
		// source is recycled only when a new bitmap came back.
		if (bitmap.getWidth() != dstW || bitmap.getHeight() != dstH) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstW, dstH, true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		if (crop && (dstW != width || dstH != height)) {
			int w = Math.min(width, dstW);
			int h = Math.min(height, dstH);
			// Offsets centre the crop window: 400x200 cropped to 200x200 starts at x 100, y 0.
			Bitmap cropped = Bitmap.createBitmap(bitmap, (dstW - w) / 2, (dstH - h) / 2, w, h);
			if (cropped != bitmap) {
				bitmap.recycle();
				bitmap = cropped;
			}
		}
		if (thumbPath != null) {
			// opts here belongs to the full decode, which filled outMimeType; any non-JPEG source
			// is saved as PNG, where quality 85 has no effect.
			Bitmap.CompressFormat format = "image/jpeg".equals(opts.outMimeType) ? Bitmap.CompressFormat.JPEG
					: Bitmap.CompressFormat.PNG;
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(thumbPath);
				// Write errors are ignored, and the decoded bitmap is returned either way.
				bitmap.compress(format, 85, out);
			} catch (IOException e) {
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return bitmap;
	}
}
