/*
 * Posts a JSON string as UTF-8 with the stored access token and reads the reply through
 * JSONReader.body.
 */
package com.torronia.sanitas.office.json;

import android.content.Context;
import android.util.Log;

import com.torronia.sanitas.library.Configuration;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking JSON POST to the virtual office's services, with the app's access token. Runs off the
 * main thread.
 */
public class JSONSender {

	private Context context;

	public JSONSender(Context context) {
		this.context = context;
	}

	/**
	 * Returns the reply's body, or "" when the request fails.
	 */
	public String sendInfo(String url, String json) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Authorization", "Bearer " + new Configuration(context).getTokenAccess());
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// setDoOutput must come before getOutputStream, and the body is written and closed
			// before the status is asked for.
			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			return JSONReader.body(connection);
		} catch (IOException e) {
			Log.e("JSONSender", url + ": " + e);
			// Failures return "", unlike JSONReader's "error", so callers of each must check for a
			// different value.
			return "";
		}
	}
}
