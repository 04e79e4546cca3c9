package com.elvator.velmerio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.Preference;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

	private static final String TAG = "ImageUtil";

	/** Views whose smaller side is below this many dp get the small square placeholder. */
	private static final int SMALL_PLACEHOLDER_DP = 120;

	/**
	 * Downloads url (a relative url goes to the image host) into filePath, creating dir. Runs on
	 * the calling thread. Only a complete download sets the preference adv_image_download_ok,
	 * which the splash screen waits for; a failed one leaves no file behind.
	 */
	public static void downloadImage(String url, String dir, String filePath) {
		if (url == null || filePath == null) {
			return;
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = ImageUrlUtils.getImageUrl(url);
		}
		File target = new File(filePath);
		File tmp = new File(filePath + ".tmp");
		HttpURLConnection conn = null;
		try {
			File folder = dir != null ? new File(dir) : target.getParentFile();
			if (folder != null && !folder.exists() && !folder.mkdirs()) {
				throw new IOException("cannot create " + folder);
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (target.exists() && !target.delete()) {
				throw new IOException("cannot replace " + target);
			}
			if (!tmp.renameTo(target)) {
				throw new IOException("cannot rename to " + target);
			}
			Preference.putBoolean(Preference.KEY_ADV_IMG_DOWNLOAD_OK, true);
		} catch (IOException e) {
			tmp.delete();
			Debug.error(TAG, "download failed: " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Shows a local image file in view, scaled to w x h and cropped to fill.
	 */
	public static void setlocaImage(Context context, File file, int w, int h, ImageView view,
			int placeholderRes, int errorRes) {
		Picasso.with(context).load(file).resize(w, h).centerCrop().placeholder(placeholderRes)
				.error(errorRes).into(view);
	}

	/**
	 * The placeholder drawable for an image view whose smaller side is sizePx pixels.
	 */
	public static int getCorrectMissingResource(int sizePx) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		if (sizePx < SMALL_PLACEHOLDER_DP * density) {
			return R.drawable.missing_img_square;
		}
		return R.drawable.missing_img;
	}
}
