/*
 * Gets OAuth tokens for the web services and stores the reply in Configuration. getToken and
 * getTokenRefresh post to the token address through ManageAsyncTask, each tagged "Token" or
 * "TokenRefresh". getTokenRefreshSync sends the same requests on the calling thread and passes the
 * reply to processingResultToken itself.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth client of the web services. The token reply is stored through Configuration, whose
 * tokenAccess every request then sends as its Bearer header.
 */
public class Token {

	/**
	 * Account of the app on the token service (password grant).
	 */
	public static String userToken = "cuadromedico-movil";
	public static String passToken = "movil-2015";

	/**
	 * HTTP Basic value of the app's client id and secret.
	 */
	public static String hashToken = Base64.encodeToString("cuadromedico:cm-cliente".getBytes(), Base64.NO_WRAP);

	private Context context;
	private Configuration conf;

	public Token(Context context) {
		this.context = context;
		this.conf = new Configuration(context);
	}

	/**
	 * Asks for a new token with the app's account; the reply reaches processingResultToken.
	 */
	public void getToken() {
		new ManageAsyncTask(context, "Token").sendPost(UrlWS.URL_TOKEN);
	}

	/**
	 * Asks for a new token with the stored refresh token.
	 */
	public void getTokenRefresh() {
		new ManageAsyncTask(context, "TokenRefresh").sendPost(UrlWS.URL_TOKEN);
	}

	/**
	 * The same refresh, blocking, for code that already runs off the main thread. A refused
	 * refresh token is replaced by a new token of the app's account.
	 */
	public void getTokenRefreshSync() {
		String result = new ManageAsyncTask(context, "TokenRefresh").postData(UrlWS.URL_TOKEN);
		// The refusal is found by a plain substring test on the raw reply. The fallback is tried
		// only once, and whatever it returns is what gets processed below.
		if (result != null && result.contains("invalid_grant")) {
			result = new ManageAsyncTask(context, "Token").postData(UrlWS.URL_TOKEN);
		}
		// A null reply stores nothing, so the previous tokens stay in Configuration.
		if (result != null) {
			processingResultToken(result);
		}
	}

	/**
	 * Stores the token reply: access and refresh tokens, expiry, type and scope.
	 */
	public void processingResultToken(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// access_token is the only required key: getString throws when it is missing, so no
			// field is changed and the reply is only logged.
			conf.setTokenAccess(obj.getString("access_token"));
			// A reply without refresh_token keeps the one already stored, so a later refresh can
			// still use it.
			conf.setTokenRefresh(obj.optString("refresh_token", conf.getTokenRefresh()));
			conf.setTokenExpires(obj.optString("expires_in"));
			conf.setTokenType(obj.optString("token_type"));
			conf.setTokenScope(obj.optString("scope"));
		} catch (JSONException e) {
			Log.e("Token", "Respuesta de token no valida: " + result);
		}
	}
}
