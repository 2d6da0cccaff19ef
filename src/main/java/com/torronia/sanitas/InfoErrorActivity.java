/*
 * Shows the provider name from the "namePrest" extra and three rows (phone, address, services)
 * that flip their selected state on each tap. The send button shows a spinner and posts to the
 * reportarInconsistencia endpoint through ManageAsyncTask with the "InfoErrorActivity" tag.
 * processingResult then reads the JSON answer: code "0" closes the screen, and any other answer
 * shows a dialog.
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
import android.widget.TextView;
import android.widget.Toast;

import com.torronia.sanitas.library.ManageAsyncTask;
import com.torronia.sanitas.library.UrlWS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report of wrong information about a provider: the user marks what is wrong (phone, address,
 * services) and sends it.
 */
public class InfoErrorActivity extends Activity {

	public View layouTel, layoutDir, layoutServ;
	public String namePrest;
	public ProgressDialog progressBar;
	/**
	 * The endpoint name is appended straight to UrlWS.url; no separator is added here.
	 */
	private String urlInfoError = UrlWS.url + "reportarInconsistencia";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_error);
		namePrest = getIntent().getStringExtra("namePrest");
		((TextView) findViewById(R.id.text_name_prest)).setText(namePrest);
		layouTel = findViewById(R.id.layout_tel);
		layoutDir = findViewById(R.id.layout_dir);
		layoutServ = findViewById(R.id.layout_serv);
		// One listener is shared by the three rows. Each tap flips only the tapped view, so the
		// rows can be marked in any combination, including none.
		View.OnClickListener toggle = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.setSelected(!view.isSelected());
			}
		};
		layouTel.setOnClickListener(toggle);
		layoutDir.setOnClickListener(toggle);
		layoutServ.setOnClickListener(toggle);
	}

	public void btn_enviar(View view) {
		// A new dialog is built on each press. setCancelable(false) keeps the back key from
		// closing it while the request runs.
		progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);
		progressBar.setMessage(getResources().getString(R.string.cargando));
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		new ManageAsyncTask(this, "InfoErrorActivity").sendPost(urlInfoError);
	}

	/**
	 * Tells the user the service's answer; a report that was taken returns to the detail.
	 */
	public void processingResult(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// getString throws JSONException when either key is missing. A well-formed reply
			// without these keys therefore reaches the same catch branch as text that isn't JSON.
			String codigo = obj.getString("codigoRespuesta");
			String mensaje = obj.getString("mensajeRespuesta");
			// Only the exact string "0" counts as accepted. Its message is toasted and finish()
			// returns to the previous screen.
			if (codigo.equals("0")) {
				Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
				finish();
			} else {
				new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(mensaje)
						.setPositiveButton("Aceptar", null).show();
			}
		} catch (JSONException e) {
			Log.d("JSONObject", e.getLocalizedMessage());
			// Text that isn't JSON but contains UrlWS.errorNetworkAuthentication opens
			// UrlWS.urlGoogle in a browser view. Any other unreadable reply shows the generic
			// text_error_servicio dialog.
			if (result.contains(UrlWS.errorNetworkAuthentication)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlWS.urlGoogle)));
			} else {
				new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.text_error_servicio)
						.setPositiveButton("Aceptar", null).show();
			}
		}
	}
}
