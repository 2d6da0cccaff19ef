/*
 * Runs the app's network and location work off the main thread. Each public entry method starts
 * one of the AsyncTask inner classes; its doInBackground calls a blocking helper (GET, GetVersion,
 * postData, postDataRoute or confCiudad), and its onPostExecute hands the result back to the
 * calling activity. Both the request body and the callback are chosen by the name string given to
 * the constructor, and the context is cast to the activity class that goes with that name.
 * Configuration is the shared state: it supplies the bearer access token and the refresh token,
 * and it receives the city id and update status. An answer containing "Token Inactive" or "Token
 * Expired" asks Token for a refresh, then re-runs the same task with the same arguments after a
 * delay.
 */
package com.torronia.sanitas.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torronia.sanitas.ConfigurationActivity;
import com.torronia.sanitas.DetailActivity;
import com.torronia.sanitas.InfoErrorActivity;
import com.torronia.sanitas.InstitucionActivity;
import com.torronia.sanitas.ListActivity;
import com.torronia.sanitas.ListMultiPrestActivity;
import com.torronia.sanitas.MapsActivity;
import com.torronia.sanitas.MedicActivity;
import com.torronia.sanitas.R;
import com.torronia.sanitas.SplashActivity;
import com.torronia.sanitas.UpdateActivity;
import com.torronia.sanitas.YoPrestadorActivity;
import com.torronia.sanitas.util.Ciudad;
import com.torronia.sanitas.util.DbHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * One instance serves one caller: the name fixed at construction selects both the body that
 * postData builds and the activity method each task calls back, so a caller that needs two
 * behaviours creates two instances.
 */
public class ManageAsyncTask{

    /**
     * Must be the Activity whose class goes with the name, because the body builders and every
     * onPostExecute cast it and read its public fields directly.
     */
    private Context context;
    ValidateVersion version;
    private String name;
    /**
     * Filled in lazily by getHelper the first time confCiudad needs the city table.
     */
    private DbHelper mDBHelper;
    /**
     * Read for the access and refresh tokens on every request, and written with the city id and
     * the update flags.
     */
    private Configuration conf;

    /**
     * Only stores its arguments and builds the helpers; no request starts until one of the entry
     * methods below is called.
     */
    public ManageAsyncTask(Context _context,String _name){

        this.context = _context;
        this.name = _name;
        version = new ValidateVersion(_context,_name);
        conf = new Configuration(_context);
    }

    /**
     * Passes only the URL, so SendHttpGet sees one parameter and uses GET, which has no timeouts
     * of its own.
     */
    public void sendGet(String URL){
        SendHttpGet t = new SendHttpGet();
        t.execute(URL);
    }

    /**
     * The second argument only has to be non-null; its value is never read. Its presence makes
     * SendHttpGet use GetVersion, with its short timeouts, instead of GET.
     */
    public void getVersion(String URL, String mtdVersion){
        SendHttpGet t = new SendHttpGet();
        t.execute(URL,mtdVersion);
    }

    /**
     * Streams the response into the file named by the calling activity's uri field, then calls
     * that activity's updateDB, or retries after a token refresh.
     */
    public void updateDB(String URL){
        SendHttpNewJson t = new SendHttpNewJson();
        t.execute(URL);
    }

    /**
     * Only the URL is passed; postData picks the body and headers from the name field.
     */
    public void sendPost(String URL){
        SendHttpPost t = new SendHttpPost();
        t.execute(URL);

    }

    /**
     * The result is delivered to postDownImage only for the detail, medic and institution
     * activities.
     */
    public void downLoadImage(String URL){
        SendHttpImage t = new SendHttpImage();
        t.execute(URL);
    }

    /**
     * The parsed XML reaches MapsActivity.postRoute only when the download and parse both succeed.
     */
    public void sendRoute(String URL){
        SendHttpRoute t = new SendHttpRoute();
        t.execute(URL);
    }

    /**
     * Resolves the device position to a city id stored in Configuration; nothing is handed back to
     * the caller.
     */
    public void locationCity(String URL){
        locationGeo t = new locationGeo();
        t.execute(URL);
    }

    /**
     * Blocking, so it is only called from doInBackground. It returns the body text, or null when
     * the client throws. No timeouts are set, so a stalled server holds the worker thread for as
     * long as the client's defaults allow.
     */
    public String GET(String Param){
        InputStream inputStream = null;
        String result = null;
        try {

            HttpClient httpclient = new DefaultHttpClient();

            HttpGet httpGet = new HttpGet(Param);
            // The token is read at call time, so a retried task picks up an access token that a
            // refresh has stored in the meantime.
            httpGet.addHeader("Authorization","Bearer " + conf.getTokenAccess());
            // execute GET request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpGet);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null) {
                // A null here tells the callers that the request failed; any text, error answers
                // included, goes on to the token checks in onPostExecute.
                result = convertInputStreamToString(inputStream);
            } else
                result = "Did not work!";
        } catch (ClientProtocolException ex) {
            Log.e("ClientProtocol", ex.toString());
        } catch (IOException ex) {
            Log.e("IOException",ex.getLocalizedMessage());
        }

        return result;

    }

    /**
     * Same request as GET, but with a 2-second connect timeout and a 3-second read timeout, so a
     * version check fails fast; a timeout is logged and gives null.
     */
    public String GetVersion(String Param){

        String result = null;


        try{
            HttpParams httpParameters = new BasicHttpParams();
            // Time allowed to open the connection, in milliseconds.
            int timeoutConnection = 2000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            // Longest wait between packets of the response, in milliseconds.
            int timeoutSocket = 3000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HttpGet httpGet = new HttpGet(Param);
            httpGet.addHeader("Authorization","Bearer " + conf.getTokenAccess());
            // execute GET request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpGet);

            // receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            }else
                result = "Did not work!";
        }catch (SocketTimeoutException ex) {
            Log.e("SocketTimeout", ex.getLocalizedMessage(), ex);
        } catch (ConnectTimeoutException ex) {
            Log.e("ConnectTimeout", ex.getLocalizedMessage(), ex);
        }catch (ClientProtocolException ex) {
            Log.e("ClientProtocol", ex.toString(), ex);
        } catch (IOException ex) {
            Log.e("IOException", ex.getLocalizedMessage(), ex);
        }

        return result;
    }

    /**
     * Reads lines and joins them with no separator, so line breaks are dropped: "a\nb" becomes
     * "ab". JSON still parses this way, but any multi-line text value loses its breaks. The reader
     * uses the platform default charset.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException
    {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        // The stream is closed only when every line was read; if readLine throws, the exception
        // goes to the caller with the stream still open.
        inputStream.close();
        return result;

    }

    /**
     * Builds the POST from the caller's name and returns the response body, or null on a failure
     * or an empty entity. A name not matched below sends a bare POST with no body and no
     * Authorization header.
     */
    public String postData(String direccion){
        // Create a new HttpClient and Post Header
        String result = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(direccion);
        try {

            // A JSON body with the bearer token. Most branches build their body by reading fields
            // of the casted activity, so that activity must have filled them before sendPost.
            if(name.equals("DetailActivity")) {

                httppost.addHeader("Authorization", "Bearer " + conf.getTokenAccess());
                JSONObject json = postMeGusta();

                StringEntity se = new StringEntity( json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(se);

            }else if(name.equals("ListActivity")){

                // Sends one entry per listed provider; see postCita.
                httppost.addHeader("Authorization", "Bearer " + conf.getTokenAccess());
                JSONArray json = postCita();
                System.out.println(" cita " + json.toString());
                StringEntity se = new StringEntity( json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(se);
            }else if(name.equals("ListMultiActivity")){

                // Same payload shape as ListActivity, read from ListMultiPrestActivity.
                httppost.addHeader("Authorization", "Bearer " + conf.getTokenAccess());
                JSONArray json = postMultiCita();
                System.out.println(" cita " + json.toString());
                StringEntity se = new StringEntity( json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(se);
            }else if(name.equals("InfoErrorActivity")){

                httppost.addHeader("Authorization", "Bearer " + conf.getTokenAccess());
                JSONObject json = postInfoError();

                // Only this branch gives an explicit UTF-8 charset; the other JSON bodies use the
                // single-argument constructor and its library default charset.
                StringEntity se = new StringEntity( json.toString(), "UTF-8");
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(se);
            }else if(name.equals("MedicActivity")){
                // The profile includes a Base64 JPEG photo, so this body can be large.
                httppost.addHeader("Authorization", "Bearer " + conf.getTokenAccess());
                JSONObject json = postMedic();
                System.out.println(" medic " + json.toString());
                StringEntity se = new StringEntity( json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(se);

            }else if(name.equals("InstitucionActivity")){
                // Same shape as the medic body; see postInsti for the differences.
                httppost.addHeader("Authorization", "Bearer " + conf.getTokenAccess());
                JSONObject json = postInsti();

                StringEntity se = new StringEntity( json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(se);
            }else if(name.equals("Token")){

                // Token requests are form-encoded rather than JSON and carry a Basic credential
                // instead of the bearer token.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                nameValuePairs = postToken(nameValuePairs);

                // Read from a static field of Token, so every instance sends the same value.
                String token = Token.hashToken;

                httppost.addHeader("Authorization", "Basic " + token);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

            }else if(name.equals("TokenRefresh")){

                // Same form and header as the Token branch, but exchanges the stored refresh token
                // instead of the username and password.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                nameValuePairs = postTokenRefresh(nameValuePairs);

                String token = Token.hashToken;

                httppost.addHeader("Authorization", "Basic " + token);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            }
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            // Nothing here checks the HTTP status, so error bodies are returned as ordinary text
            // and sorted out by the token checks in SendHttpPost.
            InputStream inputStream = response.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = null;

        } catch (ClientProtocolException e) {
            System.out.println(e);
            Log.e("ClientProtocol", e.toString());
        } catch (IOException e) {
            System.out.println(e);
            Log.e("IOException", e.getMessage());
        }
        return result;
    }


    /**
     * Builds one entry per item in the activity's datos list. Each entry carries the item id and
     * only the first selected specialty, or "" when none is chosen. Example: three items and
     * idsEspecialidad [7, 9] give three objects, each with codEspecialidad 7. A JSONException ends
     * the loop, and the entries built so far are returned.
     */
    private JSONArray postCita() {

        JSONArray pCitas = new JSONArray();
        // This first object is never used, because each pass of the loop makes a new one.
        JSONObject pCita = new JSONObject();


        try {
            for(int i = 0;i < ((ListActivity)this.context).datos.size();i++){
                pCita = new JSONObject();
                pCita.put("codPrestador", (((ListActivity) this.context).datos.get(i)).getId());
                if(!((ListActivity) this.context).idsEspecialidad.isEmpty()){
                    pCita.put("codEspecialidad", (((ListActivity) this.context).idsEspecialidad.get(0)));
                }else
                    pCita.put("codEspecialidad","");
                pCitas.put(pCita);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pCitas;
    }

    /**
     * Same as postCita, but reads the datos and idsEspecialidad fields of ListMultiPrestActivity.
     */
    private JSONArray postMultiCita() {

        JSONArray pCitas = new JSONArray();
        JSONObject pCita = new JSONObject();


        try {
            for(int i = 0;i < ((ListMultiPrestActivity)this.context).datos.size();i++){
                pCita = new JSONObject();
                pCita.put("codPrestador", (((ListMultiPrestActivity) this.context).datos.get(i)).getId());
                if(!((ListMultiPrestActivity) this.context).idsEspecialidad.isEmpty()){
                    pCita.put("codEspecialidad", (((ListMultiPrestActivity) this.context).idsEspecialidad.get(0)));
                }else
                    pCita.put("codEspecialidad","");
                pCitas.put(pCita);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pCitas;
    }

    /**
     * Builds the provider profile: the login pair, the studies taken from the form rows, an
     * optional recognition text and the photo. With no photo picked, urlFoto is sent as "".
     */
    private JSONObject postMedic() {

        String encodedImage;
        if(((MedicActivity)this.context).imageSend != null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            (((MedicActivity)this.context).imageSend).compress(Bitmap.CompressFormat.JPEG, 60, baos); //bm is the bitmap object
            byte[] b = baos.toByteArray();
            // Base64.DEFAULT wraps the output with line breaks; the JSON string keeps them
            // escaped.
            encodedImage = Base64.encodeToString(b,Base64.DEFAULT);
        }else{
            encodedImage = "";
        }

        JSONObject pMedic = new JSONObject();
        JSONObject bio = new JSONObject();
        JSONObject preg = new JSONObject();
        JSONObject posgObj = new JSONObject();
        JSONArray posg = new JSONArray();
        try {

            pMedic.put("user",((MedicActivity)this.context).user);
            pMedic.put("pass",((MedicActivity)this.context).pass);

            // Each child of layoutEstudios must be a LinearLayout whose children 1, 3 and 5 are
            // EditTexts for title, institution and year; any other layout throws a
            // ClassCastException here, which is not caught.
            for(int i = 0; i < ((MedicActivity)this.context).layoutEstudios.getChildCount(); i++){

                String title = ((EditText)((LinearLayout)((MedicActivity)this.context).layoutEstudios.getChildAt(i)).getChildAt(1)).getText().toString();
                String univer = ((EditText)((LinearLayout)((MedicActivity)this.context).layoutEstudios.getChildAt(i)).getChildAt(3)).getText().toString();
                String year = ((EditText)((LinearLayout)((MedicActivity)this.context).layoutEstudios.getChildAt(i)).getChildAt(5)).getText().toString();

                // The first row is always the undergraduate entry, and later rows become the
                // postgraduate array. With a single row, estudiosPosgrado is sent as an empty
                // array.
                if(i == 0){
                    preg.put("titulo",title);
                    preg.put("institucion",univer);
                    preg.put("anho",year);

                }else{
                    posgObj = new JSONObject();
                    posgObj.put("titulo",title);
                    posgObj.put("institucion",univer);
                    posgObj.put("anho",year);

                    posg.put(posgObj);
                }


            }

            bio.put("estudioPregrado",preg);
            bio.put("estudiosPosgrado",posg);

            // The recognition key is left out entirely when the field is empty.
            if(!(((MedicActivity)this.context).textReco.getText().toString().equals(""))){
                bio.put("reconocimiento",((MedicActivity)this.context).textReco.getText().toString());
            }
            pMedic.put("biografia",bio);
            pMedic.put("urlFoto",encodedImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pMedic;

    }

    /**
     * Same profile body as postMedic, with two differences: the photo is compressed at quality
     * 100, and reconocimiento is always sent, even when it is empty.
     */
    private JSONObject postInsti() {

        String encodedImage;

        if(((InstitucionActivity)this.context).imageSend != null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            (((InstitucionActivity)this.context).imageSend).compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
            byte[] b = baos.toByteArray();
            encodedImage = Base64.encodeToString(b,Base64.DEFAULT);
        }else{
            encodedImage = "";
        }


        JSONObject pMedic = new JSONObject();
        JSONObject bio = new JSONObject();
        JSONObject preg = new JSONObject();
        JSONObject posgObj = new JSONObject();
        JSONArray posg = new JSONArray();
        try {

            pMedic.put("user",((InstitucionActivity)this.context).user);
            pMedic.put("pass",((InstitucionActivity)this.context).pass);

            for(int i = 0; i < ((InstitucionActivity)this.context).layoutEstudios.getChildCount(); i++){

                String title = ((EditText)((LinearLayout)((InstitucionActivity)this.context).layoutEstudios.getChildAt(i)).getChildAt(1)).getText().toString();
                String univer = ((EditText)((LinearLayout)((InstitucionActivity)this.context).layoutEstudios.getChildAt(i)).getChildAt(3)).getText().toString();
                String year = ((EditText)((LinearLayout)((InstitucionActivity)this.context).layoutEstudios.getChildAt(i)).getChildAt(5)).getText().toString();

                if(i == 0){
                    preg.put("titulo",title);
                    preg.put("institucion",univer);
                    preg.put("anho",year);

                }else{
                    posgObj = new JSONObject();
                    posgObj.put("titulo",title);
                    posgObj.put("institucion",univer);
                    posgObj.put("anho",year);

                    posg.put(posgObj);
                }


            }

            bio.put("estudioPregrado",preg);
            bio.put("estudiosPosgrado",posg);
            bio.put("reconocimiento",((InstitucionActivity)this.context).textReco.getText().toString());

            pMedic.put("biografia",bio);
            pMedic.put("urlFoto",encodedImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pMedic;

    }

    /**
     * The like request body: the provider id and the identificador field held by DetailActivity.
     */
    private JSONObject postMeGusta() {

        JSONObject pMeGusta = new JSONObject();

        try {
            pMeGusta.put("idPrestador", ((DetailActivity)this.context).idPrest);
            pMeGusta.put("identificador", ((DetailActivity)this.context).identificador);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pMeGusta;

    }

    /**
     * Form-encoded variant whose first key depends on the activity's directorio flag:
     * "idprestador" when it is set, "idPunto" when it is not. The same idPrest value is sent
     * either way.
     */
    private List<NameValuePair> postMeGustaPunto(List<NameValuePair> nameValuePairs){

        if(((DetailActivity)this.context).directorio) {
            nameValuePairs.add(new BasicNameValuePair("idprestador", ((DetailActivity) this.context).idPrest));
        }else{
            nameValuePairs.add(new BasicNameValuePair("idPunto", ((DetailActivity) this.context).idPrest));
        }

        nameValuePairs.add(new BasicNameValuePair("identificador", ((DetailActivity) this.context).identificador));

        return nameValuePairs;

    }

    /**
     * Password grant built from the static credentials held by Token; the caller's list is filled
     * in and returned.
     */
    private List<NameValuePair> postToken(List<NameValuePair> nameValuePairs){

        nameValuePairs.add(new BasicNameValuePair("grant_type", "password"));
        nameValuePairs.add(new BasicNameValuePair("username", Token.userToken));
        nameValuePairs.add(new BasicNameValuePair("password", Token.passToken));

        return nameValuePairs;

    }

    /**
     * Refresh grant. It reads the refresh token from Configuration at call time, so it sends
     * whatever the last successful token answer stored.
     */
    private List<NameValuePair> postTokenRefresh(List<NameValuePair> nameValuePairs){

        nameValuePairs.add(new BasicNameValuePair("grant_type", "refresh_token"));
        System.out.println("refresh " + conf.getTokenRefresh());
        nameValuePairs.add(new BasicNameValuePair("refresh_token", conf.getTokenRefresh()));

        return nameValuePairs;

    }

    /**
     * Joins the selected report categories with "|", in the fixed order Telefono, Direccion,
     * Servicios. Example: phone and services selected give "Telefono|Servicios". When nothing is
     * selected the value stays null; org.json's put with a null value removes the key, so
     * "inconsistencia" is left out of the body.
     */
    private JSONObject postInfoError() {

        JSONObject pInfoError = new JSONObject();
        String inconsistencias = null;
        int i = 0;

        try {

            // Selection is read from each layout's selected state, so the activity must toggle
            // that state when the user taps an option.
            if(((InfoErrorActivity)this.context).layouTel.isSelected()){
                if(i == 0){
                    inconsistencias = "Telefono";
                }else{
                    inconsistencias = inconsistencias + "|Telefono";
                }
            }

            // A null value means this is the first category found, so no separator is added in
            // front.
            if(((InfoErrorActivity)this.context).layoutDir.isSelected()){
                if(inconsistencias == null){
                    inconsistencias = "Direccion";
                }else{
                    inconsistencias = inconsistencias + "|Direccion";
                }
            }

            if(((InfoErrorActivity)this.context).layoutServ.isSelected()){
                if(inconsistencias == null){
                    inconsistencias = "Servicios";
                }else{
                    inconsistencias = inconsistencias + "|Servicios";
                }
            }

            // namePrest is sent under the key idPrestador.
            pInfoError.put("idPrestador", ((InfoErrorActivity)this.context).namePrest);
            pInfoError.put("inconsistencia", inconsistencias);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pInfoError;

    }

    /**
     * Sends a POST with no body and parses the answer as an XML DOM. Any failure, whether network,
     * parser or malformed XML, is logged and gives null, which SendHttpRoute treats as no route.
     */
    private Document postDataRoute(String URL){

        Document doc = null;


        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(URL);
            HttpResponse response = httpClient.execute(httpPost, localContext);
            InputStream in = response.getEntity().getContent();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // entities in the downloaded XML are not expanded
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(in);
        } catch (Exception e) {
            Log.e("httpClient", e.getLocalizedMessage());
        }
        return doc;
    }

    /**
     * Reverse-geocodes one address and strips accents from its locality, then uppercases it, so
     * "Bogotá" becomes "BOGOTA". It then sets the city id of every stored Ciudad whose name
     * contains that text; the loop does not stop at a match, so the last match wins. The geocoder
     * call blocks, which is why this runs inside locationGeo.
     */
    public void confCiudad(double latitud,double longitud){

        List<Address> addresses = null;

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(latitud,longitud,1);

            if(!addresses.isEmpty()){

                String myCiudad = addresses.get(0).getLocality();
                // NFD splits accented letters into a base letter plus combining marks, and the
                // regex then removes the marks.
                myCiudad = Normalizer.normalize(myCiudad, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toUpperCase();

                Dao<Ciudad, Integer> ciudadDao = this.getHelper().getCiudadDao();
                List<Ciudad> ciudades = ciudadDao.queryForAll();

                // With an empty city table, or no name that matches, the city id already in
                // Configuration is left unchanged.
                if(ciudades.isEmpty()){
                    Log.e("busqueda","No se encontraron ciudades");
                }else{
                    // A short locality can match several names, because contains() checks for a
                    // substring and not for equality.
                    for(int i=0;i<ciudades.size();i++){
                        String nameCiudad = ciudades.get(i).getNombre();
                        if(nameCiudad.contains(myCiudad)){
                            conf.setCiudadId(ciudades.get(i).getId());
                        }
                    }
                }

            }

        } catch (IOException e) {
            Log.e("IOException", e.getLocalizedMessage());
        } catch (SQLException e) {
            Log.e("SQLException", e.getLocalizedMessage());
        }

    }

    /**
     * Only reads cached last-known fixes and never asks for a new one. The network provider is
     * tried first and GPS only when that gives nothing. The result is null when both providers are
     * off or neither has a fix.
     */
    private Location myLocation(){
        Location myLocation = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGPSEnabled || isNetworkEnabled) {
            // First get location from Network Provider
            if (isNetworkEnabled) {
                if (locationManager != null) {
                    myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

            }
            //get the location by gps
            if (isGPSEnabled) {
                if (myLocation == null) {
                    if (locationManager != null) {
                        myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    }
                }
            }
        }

        return myLocation;
    }

    /**
     * Created on first use and kept for the life of this object.
     */
    private DbHelper getHelper() {
        if (mDBHelper == null) {
            mDBHelper = OpenHelperManager.getHelper(context, DbHelper.class);
        }
        return mDBHelper;
    }

    /**
     * Runs GET or GetVersion, then routes the text to the caller. The arguments are kept in param
     * so that a token retry can re-run the task unchanged.
     */
    private class SendHttpGet extends AsyncTask<String, Void, String> {

        String[] param;

        @Override
        protected String doInBackground(String... params) {
            param = params;
            String data ="";
            String versionMtd = null;
            String urlGet = params[0];
            System.out.println("url " + urlGet);
            // The presence of a second argument, whatever its value, selects the version request
            // with timeouts.
            if(params.length > 1){
                versionMtd = params[1];
            }

            if(versionMtd != null){
                data = GetVersion(urlGet);
            }else{
                data = GET(urlGet);
            }

            return data;
        }


        @Override
        protected void onPostExecute(String result) {
            System.out.println("result " + result);
            if(result != null){
                // The refresh runs as its own task. The fixed 1-second delay gives it time to
                // store the new token, which the retried GET then reads. If the refresh has not
                // finished by then, the retry sends the old token again.
                if(result.contains("Token Inactive") || result.contains("Token Expired")) {
                    Token t = new Token(context);
                    t.getTokenRefresh();
                    Handler retryHandler = new Handler();
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SendHttpGet t = new SendHttpGet();
                            t.execute(param);
                        }
                    }, 1000);
                }else {
                    // Each name maps to one activity method. The list screens also get their
                    // finish flag set after processing; the login and profile screens get their
                    // progress dialog dismissed.
                    if (name.equals("ConfigurationActivity")) {
                        ((ConfigurationActivity) context).processingResult(result);
                    } else if (name.equals("DetailActivity")) {
                        ((DetailActivity) context).processingResult(result);
                    } else if (name.equals("ListActivity")) {
                        ((ListActivity) context).processingResultCitaProx(result);
                        ((ListActivity) context).setIsFinish(true);
                    } else if (name.equals("ListActivityDef")) {
                        ((ListActivity) context).processingResultSortDefault(result);
                        ((ListActivity) context).setIsFinishDefault(true);
                    } else if (name.equals("ListMultiActivity")) {
                        ((ListMultiPrestActivity) context).processingResultCitaProx(result);
                        ((ListMultiPrestActivity) context).setIsFinish(true);
                    } else if (name.equals("ListMultiActivityDef")) {
                        ((ListMultiPrestActivity) context).processingResultSortDefault(result);
                        ((ListMultiPrestActivity) context).setIsFinishDefault(true);
                    } else if (name.equals("SplashActivity")) {
                        ((SplashActivity) context).processingResult(result);
                    } else if (name.equals("YoPrestadorActivityLogin")) {
                        ((YoPrestadorActivity) context).processingResult(result);
                        ((YoPrestadorActivity) context).progressBar.cancel();
                    } else if (name.equals("YoPrestadorActivityPerfil")) {
                        ((YoPrestadorActivity) context).processingResultPerfil(result);
                        ((YoPrestadorActivity) context).progressBar.cancel();
                    } else if (name.equals("MapsActivity")) {
                        ((MapsActivity) context).processingResult(result);
                    } else if (name.equals("UpdateActivity")) {
                        ((UpdateActivity) context).processResult(result);
                    }
                }
            }else{
                // On a null result, the list screens are still marked finished so they do not wait
                // forever. The YoPrestador screens show an error dialog, and UpdateActivity is
                // passed null. Any other caller gets no callback at all.
                if (name.equals("ListActivity")) {
                    ((ListActivity) context).setIsFinish(true);
                }else if (name.equals("ListActivityDef")) {
                    ((ListActivity) context).setIsFinishDefault(true);

                }else if (name.equals("ListMultiActivity")) {
                    ((ListMultiPrestActivity) context).setIsFinish(true);

                }else if (name.equals("ListMultiActivityDef")) {
                    ((ListMultiPrestActivity) context).setIsFinishDefault(true);

                }else if (name.equals("YoPrestadorActivityLogin")) {
                    // The dialog needs an Activity context, which holds as long as context is the
                    // calling activity.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder.setMessage(R.string.text_error_envio);
                    alertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    ((YoPrestadorActivity) context).progressBar.cancel();

                }else if (name.equals("YoPrestadorActivityPerfil")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder.setMessage(R.string.text_error_envio);
                    alertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    ((YoPrestadorActivity) context).progressBar.cancel();

                }else if (name.equals("UpdateActivity")) {
                    ((UpdateActivity) context).processResult(null);

                }
            }
        }
    }

    /**
     * Runs postData and routes the answer. param keeps the arguments for the delayed retry after a
     * token refresh.
     */
    private class SendHttpPost extends AsyncTask<String, Void, String> {

        String[] param;

        @Override
        protected String doInBackground(String... params) {
            param = params;
            String data ="";
            String urlPost = params[0];
            System.out.println("urlpost " + name + " " + urlPost);
            data = postData(urlPost);
            return data;
        }


        @Override
        protected void onPostExecute(String result) {
            System.out.println("resultpost " + result);
            if(result != null){
                // invalid_grant is the OAuth 2.0 error for a rejected grant; it is matched here so
                // a refused refresh token also lands in this branch.
                if(result.contains("Token Inactive") || result.contains("Token Expired") || result.contains("invalid_grant")) {
                    if(name.equals("Token") || name.equals("TokenRefresh")){
                        // A refused refresh token is replaced by a new token of the app's account;
                        // a refused new token is not asked for again.
                        if(name.equals("TokenRefresh")){
                            Token t = new Token(context);
                            t.getToken();
                        }
                    }else {
                        // Ordinary requests refresh and then retry after 3 seconds, a longer wait
                        // than the GET tasks use.
                        Token t = new Token(context);
                        t.getTokenRefresh();
                        Handler retryHandler = new Handler();
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SendHttpPost t = new SendHttpPost();
                                t.execute(param);
                            }
                        }, 3000);
                    }
                }else {

                    // Each name hands the body to its activity, then clears that activity's
                    // progress UI or sets its finish flag.
                    if (name.equals("DetailActivity")) {
                        ((DetailActivity) context).processingResultMeGusta(result);
                        ((DetailActivity) context).progressBar.cancel();
                    } else if (name.equals("ListActivity")) {
                        ((ListActivity) context).processingResultCitaProx(result);
                        ((ListActivity) context).setIsFinish(true);
                    } else if (name.equals("ListActivityDef")) {
                        ((ListActivity) context).processingResultSortDefault(result);
                        ((ListActivity) context).setIsFinishDefault(true);
                    } else if (name.equals("ListMultiActivity")) {
                        ((ListMultiPrestActivity) context).processingResultCitaProx(result);
                        ((ListMultiPrestActivity) context).setIsFinish(true);
                    } else if (name.equals("ListMultiActivityDef")) {
                        ((ListMultiPrestActivity) context).processingResultSortDefault(result);
                        ((ListMultiPrestActivity) context).setIsFinishDefault(true);
                    } else if (name.equals("InfoErrorActivity")) {
                        ((InfoErrorActivity) context).processingResult(result);
                        ((InfoErrorActivity) context).progressBar.cancel();
                    } else if (name.equals("MedicActivity")) {
                        ((MedicActivity) context).processingResultSave(result);
                        ((MedicActivity) context).progressBar.cancel();
                    } else if (name.equals("InstitucionActivity")) {
                        ((InstitucionActivity) context).processingResultSave(result);
                        ((InstitucionActivity) context).progressBar.cancel();
                    } else if (name.equals("Token") || name.equals("TokenRefresh")) {
                        // Token answers are handed to a new Token helper; processingResultToken
                        // receives the raw body.
                        if (result.contains("Token Inactive") || result.contains("Token Expired")) {
                            Token t = new Token(context);
                            t.getToken();
                        } else {
                            Token t = new Token(context);
                            t.processingResultToken(result);
                        }
                    }
                }

            }else{
                // On a null result, each caller's progress UI is stopped first, then a
                // no-connection dialog is shown for every name, token requests included.
                if (name.equals("DetailActivity")) {
                    ((DetailActivity) context).progressBar.cancel();
                }else if (name.equals("ListActivity")) {
                    ((ListActivity) context).setIsFinish(true);
                    // progressBar is read through the class here, so it is a static field; the
                    // null check keeps a screen that never showed one from crashing.
                    if(ListActivity.progressBar != null)
                        ((ListActivity) context).progressBar.cancel();
                }else if (name.equals("ListActivityDef")) {
                    ((ListActivity) context).setIsFinishDefault(true);

                }else if (name.equals("ListMultiActivity")) {

                    if(ListMultiPrestActivity.progressBar != null)
                        ((ListMultiPrestActivity) context).progressBar.cancel();
                    ((ListMultiPrestActivity) context).setIsFinish(true);

                }else if (name.equals("ListMultiActivityDef")) {
                    ((ListMultiPrestActivity) context).setIsFinishDefault(true);

                }else if (name.equals("InfoErrorActivity")) {
                    ((InfoErrorActivity) context).progressBar.cancel();

                }else if (name.equals("MedicActivity")) {
                    ((MedicActivity) context).progressBar.cancel();

                }else if (name.equals("InstitucionActivity")) {
                    ((InstitucionActivity) context).progressBar.cancel();

                }

                // This dialog is shown whatever the name, so a failed background token call also
                // shows it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle(R.string.app_name);
                alertDialogBuilder.setMessage(R.string.noconectado);
                alertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        }
    }

    /**
     * Downloads and parses the route XML in the background; only MapsActivity receives the result.
     */
    private class SendHttpRoute extends AsyncTask<String, Void, Document> {

        @Override
        protected Document doInBackground(String... params) {
            Document data =null;
            String urlRuta = params[0];
            data = postDataRoute(urlRuta);
            return data;
        }

        @Override
        protected void onPostExecute(Document doc) {

            // A failed download or parse is dropped without telling the user.
            if(doc != null)
                ((MapsActivity) context).postRoute(doc);
        }
    }

    /**
     * Decodes the mask drawable for the caller's screen to learn its height, stores that height in
     * the activity's tamaño field, and passes it to DownloadImage as the size the downloaded image
     * should fit.
     */
    private class SendHttpImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            int imageHeight = 0;

            // Default mask, so a name not listed below still gets a usable height.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contenedorfoto_detail_mask);

            if (name.equals("DetailActivity")) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contenedorfoto_detail_mask);
                ((DetailActivity) context).tamaño = bitmap.getHeight();
                imageHeight = bitmap.getHeight();
            } else if (name.equals("MedicActivity")) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contenedorfoto_yoprestador_mask);
                ((MedicActivity) context).tamaño = bitmap.getHeight();
                imageHeight = bitmap.getHeight();
            } else if (name.equals("InstitucionActivity")) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contenedorfoto_yoprestador_mask);
                ((InstitucionActivity) context).tamaño = bitmap.getHeight();
                imageHeight = bitmap.getHeight();
            }else{
                imageHeight = bitmap.getHeight();
            }


            String urlImage = params[0];
            // downloadImageHttp receives the context and the mask height found above.
            DownloadImage Cliente = new DownloadImage(urlImage);
            Bitmap data = Cliente.downloadImageHttp(context,imageHeight);
            return data;
        }

        @Override
        protected void onPostExecute(Bitmap img) {

            // A null image is passed on to postDownImage as is; names other than these three get
            // no callback.
            if(name.equals("DetailActivity")) {
                ((DetailActivity) context).postDownImage(img);
            }else if(name.equals("MedicActivity")){
                ((MedicActivity) context).postDownImage(img);
            }else if(name.equals("InstitucionActivity")){
                ((InstitucionActivity) context).postDownImage(img);
            }
        }

    }

    /**
     * Streams the download into the file path given by the caller: ConfigurationActivity's uri
     * when the name is ConfigurationActivity, otherwise SplashActivity's. Progress is published as
     * a percent string. It returns "" when it finishes or an exception aborts it, and the error
     * body for an HTTP status of 400 or more.
     */
    private class SendHttpNewJson extends AsyncTask<String, String, String>{

        String[] param;
        @Override
        protected String doInBackground(String... params) {
            // Cleared before anything else. Within this task it is set back to true, together with
            // resetting the JSON name, only in the catch block.
            conf.setStatusUpdate(false);
            param = params;
            String urlJSON = params[0];

            InputStream is = null;
            OutputStream fos = null;

            try{

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(urlJSON);
                httpGet.addHeader("Authorization","Bearer " + conf.getTokenAccess());
                HttpResponse httpResponse = httpclient.execute(httpGet);
                is = httpResponse.getEntity().getContent();
                // Any name other than ConfigurationActivity assumes the context is SplashActivity,
                // so another caller fails with a ClassCastException, which the catch block below
                // handles.
                File myFile = new File(name.equals("ConfigurationActivity") ? ((ConfigurationActivity) context).uri : ((SplashActivity) context).uri);
                File folder = myFile.getParentFile();
                // mkdirs returns false when the folder already exists; the result is only logged.
                boolean check  = folder.mkdirs();

                Log.d("HttpDownload","check " + check);
                // FileOutputStream truncates an existing file, so each run replaces the earlier
                // catalogue, and an error answer leaves the file empty.
                myFile.createNewFile();

                System.out.println("marco antes");
                fos = new FileOutputStream(myFile);
                System.out.println("marco despues");
                fos.flush();
                // An error answer is no catalogue: the file is left empty and the answer goes to
                // onPostExecute, which renews an expired token and asks again.
                if (httpResponse.getStatusLine().getStatusCode() >= 400) {
                    // The finally block still closes both streams on this early return.
                    return EntityUtils.toString(httpResponse.getEntity());
                }
                // Used as the denominator for the percent value; the entity reports -1 when the
                // server sends no length.
                long lenghtOfFile = httpResponse.getEntity().getContentLength();

                // Reads in 1 KiB chunks and publishes progress after each chunk.
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = is.read(data)) != -1) {
                    total += count;
                    // Integer percent of bytes received: 512 of 2048 bytes gives "25". Multiplying
                    // total by 100 as a long keeps large files from overflowing.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    fos.write(data, 0, count);
                }

                fos.flush();
                fos.close();
                is.close();

            }catch(Exception e){
                // Resetting the JSON name to the bundled resource value and setting the status
                // flag records that this download did not complete.
                Log.d("InputStream", e.getLocalizedMessage());
                conf.setNameJSON(context.getString(R.string.nameJson));
                conf.setStatusUpdate(true);
            }finally{
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                    Log.d("InputStream", e.getLocalizedMessage());
                }
            }

            // The same "" is returned after a completed download and after an exception, so the
            // caller's updateDB runs in both cases.
            return "";
        }

        @Override
        protected void onProgressUpdate(String... progress){
            // Only ConfigurationActivity shows a progress bar; the value is parsed back from the
            // published string.
            if(name.equals("ConfigurationActivity")) {
                ((ConfigurationActivity) context).progressBar.setProgress(Integer.parseInt(progress[0]));
            }
        }

        /**
         * Token errors come only from the early-return body, because every other path returns "".
         * After a refresh, the whole download is retried with the same URL after 1 second.
         */
        protected void onPostExecute(String result){

            if(result.contains("Token Inactive") || result.contains("Token Expired")) {
                Token t = new Token(context);
                t.getTokenRefresh();
                Handler retryHandler = new Handler();
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SendHttpNewJson t = new SendHttpNewJson();
                        t.execute(param);
                    }
                }, 1000);
            }else {
                // Same routing rule as the file path above: ConfigurationActivity, or else
                // SplashActivity.
                if (name.equals("ConfigurationActivity")) {
                    ((ConfigurationActivity) context).updateDB();
                } else {
                    ((SplashActivity) context).updateDB();
                }
            }
        }
    }

    /**
     * Looks up the device position and city in the background; it finishes by writing
     * Configuration rather than by calling back.
     */
    private class locationGeo extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String URL = params[0];

            // Coordinates used when myLocation finds no cached fix.
            double latitud = 4.614121;
            double longitud = -74.175604;

            Location loc = myLocation();
            if(loc != null){
                latitud = loc.getLatitude();
                longitud = loc.getLongitude();
            }

            // Runs here because the geocoder and the database query in confCiudad both block.
            confCiudad(latitud,longitud);

            return "";
        }

        /**
         * Does nothing, so callers have no completion signal and must read the city id from
         * Configuration later.
         */
        @Override
        protected void onPostExecute(String result) {

        }
    }
}
