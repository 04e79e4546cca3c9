package com.elvator.velmerio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

public class BitmapUtil {

	private static final String TAG = "BitmapUtil";

	/** comp scales a picture down until its longer side is at most this. */
	private static final int COMP_MAX_SIDE = 1280;
	private static final int JPEG_QUALITY = 85;

	/**
	 * Largest power of two that keeps the decoded size at or above reqW x reqH.
	 */
	private static int calculateInSampleSize(int width, int height, int reqW, int reqH) {
		int sample = 1;
		if (reqW <= 0 || reqH <= 0) {
			return sample;
		}
		while (width / (sample * 2) >= reqW && height / (sample * 2) >= reqH) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Decodes a resource sampled down towards reqW x reqH with the caller's options (e.g. its
	 * bitmap config). May throw OutOfMemoryError.
	 */
	public static Bitmap decodeBitmap(BitmapFactory.Options options, Resources res, int resId, int reqW, int reqH) {
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqW, reqH);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Decodes a file sampled by a power of two until halving again would go below requiredSize on
	 * either side. Null when the file cannot be decoded.
	 */
	public static Bitmap decodeFile(File file, int requiredSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, requiredSize, requiredSize);
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Decodes a picture file, sampled so its longer side stays near COMP_MAX_SIDE; with
	 * adjustOrientation it is turned upright by its EXIF orientation. Null when it cannot be
	 * decoded.
	 */
	public static Bitmap loadBitmap(String path, boolean adjustOrientation) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		int sample = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= COMP_MAX_SIDE) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || !adjustOrientation) {
			return bitmap;
		}
		return rotate(bitmap, getImgOrientation(path));
	}

	private static Bitmap rotate(Bitmap bitmap, int degree) {
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * Scales the bitmap down so its longer side is at most COMP_MAX_SIDE pixels; a smaller bitmap
	 * comes back as it is.
	 */
	public static Bitmap comp(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longer = Math.max(w, h);
		if (longer <= COMP_MAX_SIDE) {
			return bitmap;
		}
		float scale = (float) COMP_MAX_SIDE / longer;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Writes the bitmap as JPEG to path, creating its folder. False on any failure.
	 */
	public static boolean saveBitmap(String path, Bitmap bitmap) {
		if (path == null || bitmap == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (IOException e) {
			Debug.error(TAG, "save failed: " + path, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Debug.error(TAG, "close failed: " + path, e);
				}
			}
		}
	}

	/**
	 * Clockwise rotation in degrees recorded in the file's EXIF data; 0 when none or unreadable.
	 */
	public static int getImgOrientation(String path) {
		if (path == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * An existing folder for temporary images: the external cache when storage is mounted, else
	 * the internal cache.
	 */
	public static String getImageCachePath(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		File images = new File(dir, "image");
		if (!images.exists()) {
			images.mkdirs();
		}
		return images.getAbsolutePath();
	}

	/**
	 * A CODE_128 barcode of contents, w x h pixels; with showText the contents are printed under
	 * the bars inside that height. Null when contents cannot be encoded.
	 */
	public static Bitmap creatBarcode(Context context, String contents, int w, int h, boolean showText) {
		int textSize = showText ? Math.max(12, h / 6) : 0;
		int textGap = showText ? textSize / 3 : 0;
		int barHeight = Math.max(1, h - textSize - textGap * 2);
		BitMatrix matrix;
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.MARGIN, 0);
			matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, w, barHeight, hints);
		} catch (WriterException | IllegalArgumentException e) {
			Debug.error(TAG, "barcode failed: " + contents, e);
			return null;
		}
		int mw = matrix.getWidth();
		int mh = matrix.getHeight();
		int[] pixels = new int[mw * mh];
		for (int y = 0; y < mh; y++) {
			int offset = y * mw;
			for (int x = 0; x < mw; x++) {
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bars = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
		bars.setPixels(pixels, 0, mw, 0, 0, mw, mh);
		if (!showText) {
			return bars;
		}
		Bitmap result = Bitmap.createBitmap(Math.max(w, mw), h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bars, (result.getWidth() - mw) / 2f, 0, null);
		bars.recycle();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(contents, result.getWidth() / 2f, barHeight + textGap + textSize, paint);
		return result;
	}
}
