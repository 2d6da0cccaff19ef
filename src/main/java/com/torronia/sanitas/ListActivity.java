/*
 * Shows a list of providers read from the local SQLite database, chosen either by a name search or
 * by the specialty ids stored in Configuration, and lets the user reorder it, open one provider's
 * details or open a map. onCreate runs a fixed chain: bind views, measure the screen, read intent
 * extras and configuration, run the query into the static datos list, warn if it is empty, attach
 * the adapter and listeners, build the swipe menu, then order the list. In directory mode with a
 * connection, ordering posts to a web service through ManageAsyncTask and shows a spinner. The
 * public processingResult methods take a JSON response, write values into matching entries of
 * datos and sort it. Every sort reorders datos in place and binds a fresh AppAdapter, which reads
 * datos on each call.
 */
package com.torronia.sanitas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torronia.sanitas.library.AnimationBtn;
import com.torronia.sanitas.library.CheckConexion;
import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.library.ListaPrestadorEntrada;
import com.torronia.sanitas.library.ManageAsyncTask;
import com.torronia.sanitas.library.ManageImageService;
import com.torronia.sanitas.library.ManageSQLQueries;
import com.torronia.sanitas.library.UrlWS;
import com.torronia.sanitas.librarySwipe.SwipeMenu;
import com.torronia.sanitas.librarySwipe.SwipeMenuCreator;
import com.torronia.sanitas.librarySwipe.SwipeMenuItem;
import com.torronia.sanitas.librarySwipe.SwipeMenuListView;
import com.torronia.sanitas.util.CuadroMedicoRelacion;
import com.torronia.sanitas.util.DbHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends FragmentActivity {

	private CheckConexion cc;
	public Boolean isConected;
	private Configuration conf;
	private List<ApplicationInfo> mAppList;
	private AppAdapter mAdapter;
	public ArrayList<String> idsEspecialidad;
	public TextView textOrdenar;
	/**
	 * Static, so one spinner is shared by all instances; orderList creates and shows it, and
	 * processingResultCitaProx cancels it.
	 */
	public static ProgressDialog progressBar;
	public Boolean isFinish = false, isFinishDefault = false;
	/**
	 * Built once per instance from UrlWS.url when the activity object is constructed.
	 */
	private String codPlan, codCiudad, urlCitas = UrlWS.url+"consultarCitas";
	private DbHelper mDBHelper;
	/**
	 * The single list shared by the adapter, the swipe menu creator, every sort method and both
	 * result handlers; fillDataList replaces it, and the adapter sees the new list because it
	 * reads the field on each call.
	 */
	public static ArrayList<ListaPrestadorEntrada> datos;
	private Boolean flagDirectory, multiprest, searchName;
	private SQLiteDatabase database;
	public Boolean tipoOrdena, tipoOrdenaPorDefecto;
	public SwipeMenuListView mListView;
	/**
	 * Screen size in pixels; ancho becomes the width of each swipe menu item.
	 */
	private int ancho, alto;
	public float scale;
	private String nameServ, idServ;
	private Button btnMaps;
	private ManageImageService manageImage;
	private ManageAsyncTask manageAT;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		connectViews();				//Conectamos views.
		getDimensionsDevice();			//Obtenemos las dimensiones del dispositivo.			
		initializeVar();				//Inicializamos variables.
		initializeVarPrest();		//Inicializamos variables del prestador.
		fillDataList();					//LLenamos los datos de la lista.
		emptyList();					//Si no hay datos mostramos un alert.
		manageList();					//Manejamos la lista.
		createSwipeMenu();				//Menu al deslizar cada fila.
		new AnimationBtn(this).animSortBtnList((ImageView) findViewById(R.id.ordenar), (ImageView) findViewById(R.id.ordenar_cita),
				(ImageView) findViewById(R.id.ordenar_alfabetico), (TextView) findViewById(R.id.text_ordenar_alfabetico),
				(TextView) findViewById(R.id.text_ordenar_cita));
		orderList();					//Ordenamos la lista.

	}

	private void connectViews(){

		btnMaps = (Button) findViewById(R.id.btn_maps);
		textOrdenar = (TextView) findViewById(R.id.text_ordenar);
		mListView = (SwipeMenuListView) findViewById(R.id.list_prest);
	}
	/**
	 * Uses Display.getSize on API 13 and above, and the older getWidth and getHeight calls below
	 * that.
	 */
	private void getDimensionsDevice(){
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		// Verificamos la version de android que usa el dispositivo.
		if ( Build.VERSION.SDK_INT >= 13 ) {
			display.getSize(size);			
			ancho=size.x;
			alto=size.y;
		}else{
			ancho=display.getWidth();
			alto=display.getHeight();
		}		
	}

	/**
	 * The starting intent must carry extras, because getExtras() is dereferenced directly for
	 * "flag"; every other boolean extra falls back to false when absent.
	 */
	private void initializeVar(){	

		scale = getResources().getDisplayMetrics().density;
		cc = new CheckConexion(ListActivity.this);
		isConected = cc.isConnected();
		database = getHelper().getWritableDatabase(); //Obtenemos la base de datos.
		flagDirectory = getIntent().getExtras().getBoolean("flag");
		tipoOrdena = getIntent().getBooleanExtra("tipoOrdena", false);
		tipoOrdenaPorDefecto = getIntent().getBooleanExtra("tipoOrdenaPorDefecto", false);
		searchName = getIntent().getBooleanExtra("searchName", false);
		conf = new Configuration(this);
		datos = new ArrayList<ListaPrestadorEntrada>();
		multiprest =getIntent().getBooleanExtra("multiPrest", false);
		mAppList = getPackageManager().getInstalledApplications(0);
		nameServ = getIntent().getStringExtra("servicio");
		idServ = getIntent().getStringExtra("idservicio");
		manageImage = new ManageImageService(ListActivity.this, "ListActivity");

		// Outside directory mode the sort label is hidden.
		if (!flagDirectory){
			textOrdenar.setVisibility(View.GONE);
		}


	}

	/**
	 * Must run after initializeVar, since conf is created there.
	 */
	private void initializeVarPrest(){
		idsEspecialidad = conf.getEspecialidadesId();
		codPlan = conf.getPlanId();
		codCiudad = conf.getCiudadId();
	}

	/**
	 * Picks one of four queries: name search or specialty list, each in a directory and a
	 * non-directory variant, and stores the result in datos.
	 */
	private void fillDataList(){
		ManageSQLQueries m = ManageSQLQueries.getManageSQLQueries(database,codCiudad,codPlan);			

		if(searchName){

			String textProf = getIntent().getExtras().getString("textProf");
			if(flagDirectory){
				datos = m.searchNamePrest(textProf);
			}
			else{
				datos = m.searchNamePrestPA(textProf);
			}
		}
		else{
			if(flagDirectory){

				// Builds a quoted SQL list, for example ids A and B give "('A','B')"; with no ids
				// it stays "()".
				String idsEspsQuery="(";
				for (int i = 0; i < idsEspecialidad.size() ; i++) {
					if(i == idsEspecialidad.size()-1){
						idsEspsQuery = idsEspsQuery + "'" + idsEspecialidad.get(i) + "'";
					}
					else{
						idsEspsQuery = idsEspsQuery + "'" + idsEspecialidad.get(i) + "'" + ",";
					}

				}
				idsEspsQuery += ")";
				datos = m.searchPrest(idsEspsQuery,idServ);
			}
			else{
				// Same list building as the directory branch, passed to searchPrestPA without the
				// service id.
				String idsEspsQuery="(";
				for (int i = 0; i < idsEspecialidad.size() ; i++) {
					if(i == idsEspecialidad.size()-1){
						idsEspsQuery = idsEspsQuery + "'" + idsEspecialidad.get(i) + "'";
					}
					else{
						idsEspsQuery = idsEspsQuery + "'" + idsEspecialidad.get(i) + "'" + ",";
					}

				}
				idsEspsQuery += ")";
				datos = m.searchPrestPA(idsEspsQuery);			
			}

		}

	}

	private void manageList(){
		mAdapter = new AppAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				ApplicationInfo item = mAppList.get(position);
				return false;
			}
		});
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
				if(position < datos.size() && position >= 0){
					ListaPrestadorEntrada prest =  mAdapter.getItem(position);
					datos.set(position, prest);
					mAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Passes the whole entry plus its separate fields, the service name and id, to
			// DetailActivity.
			public void onItemClick(AdapterView<?> pariente,View view, int posicion, long l) {
				ListaPrestadorEntrada prestList = (ListaPrestadorEntrada) pariente.getItemAtPosition(posicion);
				Intent mainIntent = new Intent(ListActivity.this,DetailActivity.class);

				mainIntent.putExtra("directorio", flagDirectory);
				mainIntent.putExtra("prestador", prestList);
				mainIntent.putExtra("id",prestList.getId());
				// With no configured specialty, the provider's own specialty code is sent;
				// otherwise the first configured id is used.
				if(idsEspecialidad.isEmpty()){
					mainIntent.putExtra("esp", prestList.getCodEsp());	
				}
				else{
					mainIntent.putExtra("esp", idsEspecialidad.get(0));	
				}
				mainIntent.putExtra("lat",prestList.getLatitud());
				mainIntent.putExtra("long", prestList.getLongitud());
				mainIntent.putExtra("name",prestList.getTitle());
				mainIntent.putExtra("dir",prestList.getDireccion());
				mainIntent.putExtra("tel",prestList.getTelefono());
				mainIntent.putExtra("puntuacion",prestList.getPuntuacion());
				mainIntent.putExtra("valor",prestList.getValor());
				mainIntent.putExtra("servicio", nameServ);
				mainIntent.putExtra("idServ", idServ);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	//Limpia las activities por encima de la destino.	
				ListActivity.this.startActivity(mainIntent);
			}
		});
	}

	/**
	 * The alert cannot be cancelled, so its only exit is the button, which returns to
	 * ServicesActivity with the same directory flag.
	 */
	private void emptyList(){
		if(datos.isEmpty()){
			AlertDialog.Builder alertDialogBuilder;
			alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.app_name);
			alertDialogBuilder.setMessage(R.string.no_result).setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(ListActivity.this,ServicesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	//Limpia las activities por encima de la destino.
					intent.putExtra("flag", flagDirectory);
					startActivity(intent);
				}
			}).setCancelable(false);	


			AlertDialog alertDialog = alertDialogBuilder.create();	
			// show it			
			alertDialog.show();

		}		
	}

	/**
	 * Empty list: nothing happens. Online directory: remote ordering. Not directory: alphabetical.
	 * Offline directory: local ordering plus a toast.
	 */
	private void orderList(){
		if(!datos.isEmpty()){
			if(isConected && flagDirectory){

				// Not cancelable, so it stays until the response handler cancels it.
				progressBar = new ProgressDialog(ListActivity.this);
				progressBar.setCancelable(false);
				progressBar.setMessage(getResources().getString(R.string.cargando));
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.show();

				manageAT = new ManageAsyncTask(ListActivity.this,"ListActivity");
				manageAT.sendPost(urlCitas);

			}
			else if (!flagDirectory){
				sortAlfa();
			} 
			else{
				sortOffLine();
				Toast.makeText(ListActivity.this, getResources().getString(R.string.text_order_offline), Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Sorts by the numeric value of getOrdenCitaProx, breaking ties by title, then moves every
	 * "-2" entry to the end in title order; for example values 3, -2, 1 end as 1, 3, -2. Every
	 * value must parse as an int, or the constructor throws NumberFormatException.
	 */
	private void sortOffLine(){
		Collections.sort(datos, new Comparator<ListaPrestadorEntrada>() {		 
			@Override
			public int compare(ListaPrestadorEntrada o1, ListaPrestadorEntrada o2) {


				return (new Integer(o1.getOrdenCitaProx())).compareTo(new Integer(o2.getOrdenCitaProx())) == 0 ?
						o1.getTitle().compareTo(o2.getTitle()) : (new Integer(o1.getOrdenCitaProx())).compareTo(new Integer(o2.getOrdenCitaProx()));
			}
		});
		ArrayList<ListaPrestadorEntrada> mDatos = new ArrayList<ListaPrestadorEntrada>();
		// Walks backwards so removing an entry does not shift indices still to be visited.
		for(int i = datos.size()-1; i >= 0; i--){
			if(datos.get(i).getOrdenCitaProx().equals("-2")){
				mDatos.add(datos.get(i));
				datos.remove(i);
			}
		}
		mDatos = sortAlfa(mDatos);
		datos.addAll(datos.size(), mDatos);

		mAdapter.notifyDataSetChanged();
		// A new adapter is bound after notifying, so the list is rebuilt with fresh row types.
		mAdapter = new AppAdapter();
		mListView.setAdapter(mAdapter);
	}
	/**
	 * Because getItemViewType returns the position, the menu view type k is also the row index in
	 * datos. The item title shows the stored value, and is replaced by the not-available text for
	 * "-2", an empty value, a value of 1000 or more, or one of the listed service codes. In a name
	 * search outside directory mode the menu gets no item.
	 */
	private void createSwipeMenu(){
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				int k = menu.getViewType();
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background - fondo del item del menu

				openItem.setBackground(R.color.whiteBackground);
				// set item width
				openItem.setWidth(ancho);
				// set item title
				openItem.setTitle(getString(R.string.prox_cita_list) + datos.get(k).getOrdenCitaProx() + " " + getString(R.string.prox_cita_list_dias));
				// set item title fontsize
				openItem.setTitleSize(21);
				// set item title font color
				openItem.setTitleColor(getResources().getColor(R.color.blue_text_white));
				// add to menu
				if(datos.get(k).getOrdenCitaProx().equals("-2") || datos.get(k).getOrdenCitaProx().equals("") || datos.get(k).getOrdenCitaProx() == null){
					openItem.setTitle(getString(R.string.proxima_cita_no_disp));
					menu.addMenuItem(openItem);

				}else{

					// The value is parsed again here, so any non-numeric value other than ""
					// throws.
					if(Integer.parseInt(datos.get(k).getOrdenCitaProx()) < 1000){
						if(searchName) {
							if (flagDirectory) {
								try {
									Dao<CuadroMedicoRelacion, Integer> cuadroMedicoDao = null;
									cuadroMedicoDao = getHelper().getCuadroMedicoRelacionDao();
									// In a name search the service comes from the first relation
									// row for this provider id; no row, or a failed query, gives
									// the not-available title.
									List<CuadroMedicoRelacion> relaPrest = cuadroMedicoDao.queryForEq("codPrestador", datos.get(k).getId());
									if (!relaPrest.isEmpty()) {
										String id = relaPrest.get(0).getCodServicio();
										if (id.equals("02") || (id.equals("03")) || id.equals("04") || id.equals("08")) {
											openItem.setTitle(getString(R.string.proxima_cita_no_disp));
											menu.addMenuItem(openItem);
										} else {
											menu.addMenuItem(openItem);
										}
									} else {
										openItem.setTitle(getString(R.string.proxima_cita_no_disp));
										menu.addMenuItem(openItem);
									}
								} catch (SQLException e) {
									openItem.setTitle(getString(R.string.proxima_cita_no_disp));
									menu.addMenuItem(openItem);
									Log.e("SQLException", e.getLocalizedMessage());
								}
							}
						} else{
							// Outside a name search the service id from the intent decides the
							// title.
							if(idServ.equals("02") || (idServ.equals("03")) || idServ.equals("04") || idServ.equals("08")){
								openItem.setTitle(getString(R.string.proxima_cita_no_disp));
								menu.addMenuItem(openItem);
							} else{
								menu.addMenuItem(openItem);
							}
						}
					}
					else{
						openItem.setTitle(getString(R.string.proxima_cita_no_disp));
						menu.addMenuItem(openItem);
					}
				}
			}
		};
		mListView.setMenuCreator(creator);

		// The adapter is rebuilt after setting the creator so that each row gets its menu.
		mAdapter = new AppAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Plain title order over datos, then rebind.
	 */
	public void sortAlfa(){
		Collections.sort(datos, new Comparator<ListaPrestadorEntrada>() {		 
			@Override
			public int compare(ListaPrestadorEntrada o1, ListaPrestadorEntrada o2) {

				return o1.getTitle().compareTo(o2.getTitle());
			}
		});		

		mAdapter.notifyDataSetChanged();
		mAdapter = new AppAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Sorts by title, then moves every entry whose getValor is "S" to the front, also in title
	 * order; for titles C(S), A, B(S) the result is B, C, A.
	 */
	public void sortAlfaBtn(){
		Collections.sort(datos, new Comparator<ListaPrestadorEntrada>() {		 
			@Override
			public int compare(ListaPrestadorEntrada o1, ListaPrestadorEntrada o2) {

				return o1.getTitle().compareTo(o2.getTitle());
			}
		});
		ArrayList<ListaPrestadorEntrada> mDatos = new ArrayList<ListaPrestadorEntrada>();
		for(int i = datos.size()-1; i >= 0; i--){
			if(datos.get(i).getValor().equals("S")){
				mDatos.add(datos.get(i));
				datos.remove(i);
			}
		}
		mDatos = sortAlfa(mDatos);
		// Inserted at index 0, ahead of the rest.
		datos.addAll(0, mDatos);

		mAdapter.notifyDataSetChanged();
		mAdapter = new AppAdapter();
		mListView.setAdapter(mAdapter);
	}
	/**
	 * Sorts the given list in place and returns that same list.
	 */
	private ArrayList<ListaPrestadorEntrada> sortAlfa(ArrayList<ListaPrestadorEntrada> mDatos){
		Collections.sort(mDatos, new Comparator<ListaPrestadorEntrada>() {		 
			@Override
			public int compare(ListaPrestadorEntrada o1, ListaPrestadorEntrada o2) {

				return o1.getTitle().compareTo(o2.getTitle());
			}
		});	
		return mDatos;
	}

	/**
	 * Expects a JSON array of objects with citasProximas and codPrestador; each value is copied to
	 * every entry with that id, then sortOffLine orders the list. On a parse error the list is
	 * still sorted with the values it already had, and the user either gets the UrlWS.urlGoogle
	 * page, when the response contains errorNetworkAuthentication, or an error alert.
	 */
	public void processingResultCitaProx(String result){
		try {
			JSONArray jArryCita = new JSONArray(result);	
			for(int j =0; j < jArryCita.length(); j++){
				JSONObject cita = jArryCita.getJSONObject(j);

				String citaProx = cita.getString("citasProximas");
				String codigo = cita.getString("codPrestador");

				for(int i=0; i<datos.size(); i++){
					if(datos.get(i).getId().equals(codigo)){								
						datos.get(i).setOrdenCitaProx(citaProx);
					}
				}
			}		
			sortOffLine();
		} catch (JSONException e) {
			sortOffLine();
			Toast.makeText(ListActivity.this, getResources().getString(R.string.text_order_offline), Toast.LENGTH_LONG).show();	
			Log.d("JSONObject", e.getLocalizedMessage());
			if(result.contains(UrlWS.errorNetworkAuthentication)){
				String urlGoogle=UrlWS.urlGoogle;	
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlGoogle));
				startActivity(browserIntent);
			}else{
				AlertDialog.Builder alertDialogBuilder;
				alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.app_name);
				alertDialogBuilder.setMessage(R.string.text_error_servicio).setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});			
				AlertDialog alertDialog = alertDialogBuilder.create();	
				alertDialog.show();
			}
		}
		// Runs on both the success and failure paths, so the spinner never outlives the response.
		if(progressBar != null){
			progressBar.cancel();				
		}
	}

	/**
	 * Expects an object whose "orden" array holds orden and codPrestador pairs; matching entries
	 * get the parsed order and sortDefaultList runs. A non-numeric orden throws
	 * NumberFormatException, which the JSONException handler does not catch.
	 */
	public void processingResultSortDefault(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jArryOrden = jsonObject.getJSONArray("orden");

			for(int j = 0; j < jArryOrden.length(); j++){

				JSONObject jsonOrden = jArryOrden.getJSONObject(j);
				String orden = jsonOrden.getString("orden");
				String codigo = jsonOrden.getString("codPrestador");

				for(int i =0; i < datos.size(); i++){
					if(datos.get(i).getId().equals(codigo)){
						datos.get(i).setOrden(Integer.parseInt(orden));
					}
				}

			}		
			sortDefaultList();

		} catch (JSONException e1) {
			sortOffLine();
			Toast.makeText(ListActivity.this, getResources().getString(R.string.text_order_offline), Toast.LENGTH_LONG).show();
			Log.d("JSONObject", e1.getLocalizedMessage());
			if(result.contains(UrlWS.errorNetworkAuthentication)){
				String urlGoogle=UrlWS.urlGoogle;	
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlGoogle));
				startActivity(browserIntent);
			}else{
				AlertDialog.Builder alertDialogBuilder;
				alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.app_name);
				alertDialogBuilder.setMessage(R.string.text_error_servicio).setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});			
				AlertDialog alertDialog = alertDialogBuilder.create();	
				alertDialog.show();
			}
		}
	}
	/**
	 * Like sortOffLine without the title tie-break; Collections.sort is stable, so equal values
	 * keep their earlier relative order.
	 */
	public void sortList(){
		Collections.sort(datos, new Comparator<ListaPrestadorEntrada>() {		 
			@Override
			public int compare(ListaPrestadorEntrada o1, ListaPrestadorEntrada o2) {

				return (new Integer(o1.getOrdenCitaProx())).compareTo(new Integer(o2.getOrdenCitaProx()));
			}
		});
		ArrayList<ListaPrestadorEntrada> mDatos = new ArrayList<ListaPrestadorEntrada>();
		for(int i = datos.size()-1; i >= 0; i--){
			if(datos.get(i).getOrdenCitaProx().equals("-2")){
				mDatos.add(datos.get(i));
				datos.remove(i);
			}
		}
		Collections.sort(mDatos, new Comparator<ListaPrestadorEntrada>() {		 
			@Override
			public int compare(ListaPrestadorEntrada o1, ListaPrestadorEntrada o2) {

				return o1.getTitle().compareTo(o2.getTitle());
			}
		});
		datos.addAll(datos.size(), mDatos);

		mAdapter.notifyDataSetChanged();
		mAdapter = new AppAdapter();
		mListView.setAdapter(mAdapter);
	}	

	/**
	 * Sorts by getOrden ascending, then moves every entry with orden 10000 to the end in title
	 * order; for orders 5, 10000, 2 the result is 2, 5, 10000.
	 */
	public void sortDefaultList(){
		Collections.sort(datos, new Comparator<ListaPrestadorEntrada>() {		 
			@Override
			public int compare(ListaPrestadorEntrada o1, ListaPrestadorEntrada o2) {

				return (new Integer(o1.getOrden())).compareTo(new Integer(o2.getOrden()));
			}
		});
		ArrayList<ListaPrestadorEntrada> mDatos = new ArrayList<ListaPrestadorEntrada>();
		for(int i = datos.size()-1; i >= 0; i--){
			if(datos.get(i).getOrden() == 10000){
				mDatos.add(datos.get(i));
				datos.remove(i);
			}
		}
		Collections.sort(mDatos, new Comparator<ListaPrestadorEntrada>() {		 
			@Override
			public int compare(ListaPrestadorEntrada o1, ListaPrestadorEntrada o2) {

				return o1.getTitle().compareTo(o2.getTitle());
			}
		});
		datos.addAll(datos.size(), mDatos);

		mAdapter.notifyDataSetChanged();
		mAdapter = new AppAdapter();
		mListView.setAdapter(mAdapter);
	}	

	/**
	 * Without a connection it only calls cc.check(). Otherwise at most the first 1000 entries are
	 * sent; the subList is copied into a new ArrayList because putParcelableArrayListExtra needs
	 * an ArrayList.
	 */
	public void btn_maps(View view){
		if(cc.isConnected()){	
			ArrayList<ListaPrestadorEntrada> mDatos = new ArrayList<ListaPrestadorEntrada>();
			Intent intent = new Intent(ListActivity.this,MapsActivity.class);
			intent.putExtra("list", true);
			if(datos.size() > 1000){
				mDatos = new ArrayList<>(datos.subList(0, 1000));

			}
			else{
				mDatos = datos;
			}
			intent.putParcelableArrayListExtra("datos", mDatos);
			intent.putExtra("nameServ", nameServ);
			intent.putExtra("idServ", idServ);
			intent.putExtra("directorio", flagDirectory);
			intent.putExtra("tipoOrdena", tipoOrdena);
			intent.putExtra("tipoOrdenaPorDefecto", tipoOrdenaPorDefecto);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	//Limpia las activities por encima de la destino.
			this.startActivity(intent);
		}
		else{
			cc.check();	
		}
	}

	/**
	 * When this window gains focus, the spinner left open by ServicesActivity is cancelled.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus){
			if (ServicesActivity.progressBar != null){
				ServicesActivity.progressBar.cancel();
			}
		}
	}

	/**
	 * Created lazily once per instance through OpenHelperManager and reused by onResume and the
	 * swipe menu lookups.
	 */
	public DbHelper getHelper() {
		if (mDBHelper == null) {
			mDBHelper = OpenHelperManager.getHelper(this, DbHelper.class);
		}
		return mDBHelper;
	}

	public void setIsFinish(Boolean isFinish) {
		this.isFinish = isFinish;
	}

	public void setIsFinishDefault(Boolean isFinishDefault) {
		this.isFinishDefault = isFinishDefault;
	}

	@Override
	public void onResume(){
		super.onResume();
		// The database handle is fetched again each time the activity returns to the foreground.
		database = getHelper().getWritableDatabase(); //Obtenemos la base de datos.
	}

	/**
	 * Reads datos directly, so any change to the list shows after a notify or a rebind.
	 */
	class AppAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datos.size();
		}

		@Override
		public ListaPrestadorEntrada getItem(int position) {
			return datos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One view type per row, so a recycled view is only reused for the same position; an empty
		 * list reports 1, since BaseAdapter needs at least one type.
		 */
		@Override
		public int getViewTypeCount() {
			return datos.isEmpty() ? 1 : datos.size(); 
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ViewHolder stores itself as the view's tag, which getTag reads back below.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.list_prestador, null);
				new ViewHolder(convertView);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			ListaPrestadorEntrada item = getItem(position);

			holder.textTel.setText(item.getTelefono());
			holder.textDir.setText(item.getDireccion());
			holder.textTitle.setText(item.getTitle());
			// The row image is chosen from the service id and the provider id.
			manageImage.imageServiceList(holder.iv_icon, idServ, item.getId());

			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon_circulo;
			ImageView iv_icon;
			TextView textTitle;
			TextView textDir;
			TextView textTel;

			public ViewHolder(View view) {
				iv_icon_circulo = (ImageView) view.findViewById(R.id.image_circulo);
				iv_icon = (ImageView) view.findViewById(R.id.image_prestador);
				textTitle = (TextView) view.findViewById(R.id.text_title);
				textDir = (TextView) view.findViewById(R.id.text_dir);
				textTel = (TextView) view.findViewById(R.id.text_tel);
				view.setTag(this);
			}
		}
	}
}
