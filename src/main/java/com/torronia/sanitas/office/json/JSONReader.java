/*
 * Opens a GET with a Bearer header taken from Configuration and returns the reply body as text.
 * body is shared with JSONSender.
 */
package com.torronia.sanitas.office.json;

import android.content.Context;
import android.util.Log;

import com.torronia.sanitas.library.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET of the virtual office's services, with the app's access token. Runs off the main
 * thread.
 */
public class JSONReader {

	private Context context;

	public JSONReader(Context context) {
		this.context = context;
	}

	/**
	 * Returns the reply's body, also for an error status (callers look for the reasons in it),
	 * or "error" when the request fails.
	 */
	public String readData(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// The token is read from Configuration on every call, so a refreshed token is used at
			// once.
			connection.setRequestProperty("Authorization", "Bearer " + new Configuration(context).getTokenAccess());
			return body(connection);
		} catch (IOException e) {
			Log.e("JSONReader", e.toString());
			return "error";
		}
	}

	/**
	 * Body of the reply, from the error stream for an error status.
	 */
	static String body(HttpURLConnection connection) throws IOException {
		// HttpURLConnection's input stream throws for error statuses, so those are read from the
		// error stream instead. The error stream can be null, and then the result is empty.
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
		}
		// Decoding only after all bytes are collected keeps multibyte UTF-8 characters that
		// straddle two reads intact.
		return out.toString("UTF-8");
	}
}
