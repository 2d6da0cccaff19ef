package com.torronia.sanitas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torronia.sanitas.library.AutoResizeTextView;
import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.library.ManageImageService;
import com.torronia.sanitas.library.ManageService;
import com.torronia.sanitas.library.ManageSpinner;
import com.torronia.sanitas.util.DbHelper;
import com.torronia.sanitas.util.Especialidad;
import com.torronia.sanitas.util.EspecialidadPA;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Screen that shows a grid of service icons and a search by professional name. Tapping a service
 * opens its specialties over layoutServEsp.
 */
public class ServicesActivity extends Activity {
    public LinearLayout layoutEspecialidad;
    public LinearLayout layout;
    public ScrollView scroll;
    public ArrayList<String> codigosEsp;
    public float scale;
    public final int timeAnim = 700;
    private Bitmap circulo;
    public Configuration conf;
    public String codEmpresa;
    public String codPlan;
    public Typeface fontLight;
    public Typeface fontRegular;
    public static final String TAG = "SQLException";
    public ArrayList<String> idsCiudad;
    public ArrayList<String> idsEspecialidad;
    public ArrayList<String> idsServicio;
    public Boolean flagList;
    private LinearLayout layoutHoriz;
    private DbHelper mDBHelper;
    private ScrollView scrollServices;
    public RelativeLayout layoutServEsp;
    private EditText textNomProfe;
    public LinearLayout layoutVert;
    public TextView titleServices;
    private String textProf;
    public String idServicio;
    /**
     * Static, so it can be reached without an instance of this activity.
     */
    public static ProgressDialog progressBar;
    private ManageImageService manageImage;
    public ManageService manageService;
    public ManageSpinner manageSpinner;
    private int ancho;
    private int alto;
    public Spinner spinner;
    public String codEsp = null;
    /**
     * Set by the first service tap and cleared only by the back key in onKeyDown, so further taps
     * are ignored while a specialty view is open.
     */
    public Boolean isSelectedServ= false;

    /**
     * Order matters: the views must be connected before createViews adds to scrollServices, and
     * alto must be set before createViews sizes the scroll. The manager objects are created in
     * initializeVar, before the spinner and service calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        //Conecta a las vistas
        connectViews();
        //Se obtienen las dimensiones del dispositivo
        getDimensionsDevice();
        //Incializar variables
        initializeVar();
        //Se crea las vistas
        createViews();
        //Crea el spinner
        manageSpinner.createSpinner();
        //Crea el servicio en ManageService
        createService();
        //Crea el enterAction
        enterAction();
        //Cancela el proceso de carga (MenuActivity)
        cancelProgressLoad();
    }
    /**
     * Conecta a las vistas
     */
    private void connectViews() {
        /*Edittext donde el usuario ingresa información para busqueda por nombre del profesional*/
        textNomProfe = (EditText) findViewById(R.id.text_nom_prof);
        /*Spinner que tiene las ciudades*/
        spinner = (Spinner) findViewById(R.id.spinner);
        titleServices = (TextView) findViewById(R.id.text_title_services);
        /*Scroll que tiene los servicios: por ejemplo(medico general, odontologia, etc)*/
        scrollServices = (ScrollView) findViewById(R.id.scroll_servicios);
        /*Vista donde se tiene las especialidades correspondiente a cada servicio: por ejemplo(alergologia, cardiologia, etc)*/
        layoutServEsp = (RelativeLayout) findViewById(R.id.layout_serv_esp);
    }

    /**
     * Se obtiene un Display para lograr obtener la anchura y altura del device
     */
    private void getDimensionsDevice(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        //Si version es mayor o igual a 13
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            //Obtiene las dimensiones del device
            display.getSize(size);
            //Se obtiene la anchura del device
            this.ancho = size.x;
            //Se obtiene la altura del device
            this.alto = size.y;
        } else {
            this.ancho = display.getWidth();  // deprecated
            this.alto = display.getHeight();  // deprecated
        }

    }

    /**
     * Incializar variables
     */
    private void initializeVar(){
        //Obtiene el valor de falglist si es busqueda de PA o SA
        flagList = getIntent().getExtras().getBoolean("flag");
        //Escala para convertir de px a dpi...
        scale = getResources().getDisplayMetrics().density;
        // Keeps the soft keyboard closed on entry, even though the screen has a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //Obtiene la configuración
        conf = new Configuration(this);
        //Obtiene el id de la empresa seleccionada
        codEmpresa = conf.getEmpresaId();
        //Obtiene el id del plan seleccionado
        codPlan = conf.getPlanId();
        //Se decodifica la imagen circulo.png
        circulo = BitmapFactory.decodeResource(getResources(), R.drawable.circulo);
        //Define fuente letra delgada
        fontLight = Typeface.createFromAsset(getAssets(),"font/Roboto-Light.ttf");
        //Define fuente letra regular
        fontRegular = Typeface.createFromAsset(getAssets(),"font/Roboto-Regular.ttf");
        //Lista de cuidades
        idsCiudad = new ArrayList<String>();
        //Lista de servicios(ejm:"Medicina General","Odontologia" etc)
        idsServicio = new ArrayList<String>();
        //Crea lo objetos ManageImageService, ManageServices, ManageSpinner
        manageImage = new ManageImageService(this);
        manageService = new ManageService(this);
        manageSpinner = new ManageSpinner(this);
    }

    /**
     * Se crea las vistas.
     */
    private void createViews(){
        /*layoutEspecialidad tiene las especialidades correspondiente al servicio*/
        layoutEspecialidad = new LinearLayout(this);
        layoutEspecialidad.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layoutEspecialidad.setBackgroundColor(Color.WHITE);
        layoutEspecialidad.setOrientation(LinearLayout.VERTICAL);
        //Consume los clics para que no lleguen a las vistas de abajo
        layoutEspecialidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        /*Array que tiene los codigos de las espiciadades*/
        codigosEsp = new ArrayList<String>();
        /*Crea dinamicamente el scroll que tendra el layout con las espiciadades correspondiente al servicio*/
        scroll = new ScrollView(this);
        scroll.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        /*Creacion del layout donde se tendran las espiciadades correspondiente al servicio*/
        layout = new LinearLayout(ServicesActivity.this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(layout);

        //Crea un objeto RelativeLayout.LayoutParams(Params para RelativeLayout instancias)
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        /*layoutVert tiene los servicios que puede brindar la clinica*/
        layoutVert = new LinearLayout(ServicesActivity.this);
        layoutVert.setLayoutParams(rlp);
        layoutVert.setOrientation(LinearLayout.VERTICAL);
        scrollServices.addView(layoutVert);
        //LayoutParams para RelativeLayout instancias
        scroll.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (alto * 6) / 10));
    }

    /**
     * Escuchador de enter
     */
    private void enterAction(){
        textNomProfe.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN makes one Enter press start one search rather than
                // two. Returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    btn_search(v);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Crea el servicio
     */
    private void createService(){
        // The service grid is built only when flagList is false.
        if (!flagList){
            manageService.createService();
        }
    }

    /**
     * Ordena Especialidades
     * @param especialidades lista de especialidades a ordenar
     * @return Especialidades ordenadas
     */
    public ArrayList<Especialidad> sortEspe(ArrayList<Especialidad> especialidades){
        //Ordena el Array Especialidad por el nombre
        Collections.sort(especialidades, new Comparator<Especialidad>(){
            @Override
            public int compare( final Especialidad object1, final Especialidad object2 ) {
                // Case-sensitive comparison. A null name throws during sorting.
                return object1.getNombre().compareTo(object2.getNombre());
            }
        });
        return especialidades;
    }

    /**
     * Ordena Especialidades
     * @param especialidades lista de especialidades a ordenar
     * @return Especialidades ordenadas
     */
    public ArrayList<EspecialidadPA> sortEspePA(ArrayList<EspecialidadPA> especialidades){
        //Ordena buscando por el nombre
        Collections.sort(especialidades, new Comparator<EspecialidadPA>(){
            @Override
            public int compare( final EspecialidadPA object1, final EspecialidadPA object2 ) {
                return object1.getNombre().compareTo(object2.getNombre());
            }
        });
        return especialidades;
    }

    /**
     * Agrega el icono y el nombre de un servicio
     * @param nextLine si se debe crear una nueva fila
     * @param tipoOrdena tipo de ordenamiento que se pasa a ManageService
     * @param idServ el id del servicio
     * @param nameServ el nombre del servicio
     */
    public void addImageServices(Boolean nextLine, String tipoOrdena, String idServ, String nameServ){
        // The first call must pass true, because layoutHoriz is otherwise null when the item is
        // added to the row.
        if (nextLine){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = (int)(20*scale);
            /*A este layout (fila) se le agregan los servicios*/
            layoutHoriz = new LinearLayout(ServicesActivity.this);
            layoutHoriz.setLayoutParams(lp);
            layoutHoriz.setOrientation(LinearLayout.HORIZONTAL);
            /*Se agrega la fila al layout vertical*/
            layoutVert.addView(layoutHoriz);
        }

        /*Estas lineas son utilizadas para crear las vistas, icono del servicio*/
        /*==================================================================================*/
        RelativeLayout imageServiceLayout = new RelativeLayout(ServicesActivity.this);
        imageServiceLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams rlpServ = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlpServ.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlpServ.topMargin = (int)(15*scale);
        ImageView servBack = new ImageView(ServicesActivity.this);
        servBack.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        servBack.setImageResource(R.drawable.circulo);
        ImageView imageServ = new ImageView(ServicesActivity.this);
        imageServ.setLayoutParams(rlpServ);
        manageImage.imageService(imageServ, idServ);
        imageServiceLayout.addView(servBack);
        imageServiceLayout.addView(imageServ);
        /*==================================================================================*/

        /*Creacion del LayoutParams para ser utilizado en la creacion de un layout*/
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // (int) applies to the difference before the division, so the division is integer. For
        // example, ancho 1080, scale 1.5 and a circle 80 px wide give (1080 - 24 - 320) / 5 = 147.
        int marginRML = (int) (ancho - (8 * 2 * scale) - (circulo.getWidth() * 4)) / 5;
        layoutParams.setMargins(marginRML, 0, 0, 0);
        LinearLayout layoutVertSub = new LinearLayout(ServicesActivity.this);
        layoutVertSub.setLayoutParams(layoutParams);
        layoutVertSub.setOrientation(LinearLayout.VERTICAL);

        layoutVertSub.addView(imageServiceLayout);

        /*Creacion el LayoutParams para ser el nombre del servicio*/
        LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(
                circulo.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        lpText.gravity = Gravity.CENTER_HORIZONTAL;

        /*Creacion del TextView(autoResize), nombre del servicio*/
        AutoResizeTextView textserv = new AutoResizeTextView(ServicesActivity.this);
        textserv.setLayoutParams(lpText);
        textserv.setText(nameServ);
        // 10 sp is the starting size passed to AutoResizeTextView.
        textserv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textserv.setGravity(Gravity.CENTER_HORIZONTAL);
        textserv.setTextColor(getResources().getColor(R.color.blue_text_white));
        textserv.setTypeface(fontLight);
        textserv.setSingleLine(false);
        textserv.setMaxLines(3);
        layoutVertSub.addView(textserv);
        /*Se agrega el servicio con su nombre a la fila*/
        layoutHoriz.addView(layoutVertSub);
        //Al pulsar el servicio se llama a ManageService.btn_sevicio
        layoutVertSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this guard, quick repeated taps would open the specialty view more than
                // once.
                if (!isSelectedServ ){
                    isSelectedServ = true;
                    manageService.btn_sevicio(view,idServ,nameServ,tipoOrdena);
                }
            }
        });
    }
    /**
     * Public, created on first use and cached for the life of the activity.
     */
    public DbHelper getHelper() {
        if (mDBHelper == null) {
            mDBHelper = OpenHelperManager.getHelper(this, DbHelper.class);
        }
        return mDBHelper;
    }

    /**
     * Accion del boton atras cuando seleccionas un servicio
     * @return true si se cerró la vista de especialidades
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Back only closes the specialty overlay when it is attached. It empties both layouts
            // and re-enables service taps, and otherwise falls through to the default back
            // handling.
            if(layoutEspecialidad.getParent() == layoutServEsp){
                layoutServEsp.removeView(layoutEspecialidad);
                layoutEspecialidad.removeAllViews();
                layout.removeAllViews();
                isSelectedServ = false;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Boton de buscar
     */
    public void btn_search(View view){
        textProf = textNomProfe.getText().toString();
        // An empty name does nothing, with no message shown.
        if (!TextUtils.isEmpty(textProf)){
            progressBar = new ProgressDialog(this);
            // Not cancelable, so the back key cannot dismiss the dialog.
            progressBar.setCancelable(false);
            progressBar.setMessage(getResources().getString(R.string.cargando));
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.show();
            Intent mainIntent = new Intent().setClass(ServicesActivity.this,ListActivity.class);
            mainIntent.putExtra("searchName", true);
            mainIntent.putExtra("textProf",textProf);
            // Empty because this search is by name, not by service.
            mainIntent.putExtra("servicio","");
            // flagList true sends "search", and false sends "searchPA".
            if (flagList) {
                mainIntent.putExtra("idservicio", "search");
                mainIntent.putExtra("flag",true);
            } else {
                mainIntent.putExtra("flag", false);
                mainIntent.putExtra("idservicio", "searchPA");
            }
            startActivity(mainIntent);
        }

    }

    /**
     * Cancela el proceso de carga
     */
    private void cancelProgressLoad(){
        // Checks for null first, since MenuActivity.progressLoad may never have been created.
        if (MenuActivity.progressLoad != null && MenuActivity.progressLoad.isShowing())
            MenuActivity.progressLoad.cancel();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Clears the name every time the screen resumes, including on return from ListActivity.
        textNomProfe.setText("");
    }

}
