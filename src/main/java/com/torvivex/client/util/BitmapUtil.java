/*
 * Static helpers for decoding, sizing, rotating, rounding and saving bitmaps, plus PNG byte
 * export. Decoding goes through BitmapFactory; the size helpers work together:
 * createBitmapInJustDecodeBounds reads the dimensions and calculateInSampleSize picks the factor
 * for decodeFile(path, inSampleSize).
 */
package com.torvivex.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具
 */
public class BitmapUtil {

	/** 上传图片的最大宽度 */
	private static final int UPLOAD_MAX_W = 640;

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap decodeFile(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A factor of 4 decodes at a quarter of the width and height, a sixteenth of the pixels.
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 只读取图片的宽高（outWidth/outHeight），不解码像素
	 */
	public static BitmapFactory.Options createBitmapInJustDecodeBounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The returned bitmap is null in this mode; only outWidth and outHeight are filled in.
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/**
	 * 计算缩放比例：取使宽高都不小于要求的最大2的幂
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfW = options.outWidth / 2;
		int halfH = options.outHeight / 2;
		// For 4000x3000 and a 1000x750 request, the halves are 2000x1500: factor 1 passes and
		// becomes 2, 1000x750 passes and becomes 4, then 500 fails, so 4 is returned and the image
		// decodes to 1000x750.
		while (halfW / inSampleSize >= reqWidth && halfH / inSampleSize >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 居中裁剪成 size x size 的缩略图
	 */
	public static Bitmap createThumbByBitmap(Bitmap bitmap, int size) {
		// Scales to cover the square and crops the centre, so the aspect ratio is kept.
		return ThumbnailUtils.extractThumbnail(bitmap, size, size);
	}

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap createThumbByBitmap(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 上传用图：宽度超过640时等比缩到640宽
	 */
	public static Bitmap createUploadThumbByBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		if (w <= UPLOAD_MAX_W) {
			// Returns the same instance, not a copy, when no scaling is needed.
			return bitmap;
		}
		// Multiplies before dividing to keep integer precision: 1280x960 becomes 640x480.
		int h = bitmap.getHeight() * UPLOAD_MAX_W / w;
		return Bitmap.createScaledBitmap(bitmap, UPLOAD_MAX_W, h, true);
	}

	/**
	 * 旋转90度：rota为1向左，0向右（图片编辑的左、右旋转按钮）
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rota) {
		Matrix matrix = new Matrix();
		// Only 1 rotates left; every other value rotates right.
		matrix.postRotate(rota == 1 ? -90 : 90);
		// Width and height swap in the result; the source bitmap is left as it was.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 保存图片到path，已有的同名文件（或空目录）先删除
	 */
	public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
		File file = new File(path);
		if (file.exists()) {
			// Also removes an empty directory of the same name, which FileOutputStream could not
			// open.
			file.delete();
		}
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 80 applies to JPEG and WEBP; PNG ignores it.
			bitmap.compress(format, 80, out);
			out.flush();
		} catch (IOException e) {
			LogUtil.e("BitmapUtil", "saveBitmap " + path + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 圆角图片，radius足够大时（如180）为圆形头像
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int radius) {
		// Same size as the source, with an alpha channel so the corners can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source pixels only where the rounded rectangle was drawn, clipping the
		// corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the 100 has no effect; the bytes are produced before any recycle.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
