/*
 * Opens the url with an Authorization Bearer header built from the access token in Configuration.
 * It decodes the body into a Bitmap and, when a positive height is given, rescales the picture to
 * that height.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the photo at the address the web service gave.
 */
public class DownloadImage {

	private String url;

	public DownloadImage(String url) {
		this.url = url;
	}

	/**
	 * Returns the image scaled to the given height, keeping its proportions, or null when it
	 * cannot be fetched or read.
	 */
	public Bitmap downloadImageHttp(Context context, int height) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.addRequestProperty("Authorization", "Bearer " + new Configuration(context).getTokenAccess());
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// A body the decoder cannot read comes back as null. A height of 0 or less returns the
			// picture at its own size.
			if (bitmap == null || height <= 0) {
				return bitmap;
			}
			// The width keeps the aspect ratio using integer arithmetic: an 800x600 picture at
			// height 150 gives 800*150/600 = 200. The minimum of 1 stops a tall, narrow picture
			// from asking for a zero width.
			int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (IOException e) {
			Log.e("DownloadImage", "No se pudo descargar " + url);
			return null;
		}
	}
}
