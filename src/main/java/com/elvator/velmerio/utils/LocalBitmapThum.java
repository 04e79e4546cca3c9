/*
 * Decodes an image file on a background AsyncTask and shows it in an ImageView, subsampling it
 * toward the requested width and height. getThum cancels any earlier load and shows the optional
 * placeholder. It then reads the image bounds, picks a whole-number sample size and decodes, and
 * the bitmap is set only if one comes back.
 */
package com.elvator.velmerio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

public class LocalBitmapThum {
	private int mWidth;
	private int mHeight;
	private int mDefaultId;
	private ImageView mImage;

	private AsyncTask<File, Void, Bitmap> task;

	public LocalBitmapThum(ImageView img, int width, int height) {
		this(img, width, height, 0);
	}

	public LocalBitmapThum(ImageView img, int width, int height, int defaultId) {
		mWidth = width;
		mHeight = height;
		mImage = img;
		mDefaultId = defaultId;
	}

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
			if (mDefaultId != 0) {
				mImage.setImageResource(mDefaultId);
			}
		}

		@Override
		protected Bitmap doInBackground(File... params) {
			// A null or missing file skips decoding, and the task yields null.
			File dst = params[0];
            if (dst != null && dst.exists()) {
                BitmapFactory.Options options = null;
                // Without positive bounds, options stays null and the file decodes at full size.
                if (mWidth > 0 && mHeight > 0) {
                    options = new BitmapFactory.Options();
                    // This bounds-only pass fills outWidth and outHeight without allocating
                    // pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(dst.getPath(), options);
                    // Example: a 4000x3000 image into 800x800 gives zw = 5.0 and zh = 3.75, so z =
                    // 5.0 and the sample size is 5. A z of 2.7 truncates to 2.
                    float zw = (float) options.outWidth / (float) mWidth;
                    float zh = (float) options.outHeight / (float) mHeight;
                    // sample by the larger ratio so the image fits both bounds
                    float z = zw < zh ? zh : zw;
                    int iZoom;
                    // Images already inside the bounds decode at sample size 1, so they are not
                    // enlarged.
                    if (z < 1) {
                        iZoom = 1;
                    } else {
                        iZoom = (int) z;
                    }
                    options.inSampleSize = iZoom;
                    options.inJustDecodeBounds = false;
                    options.inInputShareable = true;
                    options.inPurgeable = true;
                }
                try {
                    return BitmapFactory.decodeFile(dst.getPath(), options);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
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
