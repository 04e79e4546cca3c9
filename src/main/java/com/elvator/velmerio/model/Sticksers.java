/*
 * Decodes the image files of one assets folder into bitmaps when constructed and keeps them in
 * file-name order. Callers read the live list, and clearStickers frees the bitmaps.
 */
package com.elvator.velmerio.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvator.velmerio.utils.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sticker pictures shipped in an assets folder, decoded in file-name order.
 */
public class Sticksers {

	private final List<Bitmap> mStickers = new ArrayList<Bitmap>();

	public Sticksers(String folder, Context context) {
		AssetManager assets = context.getAssets();
		try {
			String[] names = assets.list(folder);
			// A null listing leaves the list empty.
			if (names == null) {
				return;
			}
			// Sorting by name fixes the order, so a.png comes before b.png.
			Arrays.sort(names);
			for (String name : names) {
				InputStream in = null;
				try {
					in = assets.open(folder + "/" + name);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					// Files that do not decode as images give null and are skipped.
					if (bitmap != null) {
						mStickers.add(bitmap);
					}
				} catch (IOException e) {
					Debug.error("Sticksers", "cannot read " + name, e);
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}
		} catch (IOException e) {
			Debug.error("Sticksers", "cannot list " + folder, e);
		}
	}

	/** The decoded stickers (Bitmap items). */
	public List getStickers() {
		// This is the live list, so clearStickers also empties it for callers.
		return mStickers;
	}

	/** Recycles the bitmaps and empties the list. */
	public void clearStickers() {
		for (Bitmap bitmap : mStickers) {
			// Bitmaps already recycled elsewhere are skipped.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mStickers.clear();
	}
}
