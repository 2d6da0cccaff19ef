/*
 * Static checks used by the office screens: network state through CheckConexion, optionally with a
 * dialog, and email format.
 */
package com.torronia.sanitas.office.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Patterns;

import com.torronia.sanitas.R;
import com.torronia.sanitas.library.CheckConexion;

/**
 * Checks of the virtual office's forms and connection.
 */
public class Validator {

	/**
	 * Whether the device is online; with showMessage, an offline device also tells the user.
	 */
	public static boolean isNetworkOnline(Context context, boolean showMessage) {
		boolean online = new CheckConexion(context).isConnected();
		if (!online && showMessage) {
			new AlertDialog.Builder(context)
					.setMessage(R.string.w_login_error_red)
					.setPositiveButton(R.string.w_error_red_close, null)
					.show();
		}
		return online;
	}

	public static boolean isEmailValid(String email) {
		// Null is invalid; otherwise the whole string must match Android's email pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
