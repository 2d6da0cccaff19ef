package com.torronia.sanitas.office.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.torronia.sanitas.R;

/**
 * Checks of the virtual office's forms and connection.
 */
public class Validator {

	/**
	 * Whether the device is online; with showMessage, an offline device also tells the user.
	 */
	public static boolean isNetworkOnline(Context context, boolean showMessage) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean online = info != null && info.isConnected();
		if (!online && showMessage) {
			new AlertDialog.Builder(context)
					.setMessage(R.string.w_login_error_red)
					.setPositiveButton(R.string.w_error_red_close, null)
					.show();
		}
		return online;
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
