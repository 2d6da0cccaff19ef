/*
 * Signs a provider in with two GET requests made in order through ManageAsyncTask. The first is
 * loginPrestador with the typed user and password; only after a "0" reply does perfilPrestador
 * follow with the same pair. processingResult handles the login reply and processingResultPerfil
 * the profile reply, and both go through parse, which returns the JSON only on code "0" and
 * otherwise shows a dialog. The profile's "tipo" picks InstitucionActivity for "institucion" and
 * SpecialtyActivity for anything else, and the credentials are passed on as extras.
 */
package com.torronia.sanitas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.torronia.sanitas.library.ManageAsyncTask;
import com.torronia.sanitas.library.UrlWS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Yo prestador": a provider signs in and gets its profile, which opens the editor for its kind,
 * MedicActivity (through SpecialtyActivity) for a physician or InstitucionActivity.
 */
public class YoPrestadorActivity extends Activity {

	public ProgressDialog progressBar;
	private EditText textUser, textPass;
	/**
	 * Stored at the button press so the profile request and the next screen use the same values
	 * the login used.
	 */
	private String user, pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yo_prestador);
		textUser = (EditText) findViewById(R.id.text_user);
		textPass = (EditText) findViewById(R.id.text_pass);
	}

	public void btn_login(View view) {
		// The user name is trimmed, but the password is taken exactly as typed.
		user = textUser.getText().toString().trim();
		pass = textPass.getText().toString();
		progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);
		progressBar.setMessage(getResources().getString(R.string.cargando));
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		// Uri.encode escapes characters such as "/" and spaces so each value stays a single path
		// segment; for example "a b" becomes "a%20b".
		new ManageAsyncTask(this, "YoPrestadorActivityLogin")
				.sendGet(UrlWS.url + "loginPrestador/usuario/" + Uri.encode(user) + "/clave/" + Uri.encode(pass));
	}

	/**
	 * Sign-in reply: a signed-in provider's profile is asked for, a refusal is shown.
	 */
	public void processingResult(String result) {
		JSONObject obj = parse(result);
		if (obj != null) {
			new ManageAsyncTask(this, "YoPrestadorActivityPerfil")
					.sendGet(UrlWS.url + "perfilPrestador/usuario/" + Uri.encode(user) + "/clave/" + Uri.encode(pass));
		}
	}

	/**
	 * Profile reply: opens the editor for the provider's kind with its biography and photo.
	 */
	public void processingResultPerfil(String result) {
		JSONObject obj = parse(result);
		if (obj != null) {
			// optString gives "" for a missing "tipo", which picks SpecialtyActivity. A missing
			// biografia or urlFoto is likewise passed on as an empty string.
			Intent intent = new Intent(this, "institucion".equals(obj.optString("tipo"))
					? InstitucionActivity.class : SpecialtyActivity.class);
			intent.putExtra("biografia", obj.optString("biografia"));
			intent.putExtra("user", user);
			intent.putExtra("pass", pass);
			intent.putExtra("urlFoto", obj.optString("urlFoto"));
			startActivity(intent);
		}
	}

	/**
	 * The reply when it says "0" (done); otherwise its message, or the service error, is shown
	 * and null returned.
	 */
	private JSONObject parse(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// getString throws for a missing key, so a reply without codigoRespuesta or
			// mensajeRespuesta is treated as a service error.
			if (obj.getString("codigoRespuesta").equals("0")) {
				return obj;
			}
			showMessage(obj.getString("mensajeRespuesta"));
		} catch (JSONException e) {
			Log.d("JSONObject", e.getLocalizedMessage());
			if (result.contains(UrlWS.errorNetworkAuthentication)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlWS.urlGoogle)));
			} else {
				showMessage(getString(R.string.text_error_servicio));
			}
		}
		// Reached after a message dialog or the browser view, so callers only need to check for
		// null.
		return null;
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.yo_prestador).setMessage(message)
				.setPositiveButton("Aceptar", null).show();
	}
}
