/*
 * Reads the installed version name and sends it, as the last path segment of the version-check
 * address, through a ManageAsyncTask tagged with the caller's name.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Asks the web service whether this version of the app is still current. The reply goes, through
 * ManageAsyncTask and the name given here, to the screen that asked (UpdateActivity.processResult).
 */
public class ValidateVersion {

	private Context context;
	private String name;

	/**
	 * Only keeps its arguments: ManageAsyncTask builds one of these in its own constructor.
	 */
	public ValidateVersion(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public void getValidService() {
		String version = "";
		try {
			// If the package lookup fails, version stays empty and the request still goes out,
			// with an address ending in "version/".
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ValidateVersion", e.getLocalizedMessage());
		}
		new ManageAsyncTask(context, name).getVersion(UrlWS.url + "validarVersion/version/" + version, "version");
	}
}
