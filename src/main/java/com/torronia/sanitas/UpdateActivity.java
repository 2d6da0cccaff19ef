/*
 * Asks a server whether this app version must or may be updated, then either goes straight to the
 * next screen or shows the server's message with update buttons. onCreate hides everything except
 * a progress bar and starts ValidateVersion. The reply arrives in processResult, which stores the
 * code and message and calls ajustarPantalla. redirect picks MenuActivity or OptionsActivity from
 * the selectedPlan extra set by SplashActivity.
 */
package com.torronia.sanitas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.torronia.sanitas.library.ValidateVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends Activity {

	// Variables que reciben los datos que viene desde el servidor para
	// determinar si se debe actualizar la app.
	private String codigo, mensaje;

	// Botones para decidir si se quiere hacer la actualizacion o continuar con
	// el flujo normal de la app.
	private Button later, now;

	// webview que mostrara el mensaje que trae el servidor
	private WebView wb;

	// barra de progreso que se mostrara mientras se reciben los datos desde el servidor. 
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		// Se toman las vistas del layout
		later = (Button) findViewById(R.id.updateLater);
		later.setVisibility(View.GONE);
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redirect();
			};
		});

		now = (Button) findViewById(R.id.updateNow);
		now.setVisibility(View.GONE);
		now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStore();
			};
		});

		wb = (WebView) findViewById(R.id.updateWebView);
		wb.setVisibility(View.GONE);

		progress = (ProgressBar) findViewById(R.id.progressBar);
		progress.setVisibility(View.VISIBLE);

		// Se consulta en el servidor si existen actualizaciones para la app
		new ValidateVersion(this, "UpdateActivity").getValidService();
	}
	
	
    /**
     * Redraws the screen on return, for example from the store, once a reply has been stored;
     * before that both fields are null and nothing changes.
     */
    @Override
    protected void onResume() {
    	super.onResume();
        if (codigo != null && mensaje != null) {
        	ajustarPantalla();
        }
    }
	
	// Se procesan los datos recibidos desde el servidor.
	public void processResult(String result) {
		// A null reply or malformed JSON is treated as no update, and the user continues to the
		// next screen.
		if (result != null) {
			try {				
				JSONObject obj = new JSONObject(result);
				Log.i("UpdateActivity", "Codigo de actualizacion recibido: " + obj.getString("codigoRespuesta"));
				codigo = obj.getString("codigoRespuesta");
				mensaje = obj.getString("mensajeRespuesta");
	        	ajustarPantalla();
			} catch (JSONException e) {
				Log.e("UpdateActivity", e.getMessage(), e);
				redirect();
			}
		} else {
			Log.i("UpdateActivity", "No se pudo validar la version se continua con el flujo");
			redirect();
		}
	}

	private void ajustarPantalla() {
		// Code "0.0" means no update and continues at once. Code "1" also shows the Later button;
		// any other code leaves only the update button visible.
		if (codigo.equals("0.0")) {
			redirect();
		} else {
			progress.setVisibility(View.GONE);
			if (codigo.equals("1")) {
				later.setVisibility(View.VISIBLE);
			}
			now.setVisibility(View.VISIBLE);
			Log.i("UpdateActivity", "mensaje: " + mensaje);
			wb.setVisibility(View.VISIBLE);
			// The server message is wrapped in an HTML body and loaded as UTF-8 with no base URL.
			wb.loadDataWithBaseURL(null,
					"<html><body>" + mensaje + "</body></html>",
					"text/html; charset=utf-8",
					"utf-8", null);
		}
	}

	private void openStore() {
	    String appPackageName = getPackageName();
	    // Tries the store app first; if no app can open the link, ActivityNotFoundException falls
	    // back to the store's web page.
	    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName));
	    try {
	    	startActivity(it);
	    } catch (ActivityNotFoundException anfe) {
	    	Intent it1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName));
	    	startActivity(it1);
	    }
	}

	private void redirect() {
		Intent mainIntent;
		// A missing extra defaults to false, which sends the user to OptionsActivity.
		if (this.getIntent().getBooleanExtra(
				"selectedPlan", false)) {
			mainIntent = new Intent(this, MenuActivity.class);
		} else {
			mainIntent = new Intent().setClass(this, OptionsActivity.class);
		}

		// CLEAR_TOP together with finish keeps this screen out of the back stack.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(mainIntent);
		UpdateActivity.this.finish();
	}

}
