/*
 * Reads only the picture's dimensions first, picks the largest power-of-two sample size that keeps
 * both sides at or above the requested size, then decodes the picture with it.
 */
package com.torronia.sanitas.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picture file at no more than the size it is shown at, to spare memory.
 */
public class BitmapEffic {

	/**
	 * A requested size of 0 (a view not laid out yet) decodes the picture at full size.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Doubles while one more halving still leaves both sides at or above the request. A
			// 4000x3000 picture for 500x500 goes 2, then 4, then stops because 3000/8 = 375, so it
			// is decoded at about 1000x750.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
