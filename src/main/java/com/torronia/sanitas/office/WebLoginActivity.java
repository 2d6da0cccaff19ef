/*
 * Login form that collects document type, document number and password and authenticates with a
 * GET URL carrying all three in its path. The type is chosen from a dialog that maps each label to
 * a numeric code; code 0 means no choice and blocks login. A background task reads the URL with
 * the same token refresh and single retry used on the home screen. On success it stores the user
 * in the application object and replaces this screen with WebHomeActivity. On failure it opens a
 * browser page for two-step authentication or shows an inline error.
 */
package com.torronia.sanitas.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torronia.sanitas.R;
import com.torronia.sanitas.library.Token;
import com.torronia.sanitas.office.entities.Usuario;
import com.torronia.sanitas.office.json.JSONReader;
import com.torronia.sanitas.office.readers.UserInfoReader;
import com.torronia.sanitas.office.util.Validator;
import com.google.gson.Gson;

public class WebLoginActivity extends Activity implements
		View.OnClickListener {

	private EditText etWebTipoDoc;
	private EditText etWebNumeroDoc;
	private EditText etWebContrasena;

	private TextView txWebLoginError;

	private ImageButton ibWebForward;
	/**
	 * Parallel arrays: listTipoDocVal[i] holds the numeric code for label listTipoDoc[i], so both
	 * resources need the same length.
	 */
	private String[] listTipoDoc;
	private String[] listTipoDocVal;
	/**
	 * Stays 0 until a type is picked, and login treats 0 as missing.
	 */
	private int tipoDoc;

	private ProgressDialog progressDialog;

	private Gson gson;

	private Usuario usuario;

	private UserInfoReader usuarioInfoReader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_login_activity);

		connectViews();

	}

	private void connectViews() {

		etWebTipoDoc = (EditText) findViewById(R.id.etWebTipoDoc);
		etWebNumeroDoc = (EditText) findViewById(R.id.etWebNumeroDoc);
		etWebContrasena = (EditText) findViewById(R.id.etWebContrasena);

		ibWebForward = (ImageButton) findViewById(R.id.ibWebForward);

		etWebTipoDoc.setOnClickListener(this);
		ibWebForward.setOnClickListener(this);

		listTipoDoc = getResources().getStringArray(R.array.list_type_documents);
		listTipoDocVal = getResources().getStringArray(
				R.array.list_type_documents_val);

		gson = new Gson();

		tipoDoc = 0;

		txWebLoginError = (TextView) findViewById(R.id.txWebLoginError);

	}

	private void chooseTypeDocument() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
		builder.setTitle(getResources().getString(
				R.string.w_login_title_list_tdoc));
		builder.setItems(listTipoDoc, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				etWebTipoDoc.setText(listTipoDoc[item]);
				// Example: picking the second label sets tipoDoc to the integer parsed from the
				// second value entry; a non-numeric entry throws NumberFormatException.
				tipoDoc = Integer.parseInt(listTipoDocVal[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private String getLoginUrl() {
		String url = ApplicationHelper.URL_MAIN;
		url += "v1.0/authenticateMobile";
		url += "/documentType/" + tipoDoc;
		// Number and password are URL-encoded as path segments; tipoDoc is an int and needs no
		// encoding.
		url += "/document/" + Uri.encode(etWebNumeroDoc.getText().toString());
		url += "/password/" + Uri.encode(etWebContrasena.getText().toString());
		return url;
	}

	private void login() {
		// Validation comes before the network check, so an incomplete form shows the check message
		// even when offline.
		if ((tipoDoc == 0)
				|| etWebNumeroDoc.getText().toString().equals("")
				|| etWebContrasena.getText().toString().equals("")) {
			showError(getResources().getString(R.string.w_login_check));

		} else {

			hideSoftKeyboard(this);
			if (Validator.isNetworkOnline(this, false)) {

				progressDialog = new ProgressDialog(this);
				// Not cancellable, so the user waits until onPostExecute cancels it.
				progressDialog.setCancelable(false);

				progressDialog.setMessage(getResources().getString(
						R.string.w_login_enter));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				// Any exception from show is swallowed, and the request still starts.
				try {
					progressDialog.show();
				} catch (Exception ex) {
				}

				new LoadLogin().execute(getLoginUrl());

			} else {
				showError(getResources().getString(R.string.w_login_error_red));
			}
		}
	}

	private class LoadLogin extends AsyncTask<String, Integer, String> {

		boolean twoStepAuthentication = false;

		@Override
		protected String doInBackground(String... param) {
			usuarioInfoReader = new UserInfoReader(WebLoginActivity.this);

			int size = param.length;
			for (int i = 0; i < size; i++) {
				String data = new JSONReader(WebLoginActivity.this)
						.readData(param[i]);

				if (data.contains("Token Inactive")
						|| data.contains("Unauthorized")) {
					Token t = new Token(WebLoginActivity.this);
					t.getTokenRefreshSync();

					data = new JSONReader(WebLoginActivity.this)
							.readData(param[i]);

				}

				if (data.contains("Authentication")) {
					twoStepAuthentication = true;
				}

				// usuario comes from the reader given the URL; the fetched text only drives the
				// authentication checks.
				usuario = usuarioInfoReader.getItem(param[i]);

				if (isCancelled()) {
					return "Loaded";
				}
			}

			return "Loaded";
		}

		@Override
		protected void onPostExecute(String result) {

			progressDialog.cancel();
			// A user with a userDTO counts as logged in and is saved where WebHomeActivity reads
			// the identification for its URLs; finish keeps back navigation from returning here.
			if (usuario.getUserDTO() != null) {

				((ApplicationHelper) getApplication()).setUser(usuario,
						WebLoginActivity.this);

				Intent intent = new Intent(WebLoginActivity.this,
						WebHomeActivity.class);
				startActivity(intent);
				finish();
			} else {

				if (twoStepAuthentication) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.google.com"));
					startActivity(browserIntent);
				} else {
					showError(getResources().getString(R.string.w_login_error));
				}

			}
		}
	}

	private void showError(String message) {
		txWebLoginError.setVisibility(View.VISIBLE);
		txWebLoginError.setText(message);
	}

	/**
	 * Hides the keyboard for the window of the currently focused view; login calls it right after
	 * validation passes.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.etWebTipoDoc:
			chooseTypeDocument();
			break;

		case R.id.ibWebForward:
			login();
			break;

		default:
			break;
		}

	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Asks for a garbage collection on every trim-memory signal, whatever the level.
		System.gc();
	}
}
