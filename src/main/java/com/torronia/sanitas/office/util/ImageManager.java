/*
 * Turns a picked picture into text for upload. It finds the file path, decodes the picture scaled
 * and rotated, then compresses it to JPEG and encodes it as Base64.
 */
package com.torronia.sanitas.office.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Pictures attached to a filing request: where they are, scaled and rotated, and as Base64 text.
 */
public class ImageManager {

	/**
	 * File path of a picture picked from the gallery, or null when it has none.
	 */
	public static String getRealPathFromURI(Uri uri, Context context) {
		// File URIs already carry the path. Other URIs are queried for the media DATA column, and
		// an empty result gives null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The picture at path, scaled down to fit reqWidth x reqHeight and turned by rotation degrees.
	 */
	public static Bitmap getScaledBitmap(int reqWidth, int reqHeight, String path, int rotation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Never above 1, so small pictures are not enlarged. Example: 4000x3000 into 1000x1000
		// gives min(0.25, 0.333) = 0.25, so the result is 1000x750.
		float scale = Math.min(1f, Math.min((float) reqWidth / options.outWidth, (float) reqHeight / options.outHeight));
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Rotation is applied after scaling, and createBitmap with filter true smooths the scaled
		// result.
		matrix.postRotate(rotation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// DEFAULT inserts line breaks into the text, and quality 100 keeps JPEG loss lowest.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
