/*
 * isConnected asks ConnectivityManager for the active network and reports whether it is connected.
 * check uses isConnected to show the noconectado dialog only when the device is offline.
 */
package com.torronia.sanitas.library;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torronia.sanitas.R;

/**
 * Tells whether the device has a network connection, and tells the user when it has none.
 */
public class CheckConexion {

	/**
	 * For check this must be an Activity context, since an AlertDialog is built with it.
	 */
	private Context context;

	public CheckConexion(Context context) {
		this.context = context;
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Shows the "no connection" message when offline; does nothing when online.
	 */
	public void check() {
		if (!isConnected()) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.app_name)
					.setMessage(R.string.noconectado)
					.setPositiveButton("Aceptar", null)
					.show();
		}
	}
}
