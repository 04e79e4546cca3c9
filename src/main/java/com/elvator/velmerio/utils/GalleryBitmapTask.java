/*
 * Loads a downscaled bitmap from a file into an ImageView on a background AsyncTask. getThum
 * cancels any earlier load and shows the optional placeholder resource. Decoding then goes through
 * BitmapUtil with a fixed size of 400, and the image is set only if a bitmap comes back.
 */
package com.elvator.velmerio.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

public class GalleryBitmapTask {
	private int mWidth;
	private int mHeight;
	private int mDefaultId;
	private ImageView mImage;
	private static final int REQUIRED_BITMAP_SIZE = 400;

	private AsyncTask<File, Void, Bitmap> task;

	public GalleryBitmapTask(ImageView img, int width, int height) {
		this(img, width, height, 0);
	}

	public GalleryBitmapTask(ImageView img, int width, int height, int defaultId) {
		mWidth = width;
		mHeight = height;
		mImage = img;
		mDefaultId = defaultId;
	}

	/**
	 * Does nothing when the task was built with a null ImageView.
	 */
	public void getThum(File dst) {
		if (mImage != null) {
			this.cancel();
			task = new ThumAsyncTask();
			task.execute(dst);
		}
	}

	class ThumAsyncTask extends AsyncTask<File, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			// Zero means no placeholder, which is what the three-argument constructor passes.
			if (mDefaultId != 0) {
				mImage.setImageResource(mDefaultId);
			}
		}

		@Override
		protected Bitmap doInBackground(File... params) {
			File dst = params[0];
			Bitmap ret = null;
			if (dst != null && dst.exists()) {
				ret = BitmapUtil.decodeFile(dst, REQUIRED_BITMAP_SIZE);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result, from a missing file or a failed decode, leaves the placeholder or the
			// previous image in place.
			if (result != null) {
				mImage.setImageBitmap(result);
			}
		}
	}

	public void cancel() {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}
}
