/*
 * Landing screen of the office section with three tiles. One fetches the signed-in user's
 * contracts, one fetches their authorization requests, and one opens the medical appointments web
 * view. The first two build a REST URL from the identification held in the application object,
 * show a progress dialog and run a background task. That task reads the URL, refreshes the token
 * and retries once when the response reports an inactive or unauthorized token, and raises a flag
 * when the response mentions authentication. On completion each task dismisses the dialog, then
 * either opens a result screen with the parsed entity as an extra or opens a browser page when the
 * flag is set.
 */
package com.torronia.sanitas.office;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torronia.sanitas.CitasMedicasWebView;
import com.torronia.sanitas.MenuActivity;
import com.torronia.sanitas.R;
import com.torronia.sanitas.library.Token;
import com.torronia.sanitas.office.entities.Solicitud;
import com.torronia.sanitas.office.entities.UsuarioContrato;
import com.torronia.sanitas.office.json.JSONReader;
import com.torronia.sanitas.office.readers.RequestInfoReader;
import com.torronia.sanitas.office.readers.UserContractInfoReader;
import com.torronia.sanitas.office.util.ActivityInterface;
import com.torronia.sanitas.office.util.Validator;
import com.google.gson.Gson;

import java.util.ArrayList;

public class WebHomeActivity extends WebHeader implements
		ActivityInterface {

	/**
	 * Bound in connectViews, and initialize attaches their click handlers, so connectViews must
	 * run first.
	 */
	private LinearLayout lyWebHomeRequest;
	private LinearLayout lyWebHomeConsult;
	private LinearLayout lyWebHomeCitas;

	private Gson gson;

	/**
	 * Shared by both tiles and both tasks: each click replaces it, and each onPostExecute
	 * dismisses whichever dialog was shown last.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Written by doInBackground and read by onPostExecute, so these results keep the last loaded
	 * value between taps because they live on the activity rather than on the task.
	 */
	private ArrayList<Solicitud> solicitudes;

	private RequestInfoReader requestInfoReader;

	private UserContractInfoReader userContractInfoReader;

	private UsuarioContrato usuarioContrato;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_home_activity);
		// Header wiring runs before initialize, which uses the header's ibWebHome.
		connectHeader();
		connectViews();
		initialize();
	}

	@Override
	public void connectViews() {
		lyWebHomeRequest = (LinearLayout) findViewById(R.id.lyWebHomeRequest);
		lyWebHomeConsult = (LinearLayout) findViewById(R.id.lyWebHomeConsult);
		lyWebHomeCitas = (LinearLayout) findViewById(R.id.lyWebHomeCitas);

	}

	@Override
	public void initialize() {
		// This is the home screen itself, so the header's home button is hidden.
		ibWebHome.setVisibility(View.GONE);

		lyWebHomeRequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Validator.isNetworkOnline(WebHomeActivity.this, true)) {
					progressDialog = ProgressDialog
							.show(WebHomeActivity.this,
									"",
									getResources().getString(
											R.string.w_login_enter));

					// The task gets a single URL; its onPostExecute dismisses the dialog shown
					// just above.
					new LoadContracts().execute(getContractUrl());
				}
			}
		});

		lyWebHomeConsult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Validator.isNetworkOnline(WebHomeActivity.this, true)) {
					progressDialog = ProgressDialog
							.show(WebHomeActivity.this,
									"",
									getResources().getString(
											R.string.w_login_enter));

					new LoadRequests().execute(getRequestsUrl());
				}
			}
		});

		lyWebHomeCitas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Validator.isNetworkOnline(WebHomeActivity.this, true)) {
					Intent myIntent = new Intent(WebHomeActivity.this,
							CitasMedicasWebView.class);
					startActivity(myIntent);
				}
			}
		});

	}

	/**
	 * Example: with identification 123 and type 1, this appends
	 * afiliado/smautoriza/v1.0.0/radicacion/numIdentificacion/123/tipoIdentificacion/1/producto/10/origen/Movil
	 * to URL_MAIN, and the values go in without encoding.
	 */
	private String getContractUrl() {
		String url = ApplicationHelper.URL_MAIN;
		url += "afiliado/smautoriza/v1.0.0/radicacion";
		url += "/numIdentificacion/"
				+ ((ApplicationHelper) getApplication())
						.getUser(WebHomeActivity.this).getUserDTO()
						.getIdentification();
		url += "/tipoIdentificacion/"
				+ ((ApplicationHelper) getApplication())
						.getUser(WebHomeActivity.this).getUserDTO()
						.getTipoIdentificacion();
		url += "/producto/10/origen/Movil";

		return url;
	}

	/**
	 * Same two user fields in the opposite order: for the example above the path ends
	 * autorizaciones/tipoId/1/numeroId/123.
	 */
	private String getRequestsUrl() {

		String url = ApplicationHelper.URL_MAIN;
		url += "afiliados/v1.0.0/autorizaciones";
		url += "/tipoId/"
				+ ((ApplicationHelper) getApplication())
						.getUser(WebHomeActivity.this).getUserDTO()
						.getTipoIdentificacion();
		url += "/numeroId/"
				+ ((ApplicationHelper) getApplication())
						.getUser(WebHomeActivity.this).getUserDTO()
						.getIdentification();

		return url;
	}

	/**
	 * twoStepAuthentication belongs to this task instance, while the loaded list is stored in the
	 * activity's solicitudes field.
	 */
	private class LoadRequests extends AsyncTask<String, Integer, String> {

		boolean twoStepAuthentication = false;

		@Override
		protected String doInBackground(String... param) {
			requestInfoReader = new RequestInfoReader(
					WebHomeActivity.this);

			int size = param.length;
			for (int i = 0; i < size; i++) {
				// The raw text only serves to detect authentication markers; the items come from
				// the reader, which is given the URL.
				String data = new JSONReader(WebHomeActivity.this)
						.readData(param[i]);

				// One refresh and one retry only: if the retried text still holds a marker, the
				// loop goes on without refreshing again.
				if (data.contains("Token Inactive")
						|| data.contains("Unauthorized")) {
					Token t = new Token(WebHomeActivity.this);
					t.getTokenRefreshSync();

					data = new JSONReader(WebHomeActivity.this)
							.readData(param[i]);
				}

				if (data.contains("Authentication")) {
					twoStepAuthentication = true;
				}

				solicitudes = requestInfoReader.getItems(param[i]);

				// Cancellation is checked only after a URL has been fully processed.
				if (isCancelled()) {
					break;
				}
			}

			return "Loaded";
		}

		@Override
		protected void onPostExecute(String result) {
			// Routing: a null list leads nowhere; a non-empty list opens
			// WebAuthorizationsActivity; an empty list opens the browser when flagged, otherwise
			// WebAuthorizationsActivity with the no-authorizations message.
			progressDialog.dismiss();
			if (solicitudes != null) {
				if (solicitudes.size() > 0) {
					Intent intent = new Intent(WebHomeActivity.this,
							WebAuthorizationsActivity.class);
					intent.putExtra("solicitudes", solicitudes);
					startActivity(intent);
				} else {
					if (twoStepAuthentication) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.google.com"));
						startActivity(browserIntent);
					} else {
						Intent intent = new Intent(WebHomeActivity.this,
								WebAuthorizationsActivity.class);
						intent.putExtra("solicitudes", solicitudes);
						intent.putExtra("message",
								getResources().getString(
										R.string.w_home_no_auth));
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Same fetch pattern as LoadRequests, but it stores a single UsuarioContrato.
	 */
	private class LoadContracts extends AsyncTask<String, Integer, String> {

		boolean twoStepAuthentication = false;

		@Override
		protected String doInBackground(String... param) {
			userContractInfoReader = new UserContractInfoReader(
					WebHomeActivity.this);

			int size = param.length;

			for (int i = 0; i < size; i++) {
				String data = new JSONReader(WebHomeActivity.this)
						.readData(param[i]);

				if (data.contains("Token Inactive")
						|| data.contains("Unauthorized")) {
					Token t = new Token(WebHomeActivity.this);
					t.getTokenRefreshSync();

					data = new JSONReader(WebHomeActivity.this)
							.readData(param[i]);
				}

				if (data.contains("Authentication")) {
					twoStepAuthentication = true;
				}

				usuarioContrato = userContractInfoReader.getItem(param[i]);

				if (isCancelled()) {
					return "Loaded";
				}

			}
			return "Loaded";
		}

		@Override
		protected void onPostExecute(String result) {
			// Routing: a present contract list opens WebRequestContactActivity with the entity; a
			// null list or null entity opens the browser when flagged; otherwise a null list sends
			// only the no-contracts message, and a null entity shows a toast and starts the same
			// screen with a null extra.
			progressDialog.dismiss();
			if (usuarioContrato != null) {
				if (usuarioContrato.getContratoInfoList() != null) {
					Intent intent = new Intent(WebHomeActivity.this,
							WebRequestContactActivity.class);
					intent.putExtra("usuarioContrato", usuarioContrato);
					startActivity(intent);
				} else {
					if (twoStepAuthentication) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.google.com"));
						startActivity(browserIntent);
					} else {
						Intent intent = new Intent(WebHomeActivity.this,
								WebRequestContactActivity.class);
						intent.putExtra("message", getResources()
								.getString(R.string.w_home_no_contracts));
						startActivity(intent);
					}

				}
			} else {
				if (twoStepAuthentication) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.google.com"));
					startActivity(browserIntent);
				} else {

					Toast.makeText(
							WebHomeActivity.this,
							getResources().getString(
									R.string.w_home_no_contracts),
							Toast.LENGTH_LONG).show();

					Intent intent = new Intent(WebHomeActivity.this,
							WebRequestContactActivity.class);
					intent.putExtra("usuarioContrato", usuarioContrato);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {

		Intent intentLogin = new Intent(WebHomeActivity.this,
				MenuActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the back stack, so MenuActivity becomes the
		// root; finish then ends this screen as well.
		intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentLogin);

		this.finish();
	}

}
