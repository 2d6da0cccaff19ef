/*
 * Shows the signed-in user's medical appointments page in a WebView. onCreate reads the user's
 * identification type and number from the application object, puts them into the page path, starts
 * the load and then calls initialize to wire the home button and a CitasWebClient. The progress
 * dialog opened in onCreate stays up until the client reports a finished page. Each URL the
 * WebView passes to shouldOverrideUrlLoading is loaded in the same view and also requested again
 * by a background LoadConnection; a status above 399 from that request shows a generic error
 * dialog.
 */
package com.torronia.sanitas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.torronia.sanitas.office.ApplicationHelper;
import com.torronia.sanitas.office.WebHeader;
import com.torronia.sanitas.office.WebHomeActivity;
import com.torronia.sanitas.office.util.ActivityInterface;

import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CitasMedicasWebView extends WebHeader implements ActivityInterface {

    /* Components */
    public ImageButton ibWebHome;
    /**
     * Created in onCreate and dismissed by CitasWebClient.onPageFinished; the two share this
     * field.
     */
    private ProgressDialog progressDialog;
    private WebView citasWebView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citas_medicas_web_view);

        ibWebHome=(ImageButton) findViewById(R.id.ibWebHome);
        // Shown before the first load starts, so it covers the whole initial page load.
        progressDialog =  ProgressDialog.show(this, "", "Cargando");
        // Both values come from the same user object and become the first two path segments of the
        // page URL.
        int ticliente = ((ApplicationHelper) getApplication()).getUser(CitasMedicasWebView.this).getUserDTO().getTipoIdentificacion();
        String idcliente = ((ApplicationHelper) getApplication()).getUser(CitasMedicasWebView.this).getUserDTO().getIdentification();

        // WebView
        citasWebView = (WebView) findViewById(R.id.webViewCitas);
        citasWebView.getSettings().setJavaScriptEnabled(true);
        citasWebView.getSettings().setAllowContentAccess(true);
        citasWebView.getSettings().setLoadWithOverviewMode(true);
        citasWebView.getSettings().setDomStorageEnabled(true);

        // The path ends in three segments in this order: identification type, identification
        // number, then the R.string.empr resource; for example type 1 and number "123" give
        // .../external/1/123/ followed by that string.
        citasWebView.loadUrl("https://citas.example/clinica/findCustomer/external/"+ticliente+"/"+idcliente+"/"+getString(R.string.empr));
        initialize();

    }

    @Override
    public void initialize() {

        ibWebHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(CitasMedicasWebView.this, WebHomeActivity.class);
                CitasMedicasWebView.this.startActivity(myIntent);
            }
        });

        // Without this client, onPageFinished would never run and the progress dialog would not be
        // dismissed.
        citasWebView.setWebViewClient(new CitasWebClient());

    }

    //AsyncTask para ver errores
    private class LoadConnection extends AsyncTask<String,Integer,String> {

        protected String doInBackground(String... params) {


            // Stays 0 if the request below throws, and 0 is below the 400 threshold, so a network
            // failure shows no dialog.
            int codeHttp = 0;
            String urlConection = params[0];

            //Ejecutar en un hilo de propio a la conexion del servicio
            try {
                // A failure in this first connection is only logged; the status code that is
                // returned comes from the HttpGet below.
                URL url = new URL(urlConection);
                URLConnection conexion = url.openConnection();
                // The timeout is in milliseconds, so 300000 allows five minutes to connect.
                conexion.setConnectTimeout(300000);
                conexion.connect();
                conexion.getContentLength();
            } catch (Exception e) {
                Log.i("CitasMedicasWebView", "" + e);
            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(urlConection);

            try {
                HttpResponse response = httpclient.execute(httpGet);
                codeHttp = response.getStatusLine().getStatusCode();
                Log.i("CitasMedicasWebView",""+response.getStatusLine().getStatusCode());

            } catch (Exception e) {
                Log.i("CitasMedicasWebView",""+e);
            } finally {
                // Runs whether execute succeeded or threw, so the client's connections are
                // released either way.
                httpclient.getConnectionManager().shutdown();
            }

            return ""+codeHttp;
        }

        protected void onPostExecute(String result) {


            // doInBackground always returns a decimal integer as a string, so this parse gets back
            // the status code or 0.
            int codeHttp = Integer.parseInt(result);
            //Obtuvo una respuesta http de error
            if(codeHttp > 399){
                String titleA ="Error!", texto ="Problema desconocido";

                AlertDialog alertDialog = new AlertDialog.Builder(CitasMedicasWebView.this).create();
                alertDialog.setTitle(titleA);
                alertDialog.setMessage(texto);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
            }

        }
    }

    private class CitasWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlConection) {

            Log.i("CitasMedicasWebView","-----Entro----"+urlConection);

            // Keeps navigation inside this WebView instead of handing the URL to another app.
            view.loadUrl(urlConection, null);

            // Runs in parallel with the WebView's own load; only this request's status decides
            // whether the error dialog appears.
            new LoadConnection().execute(urlConection);

            // Returning true tells the WebView that the app handled this navigation itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every page that finishes, not only the first one.
            progressDialog.dismiss();
        }
    }

    @Override
    public void connectViews() {

    }
}
