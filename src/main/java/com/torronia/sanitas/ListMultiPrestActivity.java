/*
 * Shows a list of providers, loads their next-appointment data, sorts the rows and opens the
 * detail or map screen for them. Rows come from an intent extra or from local SQL queries built
 * from the saved city, plan and specialty settings. They are sorted by a web-service result when
 * online, or locally when offline or outside directory mode. The static datos list is the state
 * they all share: the adapter, the per-row swipe menu and every sort method read or rearrange it
 * in place. Each sort then installs a fresh adapter so rows and swipe menus are rebuilt.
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

public class ListMultiPrestActivity extends FragmentActivity{
	
	private List<ApplicationInfo> mAppList;
	private AppAdapter mAdapter;
    public SwipeMenuListView mListView;
	private int ancho,alto;
	private Configuration conf;
	private Boolean flagDirectory;
	private String codPlan,codCiudad,nameServ,idServ;
	public float scale;
	public ArrayList<String> idsEspecialidad;
	/**
	 * Static, so it is shared across instances; initializeVar replaces it with an empty list, then
	 * fillDataList replaces it again before anything reads it.
	 */
	public static ArrayList<ListaPrestadorEntrada> datos;
	public Boolean isConected;
	public TextView textOrdenar;
	private CheckConexion cc;
	private Boolean searchName;
	public Boolean tipoOrdena,tipoOrdenaPorDefecto;
	private Boolean multiprest;
	/**
	 * Static; orderList creates and shows it before the appointment request, and
	 * processingResultCitaProx cancels it when that result has been handled.
	 */
	public static ProgressDialog progressBar;
	private ManageImageService manageImage;
	private Button btnMaps;
	public Boolean isFinish = false;
	public Boolean isFinishDefault = false;
	/**
	 * Endpoint that orderList posts to when online in directory mode.
	 */
	private String urlCitas = UrlWS.url + "consultarCitas";
	private ManageAsyncTask manageAT;
	private SQLiteDatabase database;
	private DbHelper mDBHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: datos must be filled before emptyList and manageList read it.
		// mAdapter must exist before orderList, because every sort calls
		// mAdapter.notifyDataSetChanged().
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		connectViews();
		getDimensionsDevice();
		initializeVar();
		initializeVarPrest();
		fillDataList();
		emptyList();
		manageList();
		createSwipeMenu();
		new AnimationBtn(this).animSortBtnListMulti((ImageView) findViewById(R.id.ordenar), (ImageView) findViewById(R.id.ordenar_cita),
				(ImageView) findViewById(R.id.ordenar_alfabetico), (TextView) findViewById(R.id.text_ordenar_alfabetico),
				(TextView) findViewById(R.id.text_ordenar_cita));
		orderList();
	}
	
	private void connectViews(){
		btnMaps = (Button)findViewById(R.id.btn_maps);
		textOrdenar = (TextView)findViewById(R.id.text_ordenar);
		mListView = (SwipeMenuListView) findViewById(R.id.list_prest);
	}
	
	private void getDimensionsDevice(){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// getSize exists from API 13; older devices fall back to the deprecated
		// getWidth/getHeight. ancho later sets the swipe item's width to the full screen.
		if(Build.VERSION.SDK_INT>=13){
			display.getSize(size);
			ancho = size.x;
			alto = size.y;
		}else{
			ancho = display.getWidth();
			alto = display.getHeight();
		}
	}
	
	private void initializeVar(){
		scale = getResources().getDisplayMetrics().density;
		cc = new CheckConexion(this);
		isConected = cc.isConnected();
		database = getHelper().getWritableDatabase();
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle with "flag".
		flagDirectory = getIntent().getExtras().getBoolean("flag");
		tipoOrdena = getIntent().getBooleanExtra("tipoOrdena", false);
		tipoOrdenaPorDefecto = getIntent().getBooleanExtra("tipoOrdenaPorDefecto", false);
		searchName = getIntent().getBooleanExtra("searchName", false);
		conf = new Configuration(this);
		datos = new ArrayList<ListaPrestadorEntrada>();
		multiprest = getIntent().getBooleanExtra("multiPrest", false);
		mAppList = getPackageManager().getInstalledApplications(0);
		nameServ = getIntent().getStringExtra("servicio");
		idServ = getIntent().getStringExtra("idservicio");
		manageImage = new ManageImageService(this, "ListMultiActivity");
		// The sort label is only shown in directory mode, matching orderList, which sorts
		// alphabetically outside it.
		if(!flagDirectory){
			textOrdenar.setVisibility(View.GONE);
		}
	}
	
	private void initializeVarPrest(){
		idsEspecialidad = conf.getEspecialidadesId();
		codPlan = conf.getPlanId();
		codCiudad = conf.getCiudadId();
	}
	
	private void fillDataList(){
		// Uses codCiudad and codPlan, so initializeVarPrest must have run before this method.
		ManageSQLQueries m = ManageSQLQueries.getManageSQLQueries(database, codCiudad, codPlan);
		// In multi-provider mode the list arrives ready-made in the intent and no query runs.
		if(multiprest){
			btnMaps.setVisibility(View.INVISIBLE);
			datos = getIntent().getParcelableArrayListExtra("multiPrestDatos");
		}else{
			if(searchName){
				String textProf = getIntent().getExtras().getString("textProf");
				if(flagDirectory){
					datos = m.searchNamePrest(textProf);
				}else{
					datos = m.searchNamePrestPA(textProf);
				}
			}else{
				if(flagDirectory){
					// Builds an SQL-style list of quoted ids, e.g. ["10","22"] gives
					// "('10','22')"; an empty id list gives "()".
					String ids = "(";
					for(int i = 0; i < idsEspecialidad.size(); i++){
						if(i == (idsEspecialidad.size() -1)){
							ids += "'" + idsEspecialidad.get(i) + "'";
						}else{
							ids += "'" + idsEspecialidad.get(i) + "',";
						}
					}
					ids += ")";
					datos = m.searchPrest(ids, idServ);
				}else{
					String ids = "(";
					for(int i = 0; i < idsEspecialidad.size(); i++){
						if(i == (idsEspecialidad.size() -1)){
							ids += "'" + idsEspecialidad.get(i) + "'";
						}else{
							ids += "'" + idsEspecialidad.get(i) + "',";
						}
					}
					ids += ")";
					datos = m.searchPrestPA(ids);
				}
			}
		}
	}
	
	/**
	 * Wires the adapter and the three listeners. createSwipeMenu later replaces the adapter set
	 * here.
	 */
	private void manageList(){
		mAdapter = new AppAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				ApplicationInfo item = mAppList.get(position);
				return false;
			}
		});

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
				if(position < datos.size() && position >= 0){
					ListaPrestadorEntrada prestador = mAdapter.getItem(position);
					datos.set(position, prestador);
					mAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onSwipeEnd(int position) {
			}
		});
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pariente, View view, int posicion,
					long rowId) {
				// getItemAtPosition goes through the adapter, so it returns the datos entry
				// currently shown at that row.
				ListaPrestadorEntrada prestador = (ListaPrestadorEntrada) pariente.getItemAtPosition(posicion);
				Intent mainIntent = new Intent(ListMultiPrestActivity.this,DetailActivity.class);
				mainIntent.putExtra("directorio", flagDirectory);
				mainIntent.putExtra("prestador", prestador);
				mainIntent.putExtra("id", prestador.getId());
				// The specialty passed on is the first configured one; the provider's own code is
				// used only when none are configured.
				if(idsEspecialidad.isEmpty()){
					mainIntent.putExtra("esp", prestador.getCodEsp());
				}else{
					mainIntent.putExtra("esp", idsEspecialidad.get(0));
				}
				mainIntent.putExtra("lat", prestador.getLatitud());
				mainIntent.putExtra("long", prestador.getLongitud());
				mainIntent.putExtra("name", prestador.getTitle());
				mainIntent.putExtra("dir", prestador.getDireccion());
				mainIntent.putExtra("tel", prestador.getTelefono());
				mainIntent.putExtra("puntuacion",prestador.getPuntuacion());
				mainIntent.putExtra("valor",prestador.getValor());
				mainIntent.putExtra("servicio", nameServ);
				mainIntent.putExtra("idServ", idServ);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ListMultiPrestActivity.this.startActivity(mainIntent);
			}
		});
	}
	
	private void emptyList(){
		// Shows a dialog that cannot be dismissed and whose only button returns to
		// ServicesActivity with the same directory flag. onCreate still runs the remaining steps
		// behind it.
		if(datos.isEmpty()){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.app_name);
			alertDialogBuilder.setMessage(R.string.no_result);
			alertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(ListMultiPrestActivity.this,ServicesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("flag", flagDirectory);
					ListMultiPrestActivity.this.startActivity(intent);
				}
			});
			alertDialogBuilder.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	
	private void orderList(){
		if(!datos.isEmpty()){
	        // Three cases. Online directory mode posts to urlCitas behind a blocking spinner.
	        // Non-directory mode sorts by title. Offline directory mode sorts by the values
	        // already stored and shows a toast.
	        if(isConected && flagDirectory){
	        	progressBar = new ProgressDialog(this);
	            progressBar.setCancelable(false);
	            progressBar.setMessage(getResources().getString(R.string.cargando));
	            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            progressBar.show();
	            manageAT = new ManageAsyncTask(this, "ListMultiActivity");
	    		manageAT.sendPost(urlCitas);
	        }else if(!flagDirectory){
	        	sortAlfa();
	        }else{
	        	sortOffLine();
	        	Toast.makeText(this, getResources().getString(R.string.text_order_offline), Toast.LENGTH_LONG).show();
	        }
		}
	}
	
	private void sortOffLine(){
		// Each getOrdenCitaProx value is parsed with new Integer, so it must be a numeric string
		// or a NumberFormatException is thrown. Equal values fall back to title order.
		Collections.sort(datos, new Comparator<ListaPrestadorEntrada>() {
			@Override
			public int compare(ListaPrestadorEntrada o1, ListaPrestadorEntrada o2) {
				return (new Integer(o1.getOrdenCitaProx()).compareTo(new Integer(o2.getOrdenCitaProx())) == 0) 
						? o1.getTitle().compareTo(o2.getTitle()) 
						: new Integer(o1.getOrdenCitaProx()).compareTo(new Integer(o2.getOrdenCitaProx()));
			}
		});
        // Example: values 10, -2, 3 (title B), 3 (title A) sort to -2, 3A, 3B, 10. The "-2"
        // entries are then moved to the end in title order, giving 3A, 3B, 10, -2.
        ArrayList<ListaPrestadorEntrada> mDatos = new ArrayList<ListaPrestadorEntrada>();
        // Scanning backwards lets remove(i) run without shifting indices that have not been
        // visited yet.
        for(int i = datos.size()-1; i >= 0; i--){
        	if(datos.get(i).getOrdenCitaProx().equals("-2")){
        		mDatos.add(datos.get(i));
        		datos.remove(i);
        	}
        }
        mDatos = sortAlfa(mDatos);
        datos.addAll(datos.size(), mDatos);
        // Setting a new adapter makes the list rebuild every row. That also rebuilds the swipe
        // menus, which are tied to positions.
        mAdapter.notifyDataSetChanged();
        mAdapter = new AppAdapter();
        mListView.setAdapter(mAdapter);
	}
	
	private void createSwipeMenu(){
    	SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// AppAdapter uses the position as the view type, so the menu's view type is the
				// row index into datos.
				int position = menu.getViewType();
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				openItem.setBackground(R.color.whiteBackground);
				openItem.setWidth(ancho);
				// The default title is prefix + value + days suffix. Each branch below either
				// keeps it or replaces it with the "not available" text.
				openItem.setTitle(getString(R.string.prox_cita_list) + 
						datos.get(position).getOrdenCitaProx() + " " + 
						getString(R.string.prox_cita_list_dias));
				openItem.setTitleSize(21);
				openItem.setTitleColor(getResources().getColor(R.color.blue_text_white));
				// Only a stored value that is neither "-2" nor empty goes on to the numeric check.
				if(!datos.get(position).getOrdenCitaProx().equals("-2") && !datos.get(position).getOrdenCitaProx().equals("") && (datos.get(position).getOrdenCitaProx() != null)){
					// Example: "15" passes to the service checks, while "1200" gets the "not
					// available" title.
					if(Integer.parseInt(datos.get(position).getOrdenCitaProx()) < 1000){
						// For name searches in directory mode the service comes from the
						// provider's first CuadroMedicoRelacion row. For name searches outside
						// directory mode this branch adds no menu item.
						if(searchName){
							if(flagDirectory){
								try {
									Dao<CuadroMedicoRelacion, Integer> dao = getHelper().getCuadroMedicoRelacionDao();
									List<CuadroMedicoRelacion> relaPrest = dao.queryForEq("codPrestador",
											datos.get(position).getId());
									// When no relation row exists, the service cannot be checked
									// and the row shows "not available".
									if(relaPrest.isEmpty()){
										openItem.setTitle(getString(R.string.proxima_cita_no_disp));
										menu.addMenuItem(openItem);
									}else{
										String id = relaPrest.get(0).getCodServicio();
										// These four service codes always show "not available"
										// instead of the day count.
										if(id.equals("02") || id.equals("03") || id.equals("04") || id.equals("08")){
											openItem.setTitle(getString(R.string.proxima_cita_no_disp));
											menu.addMenuItem(openItem);
										}else{
											menu.addMenuItem(openItem);
										}
									}
								} catch (SQLException e) {
									openItem.setTitle(getString(R.string.proxima_cita_no_disp));
									menu.addMenuItem(openItem);
									Log.e("SQLException", e.getLocalizedMessage());
								}
							}
						}else{
							// Outside name searches the screen's own idServ is checked against the
							// same four codes.
							if(idServ.equals("02") || idServ.equals("03") || idServ.equals("04") || idServ.equals("08")){
								openItem.setTitle(getString(R.string.proxima_cita_no_disp));
								menu.addMenuItem(openItem);
							}else{
								menu.addMenuItem(openItem);
							}
						}
					}else{
						openItem.setTitle(getString(R.string.proxima_cita_no_disp));
						menu.addMenuItem(openItem);
					}
				}else{
					openItem.setTitle(getString(R.string.proxima_cita_no_disp));
					menu.addMenuItem(openItem);
				}
			}
		};
		
		// The creator is read when rows are built, so a new adapter is set right after it to build
		// menus for existing rows.
		mListView.setMenuCreator(creator);
		mAdapter = new AppAdapter();
        mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Orders the whole list by title only.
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
	 * Entries whose getValor() is "S" are moved to the front in title order, and the rest follow
	 * in title order. Example: titles C(S), A, B(S) become B, C, A.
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
        // The backward scan collects entries in reverse order, so they are sorted again before
        // being inserted.
        mDatos = sortAlfa(mDatos);
		datos.addAll(0, mDatos);
        mAdapter.notifyDataSetChanged();
        mAdapter = new AppAdapter();
        mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Sorts the given list in place and returns the same reference.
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
	 * Expects a JSON array of objects with "citasProximas" and "codPrestador". Every datos entry
	 * whose id matches gets that value, so duplicate ids are all updated. Entries missing from the
	 * response keep their previous value.
	 */
	public void processingResultCitaProx(String result){
		try {
			JSONArray jArryCita = new JSONArray(result);
			for(int j = 0; j < jArryCita.length(); j++){
				JSONObject cita = jArryCita.getJSONObject(j);
				String citaProx = cita.getString("citasProximas");
				String codigo = cita.getString("codPrestador");
				for(int i = 0; i < datos.size(); i++){
					if(datos.get(i).getId().equals(codigo)){
						datos.get(i).setOrdenCitaProx(citaProx);
					}
				}
			}
			sortOffLine();
		} catch (JSONException e) {
			sortOffLine();
			Toast.makeText(this, getResources().getString(R.string.text_order_offline), Toast.LENGTH_LONG).show();
			Log.d("JSONObject", e.getLocalizedMessage());
			if(result.contains(UrlWS.errorNetworkAuthentication)){
				String urlGoogle = UrlWS.urlGoogle;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlGoogle));
				startActivity(browserIntent);
			}else{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListMultiPrestActivity.this);
				alertDialogBuilder.setTitle(R.string.app_name);
				alertDialogBuilder.setMessage(R.string.text_error_servicio);
				alertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
		// Runs after both paths, so the spinner is dismissed whether or not parsing succeeded.
		if(progressBar!=null){
        	progressBar.cancel();
        }
	}
	
	/**
	 * Expects an object whose "orden" array holds "orden" and "codPrestador" strings. Each "orden"
	 * is parsed to an int and stored on every matching entry.
	 */
	public void processingResultSortDefault(String result){
		try {
			JSONObject jsonRespuesta = new JSONObject(result);
			JSONArray jArryOrden = jsonRespuesta.getJSONArray("orden");
			for(int j = 0; j < jArryOrden.length(); j++){
				JSONObject jsonOrden = jArryOrden.getJSONObject(j);
				String orden = jsonOrden.getString("orden");
				String codigo = jsonOrden.getString("codPrestador");
				for(int i = 0; i < datos.size(); i++){
					if(datos.get(i).getId().equals(codigo)){
						datos.get(i).setOrden(Integer.parseInt(orden));
					}
				}
			}
			sortDefaultList();
		} catch (JSONException e) {
			sortOffLine();
			Toast.makeText(this, getResources().getString(R.string.text_order_offline), Toast.LENGTH_LONG).show();
			Log.d("JSONObject", e.getLocalizedMessage());
			if(result.contains(UrlWS.errorNetworkAuthentication)){
				String urlGoogle = UrlWS.urlGoogle;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlGoogle));
				startActivity(browserIntent);
			}else{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListMultiPrestActivity.this);
				alertDialogBuilder.setTitle(R.string.app_name);
				alertDialogBuilder.setMessage(R.string.text_error_servicio);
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
	 * Same layout as sortOffLine but without a title tie-break. Collections.sort is stable, so
	 * entries with equal values keep their previous relative order.
	 */
	public void sortList(){
		Collections.sort(datos, new Comparator<ListaPrestadorEntrada>() {
			@Override
			public int compare(ListaPrestadorEntrada o1, ListaPrestadorEntrada o2) {
				return new Integer(o1.getOrdenCitaProx()).compareTo(new Integer(o2.getOrdenCitaProx()));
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
	 * Sorts ascending by the integer from getOrden(). Entries equal to 10000 are then moved to the
	 * end in title order. Example: 2, 10000 (Z), 1, 10000 (A) becomes 1, 2, A, Z.
	 */
	public void sortDefaultList(){
		Collections.sort(datos, new Comparator<ListaPrestadorEntrada>() {
			@Override
			public int compare(ListaPrestadorEntrada o1, ListaPrestadorEntrada o2) {
				return new Integer(o1.getOrden()).compareTo(new Integer(o2.getOrden()));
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
	 * Reads the static datos list directly on every call, so any in-place change shows after
	 * notifyDataSetChanged or a new adapter.
	 */
	class AppAdapter extends BaseAdapter {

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
		
		@Override
		public int getViewTypeCount() {
			// ListView needs at least one view type, hence 1 for an empty list. Otherwise each
			// position is its own type, so a recycled view only returns to the same row and keeps
			// that row's swipe menu.
			return datos.isEmpty() ? 1 : datos.size();
		}
		
		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The ViewHolder constructor stores itself as the view's tag, which is what the else
			// branch reads back.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),R.layout.list_prestador, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListaPrestadorEntrada item = getItem(position);
			holder.textTel.setText(item.getTelefono());
			holder.textDir.setText(item.getDireccion());
			holder.textTitle.setText(item.getTitle());
			// The image is requested per row from the screen's service id and the provider's id.
			manageImage.imageServiceList(holder.iv_icon,idServ,item.getId());
			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon_circulo, iv_icon;
			TextView textTitle, textDir, textTel;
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
	
	/**
	 * Without a connection it only calls cc.check() and does not open the map.
	 */
	public void btn_maps(View v){
		if(cc.isConnected()){
			ArrayList<ListaPrestadorEntrada> mDatos = new ArrayList<ListaPrestadorEntrada>();
			Intent intent = new Intent(ListMultiPrestActivity.this,MapsActivity.class);
			intent.putExtra("list", true);
			// At most the first 1000 entries are sent; for example, 1500 entries sends indices 0
			// to 999. The sublist is copied into a new ArrayList before being put in the intent.
			if(datos.size()>1000){
				mDatos = new ArrayList<ListaPrestadorEntrada>(datos.subList(0, 1000));
			}else{
				mDatos = datos;
			}
			intent.putParcelableArrayListExtra("datos", mDatos);
			intent.putExtra("nameServ", nameServ);
			intent.putExtra("idServ", idServ);
			intent.putExtra("directorio", flagDirectory);
			intent.putExtra("tipoOrdena", tipoOrdena);
			intent.putExtra("tipoOrdenaPorDefecto", tipoOrdenaPorDefecto);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			
		}else{
			cc.check();
		}
	}
	
	/**
	 * Dismisses the spinner left open by ServicesActivity once this screen's window has focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			if(ServicesActivity.progressBar != null){
				ServicesActivity.progressBar.cancel();
			}
		}
	}
	
	/**
	 * Creates the ORMLite helper on first use and reuses it after that; initializeVar reaches it
	 * through this method.
	 */
	public DbHelper getHelper(){
		if(mDBHelper == null){
			mDBHelper = OpenHelperManager.getHelper(this, DbHelper.class);
		}
		return mDBHelper;
	}
	
	public void setIsFinish(Boolean state){
		isFinish = state;
	}
	
	public void setIsFinishDefault(Boolean state){
		isFinishDefault = state;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Fetches the writable database again each time the activity resumes.
		database = getHelper().getWritableDatabase();
	}
}
