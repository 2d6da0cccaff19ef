/*
 * Shows the detail screen of one service provider, or of one office when the "directorio" extra is
 * false. It fills the screen first from intent extras and then from a JSON reply requested through
 * ManageAsyncTask. onCreate wires the views, and initializeVar reads the extras, builds the
 * request URLs and formats the phone numbers; the connection state read there then decides whether
 * the detail request starts and the buttons become active, or the screen shows its offline look.
 * processingResult and processingResultMeGusta parse the detail and like replies and share the
 * like count numGusta, while postDownImage and addImageOffer crop a photo through a mask into
 * fotoDetail.
 */
package com.torronia.sanitas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torronia.sanitas.library.CheckConexion;
import com.torronia.sanitas.library.ListaPrestadorEntrada;
import com.torronia.sanitas.library.ManageAsyncTask;
import com.torronia.sanitas.library.UrlWS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Detalles de cada prestador de servicios
 * Datos basicos del prestador, especialidades y aseguradoras.
 * Opciones de localizacion, llamar, reportar informacion erronea y me gusta
 *
 */

public class DetailActivity extends Activity {

    private ImageView fotoDetail, btnService;
    private TextView nombre, servicio, numPersonasGusta, proximaCita, telefono, direccion;
    private TextView text, title, titlePrest, subTitle, textTelef, textOffline;
    /**
     * layoutOffline is made visible only in the offline branch of onCreate, and layoutProxiCita
     * gets a drawable background online and a flat colour offline.
     */
    private RelativeLayout layoutProxiCita, layoutOffline;
    private Button btnInfoErronea, btnMeGusta, btnCall, btnLocalizacion;
    private LinearLayout layoutTel;
    /**
     * Values copied from the intent extras in initializeVar. numGusta is the exception: it holds
     * the last known like count as text, is set by processingResult and is incremented by
     * processingResultMeGusta.
     */
    private String namePrest, latPrest, longPrest, dirPrest, telPrest, puntuaPrest, valorPrest, idServ, nameServ, numGusta;
    /**
     * codEsp and idPrest are joined into urlDetail, and identificador holds the device's
     * Settings.Secure.ANDROID_ID value.
     */
    public String codEsp, identificador, idPrest;
    private CheckConexion cc;
    /**
     * Captured once in initializeVar. onCreate and newView branch on this cached value, while the
     * click handlers ask cc again at the moment of the click.
     */
    private Boolean isConected;
    /**
     * Only a prefix here; initializeVar replaces it with the full URL, including the ids, before
     * onCreate sends the request.
     */
    private String urlDetail = UrlWS.url + "consultarBiografia/codPrestador/";
    private String urlGusta = UrlWS.url + "calificarPrestador";
    /**
     * Chooses provider mode (true) or office mode (false), and defaults to true when the extra is
     * missing.
     */
    public Boolean directorio;
    /**
     * A new spinner is created on each like click and cannot be cancelled by the user.
     */
    public ProgressDialog progressBar;
    /**
     * Side length in pixels of the blank square that postDownImage builds when no image arrives.
     */
    public int tamaño = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Order matters: the views must be bound after setContentView and before initializeVar
        // writes to them, and initializeVar must run before the branch below because it sets
        // isConected and urlDetail.
        connectViews();
        initializeVar();
        // The service icon, the title and the subtitle all open ListServActivity through the same
        // helper.
        btnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextListServActivity();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextListServActivity();
            }
        });
        subTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextListServActivity();
            }
        });
        if ( isConected ){
            ManageAsyncTask manageAT = new ManageAsyncTask( this, "DetailActivity" );
            // Requests the detail with the URL built in initializeVar, so in office mode this is
            // the consultarBiografiaOficina variant.
            manageAT.sendGet( urlDetail );
            layoutOffline.setVisibility(View.INVISIBLE);
            layoutProxiCita.setBackgroundResource(R.drawable.citadisponible);
            btnMeGusta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks the connection again at click time, because isConected only reflects
                    // the state when the screen was created; when it is offline, nothing is sent.
                    cc.check();
                    if ( cc.isConnected()) {
                        progressBar = new ProgressDialog( DetailActivity.this );
                        progressBar.setCancelable( false );
                        progressBar.setMessage( getResources().getString(R.string.cargando) );
                        progressBar.setProgressStyle( ProgressDialog.STYLE_SPINNER );
                        progressBar.show();
                        ManageAsyncTask manageAT = new ManageAsyncTask( DetailActivity.this, "DetailActivity" );
                        // The spinner shown above stays up while the like is posted to urlGusta.
                        manageAT.sendPost( urlGusta );
                    }
                }
            });
            btnInfoErronea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the id, the name and the mode so the error report screen can
                    // identify the entry.
                    Intent mainIntent = new Intent( DetailActivity.this, InfoErrorActivity.class );
                    mainIntent.putExtra( "idPrest", idPrest );
                    mainIntent.putExtra( "namePrest", namePrest );
                    mainIntent.putExtra( "directorio", directorio );
                    DetailActivity.this.startActivity( mainIntent );
                }
            });
            btnLocalizacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both location providers are read fresh on every click.
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if ( cc.isConnected()) {
                        // Either GPS or network location is enough to open the map; with neither,
                        // only a toast is shown.
                        if ( isGPSEnabled || isNetworkEnabled ) {
                            Intent intent = new Intent(DetailActivity.this, MapsActivity.class);
                            // The "prestador" parcelable is passed through unchanged, with route
                            // set to true, which is where this handler differs from btn_maps.
                            ListaPrestadorEntrada prestador = getIntent().getExtras().getParcelable("prestador");
                            intent.putExtra("prestador", prestador );
                            intent.putExtra("directorio", directorio);
                            intent.putExtra("list", false);
                            intent.putExtra("route", true);
                            intent.putExtra("nameServ", nameServ);
                            intent.putExtra("idServ", idServ);
                            startActivity(intent);
                        } else {
                            Toast.makeText(DetailActivity.this, (CharSequence) getResources().getText(R.string.error_localization_detail), Toast.LENGTH_SHORT).show();
                        }
                    } else{
                        // When offline, only cc.check() runs and no screen is opened.
                        cc.check();
                    }
                }
            });
            // The call handler is attached only when the phone text left by initializeVar is not
            // empty; otherwise btnCall gets no click listener.
            if ( telefono.getText().toString() != null && !telefono.getText().toString().equals("")){
                btnCall.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // initializeVar puts a "." before "Ext", so this split keeps only the
                        // number. For example, "Tel1: 555 1234 Ext 12" became "5551234.Ext12", and
                        // the dial string is "5551234".
                        String telef = telefono.getText().toString().split(".Ext")[0];
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + telef));
                        startActivity(callIntent);
                    }
                });
            }
            // Online drawables for the four action buttons; the offline branch swaps in the *_off
            // versions.
            btnMeGusta.setBackgroundResource(R.drawable.btn_state_megusta);
            btnInfoErronea.setBackgroundResource(R.drawable.btn_state_info_erronea);
            btnCall.setBackgroundResource(R.drawable.btn_state_llamar);
            btnLocalizacion.setBackgroundResource(R.drawable.btn_state_direccion);
            numPersonasGusta.setTextColor(getResources().getColor(R.color.blue_text_white));
        } else {
            // Offline, no request is sent and the appointment text is built only from the
            // "prestador" extra, which this branch expects to be present.
            layoutOffline.setVisibility(View.VISIBLE);
            layoutProxiCita.setBackgroundColor(getResources().getColor(R.color.color_offline));
            ListaPrestadorEntrada prestador = getIntent().getExtras().getParcelable("prestador");
            // For service ids "02", "03", "04" and "08", the appointment text is always the
            // not-available string, here and in processingResult.
            if (( idServ.equals( "02" ) || idServ.equals( "03" ) ||
                    idServ.equals( "04" ) || idServ.equals( "08" )) ){
                proximaCita.setText( getString(R.string.proxima_cita_no_disp) );
            } else {
                // "-2" in the parcelable means no count is shown; any other value is placed
                // between the proxima_cita_detail and proxima_cita_dias_detail strings.
                if (!prestador.getOrdenCitaProx().equals( "-2" )){
                    proximaCita.setText( getString(R.string.proxima_cita_detail) + " " + prestador.getOrdenCitaProx() + " "
                            + getString(R.string.proxima_cita_dias_detail) );
                } else{
                    proximaCita.setText( getString(R.string.proxima_cita_no_disp) );
                }
            }
            proximaCita.setTextColor( Color.WHITE );
            btnInfoErronea.setBackgroundResource( R.drawable.erronea_off );
            btnMeGusta.setBackgroundResource( R.drawable.megusta_off );
            btnLocalizacion.setBackgroundResource( R.drawable.ubicar_off );
            btnCall.setBackgroundResource( R.drawable.llamar_off );
            numPersonasGusta.setTextColor( getResources().getColor(R.color.color_offline) );
        }
    }

    /**
     * Binds every field to the activity_detail layout; the casts assume the ids there have these
     * widget types.
     */
    private void connectViews(){
        nombre = (TextView)findViewById( R.id.text_name_profecional );
        servicio = (TextView)findViewById( R.id.text_profecion );
        numPersonasGusta = (TextView)findViewById( R.id.text_les_gusta );
        proximaCita = (TextView)findViewById( R.id.text_prox_cita );
        telefono = (TextView)findViewById( R.id.text_num_telefono );
        textTelef = (TextView)findViewById( R.id.text_telefono );
        direccion = (TextView)findViewById( R.id.text_num_direccion );
        title = (TextView)findViewById( R.id.text_title );
        titlePrest = (TextView)findViewById( R.id.text_title_yo_prestador );
        subTitle = (TextView)findViewById( R.id.text_subtitle );
        text = (TextView)findViewById( R.id.text_content );
        fotoDetail = (ImageView)findViewById( R.id.foto_detail );
        textOffline = (TextView)findViewById( R.id.text_offline);
        layoutOffline = (RelativeLayout)findViewById( R.id.layout_offline );
        layoutProxiCita = (RelativeLayout)findViewById( R.id.layout_prox_cita);
        btnInfoErronea = (Button)findViewById( R.id.info_erronea );
        btnMeGusta = (Button) findViewById( R.id.btn_me_gusta );
        btnCall = (Button) findViewById( R.id.btn_call );
        btnLocalizacion = (Button) findViewById( R.id.btn_localizacion );
        btnService = (ImageView)findViewById( R.id.btn_service );
        layoutTel = (LinearLayout)findViewById( R.id.layout_new_tel );
    }

    /**
     * Reads the extras, picks the URLs and labels for the mode, shows the default photo, and
     * normalises the phone text for the call buttons.
     */
    private void initializeVar() {
        btnService.setColorFilter( Color.argb(255, 144, 212, 0) ); // Color #90D400
        cc = new CheckConexion(this);
        isConected = cc.isConnected();

        Intent intent = getIntent();
        codEsp = intent.getStringExtra("esp");
        directorio = intent.getBooleanExtra("directorio", true);
        idPrest = intent.getStringExtra("id");
        latPrest = intent.getStringExtra("lat");
        longPrest = intent.getStringExtra("long");
        namePrest = intent.getStringExtra("name");
        dirPrest = intent.getStringExtra("dir");
        telPrest = intent.getStringExtra("tel");
        puntuaPrest = intent.getStringExtra("puntuacion");
        valorPrest = intent.getStringExtra("valor");
        nameServ = intent.getStringExtra("servicio");
        idServ = intent.getStringExtra("idServ");
        // Stored in the public field identificador.
        identificador = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Office mode: the detail URL is keyed by idPunto. For example, idPrest "17" gives
        // UrlWS.url + "consultarBiografiaOficina/idPunto/17", and the phone, call and appointment
        // views are hidden.
        if (!directorio){
            titlePrest.setText( (CharSequence)getText(R.string.detail) );
            title.setText((CharSequence)getText(R.string.oficinas));
            subTitle.setText("");
            urlDetail = UrlWS.url + "consultarBiografiaOficina/idPunto/";
            urlDetail = urlDetail + idPrest;
            // urlGusta ends up with the same value in both modes.
            urlGusta = UrlWS.url + "calificarPrestador";
            telefono.setVisibility( View.INVISIBLE );
            textTelef.setVisibility(View.INVISIBLE);
            btnCall.setVisibility(View.INVISIBLE);
            proximaCita.setVisibility(View.INVISIBLE);
        } else {
            urlDetail = UrlWS.url + "consultarBiografia/codPrestador/";
            // For example, idPrest "17" and codEsp "5" give UrlWS.url +
            // "consultarBiografia/codPrestador/17/codEspecialidad/5".
            urlDetail = urlDetail + idPrest + "/codEspecialidad/" + codEsp;
            title.setText( getString(R.string.varios_servicios) );
            subTitle.setText(getString(R.string.yespecialidades));
        }
        // This default photo stays in place unless a downloaded image reaches addImageOffer.
        fotoDetail.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.foto_def));
        fotoDetail.setVisibility(View.VISIBLE);
        nombre.setText(namePrest);
        servicio.setText(nameServ);
        direccion.setText(dirPrest);
        text.setText("");
        telefono.setText(telPrest);
        // The phone text may hold labelled numbers such as "Tel1: ... Tel2: ...", with an optional
        // "Ext" suffix.
        String tel = telefono.getText().toString();
        // The "." is the marker that the call handler in onCreate splits on to drop the extension.
        if (tel.contains("Ext")){
            tel = tel.replace("Ext",".Ext");
            telefono.setText(tel);
        }
        // With one number, both the "Tel1: " label and every space are removed.
        if (!tel.contains("Tel2")){
            tel = tel.replace("Tel1: ","").replace(" ","");
            telefono.setText(tel);
        } else {
            // With two numbers, the first keeps its spaces and only loses its label, while the
            // second has its spaces removed and gets its own row. For example, "Tel1: 555 1234
            // Tel2: 555 9876" gives "555 1234 " here and "5559876" in the new row.
            String[] tels = tel.split("Tel2: ");
            tel = tels[0].replace("Tel1: ", "");
            telefono.setText(tel);
            newView(tels[1].replace(" ", ""));
        }
        // Makes the number in telefono a tappable phone link.
        Linkify.addLinks( telefono, Linkify.PHONE_NUMBERS );
    }

    /**
     * Adds one extra phone row to layoutTel. Its call button dials the row's whole text and works
     * only if isConected was true when the screen was created; otherwise it shows the off
     * drawable.
     */
    public void newView(String tel) {
        // Inflated without a parent; it is attached to layoutTel at the end of this method.
        View myContentsView = getLayoutInflater().inflate(R.layout.custom_layout_tel, null);
        final TextView telNew = (TextView) myContentsView.findViewById( R.id.text_num_telefono );
        telNew.setText( tel );
        Button btnCallNew = (Button) myContentsView.findViewById( R.id.btn_call );
        if ( isConected ) {
            btnCallNew.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String telef = telNew.getText().toString();
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + telef));
                    startActivity(callIntent);
                }
            });
        } else {
            btnCallNew.setBackgroundResource( R.drawable.llamar_off );
        }
        Linkify.addLinks( telNew, Linkify.PHONE_NUMBERS );
        layoutTel.addView(myContentsView);
    }

    /**
     * Passes only idPrest and the mode to ListServActivity.
     */
    private void nextListServActivity() {
        Intent mainIntent = new Intent(DetailActivity.this, ListServActivity.class);
        mainIntent.putExtra("idPrest", this.idPrest );
        mainIntent.putExtra("directorio", this.directorio);
        DetailActivity.this.startActivity( mainIntent );
    }

    /**
     * The public (View) signature fits an android:onClick attribute. Unlike the location button,
     * it sets route to false and does not check the location providers.
     */
    public void btn_maps( View view ){
        if( cc.isConnected() ) {
            Intent intent = new Intent(DetailActivity.this, MapsActivity.class);
            ListaPrestadorEntrada prestador = getIntent().getExtras().getParcelable("prestador");
            intent.putExtra("prestador", prestador);
            intent.putExtra("directorio", directorio);
            intent.putExtra("list", false);
            intent.putExtra("route", false);
            intent.putExtra("nameServ", nameServ);
            intent.putExtra("idServ", idServ);
            startActivity(intent);
        } else {
            cc.check();
        }
    }

    /**
     * Parses a JSON detail reply and fills the biography, appointment, like count and photo.
     * Parsing errors fall through to the catch block below.
     */
    public void processingResult( String result ){
        try{
            // Malformed JSON, or any missing key read with getString, throws a JSONException and
            // skips the rest of the updates.
            JSONObject obj = new JSONObject( result );
            // Provider mode needs all five keys; office mode reads only biografia, calificacion
            // and urlFoto.
            if (directorio) {
                String biografia = obj.getString("biografia");
                String calificacion = obj.getString("calificacion");
                String citaProx = obj.getString("citaProxima");
                String efectivo = obj.getString("efectivo");
                String urlFoto = obj.getString("urlFoto");
                // org.json's getString returns a JSON null as the text "null", so that text and
                // the empty string both show info_no_disp; anything else is rendered as HTML.
                if (biografia.equals("null") || biografia == null || "".equals( biografia )) {
                    text.setText(getString(R.string.info_no_disp));
                } else {
                    text.setText(Html.fromHtml(biografia));
                }

                if (( idServ.equals( "02" ) || idServ.equals( "03" ) ||
                        idServ.equals( "04" ) || idServ.equals( "08" )) ){
                    proximaCita.setText( getString(R.string.proxima_cita_no_disp) );
                } else{
                    // A literal "null", or any value that is not a whole number, leaves the
                    // appointment text untouched.
                    if (citaProx.equals("null") || citaProx == null || !citaProx.matches("-?\\d+")) {

                    } else {
                        // "-2" and any value of 1000 or more fall back to the count carried in the
                        // "prestador" extra. Smaller values are shown as the server sent them.
                        if (citaProx.equals("-2") || Integer.parseInt(citaProx) >= 1000) {
                            // Same fallback as the offline branch of onCreate: a "-2" in the
                            // parcelable means no count.
                            ListaPrestadorEntrada prestador = getIntent().getExtras().getParcelable("prestador");
                            if (!prestador.getOrdenCitaProx().equals( "-2" )){
                                proximaCita.setText( getString(R.string.proxima_cita_detail) + " " + prestador.getOrdenCitaProx() + " "
                                        + getString(R.string.proxima_cita_dias_detail) );
                            } else{
                                proximaCita.setText( getString(R.string.proxima_cita_no_disp) );
                            }
                        } else {
                            // For example, citaProx "7" shows 7 between the two strings, and "-5"
                            // also lands here because it is below 1000 and is not "-2".
                            proximaCita.setText(getString(R.string.proxima_cita_detail) + " " + citaProx +
                                    " " + getString(R.string.proxima_cita_dias_detail));
                        }
                    }
                }

                // When the value is "null", numGusta stays unset, and processingResultMeGusta then
                // counts from 0.
                if (calificacion.equals("null") || calificacion == null) {
                    numPersonasGusta.setText(getString(R.string.info_no_disp));
                } else {
                    numPersonasGusta.setText("A " + calificacion + " personas les gusta");
                    numGusta = calificacion;
                }
                // An empty urlFoto keeps the default photo. Any other value is handed to
                // ManageAsyncTask.downLoadImage.
                if (urlFoto.equals("")) {
                    fotoDetail.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.foto_def));
                    fotoDetail.setVisibility(View.VISIBLE);
                } else {
                    ManageAsyncTask manageAT = new ManageAsyncTask(this, "DetailActivity");
                    manageAT.downLoadImage(urlFoto);
                }
            } else {
                // Office replies are shown without the "null" or empty checks used in provider
                // mode.
                String biografia = obj.getString("biografia");
                String calificacion = obj.getString("calificacion");
                String urlFoto = obj.getString("urlFoto");
                text.setText(Html.fromHtml(biografia));
                numPersonasGusta.setText("A " + calificacion + " personas les gusta");
                numGusta = calificacion;
                if (urlFoto.equals("")) {
                    fotoDetail.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.foto_def));
                    fotoDetail.setVisibility(View.VISIBLE);
                } else {
                    ManageAsyncTask manageAT = new ManageAsyncTask(this, "DetailActivity");
                    manageAT.downLoadImage(urlFoto);
                }
            }
        } catch ( JSONException e ) {
            Log.d( "JSONObject", e.getLocalizedMessage() );
            // When the raw reply contains UrlWS.errorNetworkAuthentication, UrlWS.urlGoogle is
            // opened in a browser; any other failure shows the generic service error dialog.
            if (result.contains(UrlWS.errorNetworkAuthentication)){
                String urlGoogle = UrlWS.urlGoogle;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlGoogle));
                startActivity(browserIntent);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle( R.string.app_name );
                alertDialogBuilder.setMessage( R.string.text_error_servicio ) ;
                // The button only closes the dialog.
                alertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Parses the reply to a like. On success it raises the shown count by one locally instead of
     * requesting the detail again.
     */
    public void processingResultMeGusta( String result ){
        try{
            JSONObject obj = new JSONObject( result );
            String codigo = obj.getString("codigoRespuesta");
            String mensaje = obj.getString("mensajeRespuesta");
            // These are substring tests checked in order, so a code containing "0" counts as
            // success even if it also contains "1". For example, "10" takes this branch.
            if (codigo.contains("0")){
                String textMen = getString(R.string.operacion_exitosa);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.app_name);
                alertDialogBuilder.setMessage(textMen);
                alertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // numGusta is still null if no detail reply set it, or if it was set from a "null"
                // value; both cases count from 0.
                if ( numGusta == null || numGusta.equals("null") ){
                    numGusta = "0";
                }
                // For example, "12" becomes "13", and an unset count becomes "1".
                numGusta = "" + (Integer.parseInt(numGusta) + 1);
                numPersonasGusta.setText("A " + numGusta + " personas les gusta");
            } else if (codigo.contains("1")){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.app_name);
                alertDialogBuilder.setMessage(R.string.error_megusta);
                alertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.app_name);
                alertDialogBuilder.setMessage( mensaje );
                alertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } catch ( JSONException e ) {
            Log.d( "JSONObject", e.getLocalizedMessage() );
            if (result.contains(UrlWS.errorNetworkAuthentication)){
                String urlGoogle = UrlWS.urlGoogle;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlGoogle));
                startActivity(browserIntent);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle( R.string.app_name );
                alertDialogBuilder.setMessage( R.string.text_error_servicio ) ;
                alertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Metodo que toma la Bitmap descargada del servidor, para desp en aplicarle la mascara
     * 
     * @param img Bitmap descargad del servidor
     */
    public void postDownImage(Bitmap img){
        // A non-null image is passed on to addImageOffer as downloaded; a null one is replaced by
        // a blank square.
        if( img != null ){
            int tamaño = this.tamaño; // definir la resolucion cuadrada, teniendo en cuenta que el alto y ancho es el mismo
            int scaledWidth = tamaño * img.getWidth() / img.getHeight(); // Escalar proporcional
        } else {
            int imageHeight = tamaño;
            // A new ARGB_8888 bitmap starts fully transparent. With tamaño 100 it is 100 by 100,
            // so addImageOffer takes its equal-sides branch.
            img = Bitmap.createBitmap(imageHeight, imageHeight, Bitmap.Config.ARGB_8888); // se coloca una imagen vacia en caso fallar
        }
        addImageOffer( img );
    }

    /**
     * Metodo para setear la foto original con la mascara incluida
     *
     * @param img Bitmap descargad del servidor
     */
    public void addImageOffer( Bitmap img ) {
        // Scales the photo so that its shorter side fills the mask, centres the longer side, and
        // keeps only the pixels where the mask is opaque.
        int height = img.getHeight();
        int width = img.getWidth();
        // Creando la "mascara" a aplicar
        Bitmap mask = BitmapFactory.decodeResource( this.getResources(), R.drawable.contenedorfoto_detail_mask );
        // Equal sides go to the else branch.
        if (height < width) { // Alto menor al ancho
            // For example, with a 200 by 200 mask, a 400 wide by 300 high photo is scaled to 266
            // by 200 (integer division) and drawn at x = (200 - 266) / 2 = -33, cropping both
            // sides.
            Bitmap original = Bitmap.createScaledBitmap(img, (mask.getWidth() * width / height), mask.getHeight(), false);
            Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            // Se crea un nuevo canvas donde crear el nuevo Bitmap
            Canvas mCanvas = new Canvas(result);
            // Creamos un Paint con suavizado para dibujar
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Modo de dibujado para dibujar por "encima" de otro, pero sólo donde sus intersecciones sean no transparentes
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Dibujamos la foto sin el recorte
            mCanvas.drawBitmap(original, (mask.getWidth() - original.getWidth()) / 2, 0, null);
            // Dibujamos la forma con la transparencia par recortar la foto
            mCanvas.drawBitmap(mask, 0, 0, paint);
            // Borramos el Xffermode para dibujados futuros
            paint.setXfermode(null);
            // CENTER shows the masked bitmap at its pixel size without scaling it to the view.
            fotoDetail.setImageBitmap(result);
            fotoDetail.setScaleType( ImageView.ScaleType.CENTER );
        } else { // Alto mayor o igual al ancho
            // For example, with a 200 by 200 mask, a 300 wide by 600 high photo is scaled to 200
            // by 400 and drawn at y = (200 - 400) / 2 = -100, cropping top and bottom.
            Bitmap original = Bitmap.createScaledBitmap(img, mask.getWidth(), (mask.getHeight() * height / width ), false);
            Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            // Se crea un nuevo canvas donde crear el nuevo Bitmap
            Canvas mCanvas = new Canvas(result);
            // Creamos un Paint con suavizado para dibujar
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Modo de dibujado para dibujar por "encima" de otro, pero sólo donde sus intersecciones sean no transparentes
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Dibujamos la foto sin el recorte
            mCanvas.drawBitmap(original, 0, ((mask.getHeight() - original.getHeight()) / 2), null);
            // Dibujamos la forma con la transparencia par recortar la foto
            mCanvas.drawBitmap(mask, 0, 0, paint);
            // Borramos el Xffermode para dibujados futuros
            paint.setXfermode(null);
            fotoDetail.setImageBitmap(result);
            fotoDetail.setScaleType( ImageView.ScaleType.CENTER );
        }
        // Re-shows the photo view after the masked bitmap replaces the default one.
        fotoDetail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
