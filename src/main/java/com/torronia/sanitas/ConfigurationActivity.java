/*
 * Runs a settings screen that shows a carousel of two entries and a background database update. A
 * tap on position 0 opens OptionsActivity with a "conf" flag, and a tap on position 1 opens
 * TermsActivity. For highlighting, the selected item gets the plain container bitmap with its
 * background flag set to true, and every other item gets a grey-tinted copy with the flag set to
 * false; onItemSelected, onResume and onWindowFocusChanged each apply this scheme again. updateDB
 * starts a thread that reads the downloaded JSON file through InitUpdateDB, rebuilds the database
 * with DatabaseUpdate, deletes the file at uriDB, and stores the JSON name and update status in
 * conf before restarting the screen.
 */
package com.torronia.sanitas;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torronia.sanitas.controls.Carousel;
import com.torronia.sanitas.controls.CarouselAdapter;
import com.torronia.sanitas.controls.CarouselItem;
import com.torronia.sanitas.library.AnimationBtn;
import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.library.DatabaseUpdate;
import com.torronia.sanitas.library.InitUpdateDB;
import com.torronia.sanitas.library.UrlWS;
import com.torronia.sanitas.util.DbHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationActivity extends Activity {

	/**
	 * Holds the JSON name and the update-status flag; both the UI thread and the updateDB thread
	 * write to it.
	 */
	public Configuration conf;
	public ProgressBar progressBar;
	/**
	 * Path of the downloaded catalogue that loadJSONFromWeb reads.
	 */
	public String uri;
	/**
	 * Path of the file that is deleted after createDatabase succeeds.
	 */
	private String uriDB;
	private Carousel carousel;
	/**
	 * Grey-tinted copy of bitmapContenPeque, used for items that are not selected.
	 */
	private Bitmap bitmap;
	private Bitmap bitmapContenPeque;
	private String urlJson,nameJson;
	private DbHelper mDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuration);
		// connectViews has to run before initVar, because initVar calls progressBar.setMax and
		// would fail on a null progressBar.
		connectViews();
		initVar();
		
		/*Administrar los eventos sobre boton*/
		new AnimationBtn(this).animSortBtnConf((ImageView) findViewById(R.id.auto), (ImageView) findViewById(R.id.auto_no),
				(ImageView) findViewById(R.id.auto_yes));

		statusUpdate();

		/** Listener para los elementos del carousel */
		manageCarousel();
	}

	/**
	 * Establecer listener sobre el carousel.
	 */
	private void manageCarousel(){
		carousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(CarouselAdapter<?> parent, View view, int position, long id) {
				Intent intent = null;

				// A tap on any item other than the selected one acts on the selected item; for
				// example, tapping position 1 while 0 is selected opens OptionsActivity.
				if(((Carousel)parent).getSelectedItemPosition() != position)
					position = ((Carousel)parent).getSelectedItemPosition();
				
				// Only positions 0 and 1 build an intent.
				if(position==0){
					intent = new Intent(ConfigurationActivity.this, OptionsActivity.class);
					intent.putExtra("conf", true);

				}else if(position==1){
					intent = new Intent(ConfigurationActivity.this, TermsActivity.class);
					// CLEAR_TOP removes any activities above an existing TermsActivity in the task
					// instead of stacking a new copy on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				}

				
				startActivity(intent);
			}
		});
		
		carousel.setOnItemSelectedListener(new CarouselAdapter.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(CarouselAdapter<?> parent) {

			}
			
			@Override
			public void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id) {

				// getChildAt returns null for an index with no attached child view, so those items
				// are skipped.
				if((CarouselItem)carousel.getChildAt(position)!=null){
					if(bitmapContenPeque==null){
						bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
						((CarouselItem)parent.getChildAt(position)).setImageBitmap(bitmapContenPeque);
						((CarouselItem)parent.getChildAt(position)).setImageBackgroud(true);
					}else{
						((CarouselItem)parent.getChildAt(position)).setImageBitmap(bitmapContenPeque);
						((CarouselItem)parent.getChildAt(position)).setImageBackgroud(true);
					}
				}
				
				// initVar builds bitmap before this listener is set and no shown code clears it,
				// so the else branch is the one that tints every other item and sets its flag to
				// false.
				for(int i=0; i<parent.getCount();i++){
					if(i!=position){
						if((CarouselItem)carousel.getChildAt(i)!=null){
							if(bitmap==null){
								bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
								bitmap = Bitmap.createBitmap(bitmapContenPeque.getWidth(), bitmapContenPeque.getHeight(), Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas(bitmap);
								Paint paint = new Paint();
								// A multiply of 0xCC on each channel with no added colour scales
								// it to 204/255, about 80%; for example, white 255 becomes 204.
								paint.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
								canvas.drawBitmap(bitmapContenPeque, 0, 0, paint);
								((CarouselItem)parent.getChildAt(position)).setImageBitmap(bitmap);
								((CarouselItem)parent.getChildAt(position)).setImageBackgroud(true);
							}else{
								((CarouselItem)parent.getChildAt(i)).setImageBitmap(bitmap);
								((CarouselItem)parent.getChildAt(i)).setImageBackgroud(false);
							}
						}
					}
				}
			}
		});

	}
	
	/**
	 * Has an empty body, so the call in onCreate has no effect.
	 */
	@SuppressWarnings("unused")
	private void statusUpdate(){
	}
	
	/**
	 * Obtener referencia de objetos..
	 */
	private void initVar(){
		conf = new Configuration(this);
		// Both paths point into this app's private databases directory.
		uriDB = "/data/data/" + getPackageName() + "/databases/ColsanitasDBUpdate";
		uri = "/data/data/" + getPackageName() + "/databases/CuadroMedico.json";
		bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
		bitmap = Bitmap.createBitmap(bitmapContenPeque.getWidth(), bitmapContenPeque.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
		canvas.drawBitmap(bitmapContenPeque, 0, 0, paint);
		// With a maximum of 100, progress values work as percentages.
		progressBar.setMax(100);	
	}
	
	/**
	 * Conectar objetos a sus respectivos layout.
	 */
	private void connectViews(){
		carousel = (Carousel)findViewById(R.id.carousel);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar_conf);

	}
	
	//Si vuelve a la vista quitarle la imagen cuadrada

	/**
	 * El evento se invoca al iniciar la vista para pintar el fondo
	 * cuadrado en los items.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Reloaded on every resume; the selected item below gets this plain version.
		bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
		carousel = (Carousel)findViewById(R.id.carousel);
		
		// Every item is first reset to the tinted bitmap, then the selected one is switched back
		// to plain below.
		for(int i=0; i<carousel.getCount();i++){
			if((CarouselItem)carousel.getChildAt(i)!=null){
				if(bitmap==null){
					bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
					bitmap = Bitmap.createBitmap(bitmapContenPeque.getWidth(), bitmapContenPeque.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					Paint paint = new Paint();
					paint.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
					canvas.drawBitmap(bitmapContenPeque, 0, 0, paint);
					((CarouselItem)carousel.getChildAt(i)).setImageBitmap(bitmap);
					((CarouselItem)carousel.getChildAt(i)).setImageBackgroud(false);
				}else{
					((CarouselItem)carousel.getChildAt(i)).setImageBitmap(bitmap);
					((CarouselItem)carousel.getChildAt(i)).setImageBackgroud(false);
				}
			}
		}
		
		if(carousel.getChildAt(carousel.getSelectedItemPosition())!=null){
			((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())).setImageBitmap(bitmapContenPeque);
			((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())).setImageBackgroud(true);
		}
	}
	
	/**
	 * Metodo invocado cada que se regresa de otra view para asignar
	 * nuevamente la imagen cuadrada.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// The highlight is applied only when focus is gained, for example after returning from
		// OptionsActivity or TermsActivity.
		if(hasFocus){
			for(int i=0; i<carousel.getCount();i++){
				if((CarouselItem)carousel.getChildAt(i)!=null){
					if(bitmap==null){
						bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
						bitmap = Bitmap.createBitmap(bitmapContenPeque.getWidth(), bitmapContenPeque.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						Paint paint = new Paint();
						paint.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
						canvas.drawBitmap(bitmapContenPeque, 0, 0, paint);
						((CarouselItem)carousel.getChildAt(i)).setImageBitmap(bitmap);
						((CarouselItem)carousel.getChildAt(i)).setImageBackgroud(false);
					}else{
						((CarouselItem)carousel.getChildAt(i)).setImageBitmap(bitmap);
						((CarouselItem)carousel.getChildAt(i)).setImageBackgroud(false);
					}
				}
			}
			
			if(carousel.getChildAt(carousel.getSelectedItemPosition())!=null){
				((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())).setImageBitmap(bitmapContenPeque);
				((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())).setImageBackgroud(true);
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void btn_download(View v){
	}
	
	/**
	 * Procesa la cadena JSON obtenida por el servicio.
	 * @param result, cadena JSON.
	 */
	@SuppressWarnings("unused")
	public void processingResult(String result){
		// getString throws JSONException when a key is missing, so a reply without codigo, mensaje
		// or tamano goes to the catch block.
		String codigo=null, mensaje=null, tamano=null;
		
		
		try{
			JSONObject obj = new JSONObject(result);
			codigo = obj.getString("codigo");
			mensaje = obj.getString("mensaje");
			tamano = obj.getString("tamano");
			
			// This is a substring test, so any codigo that contains a 0 digit matches, such as "0"
			// or "10".
			if(codigo.contains("0")){
				if(mensaje.contains("http")){
							
				}
			}else if(mensaje.contains("No hay actualizaciones disponibles")){
				// Both branches call textNoUpdate, so the stored status does not change the
				// outcome.
				if(!conf.getStatusUpdate()){
					textNoUpdate();
				}else{
					textNoUpdate();
				}
			}
			
			
		}catch(JSONException e){
			Log.d("JSONObject", e.getLocalizedMessage());
			// When a reply is not JSON and contains this marker, the user is sent to a browser on
			// UrlWS.urlGoogle instead of seeing the error dialog.
			if(result.contains(UrlWS.errorNetworkAuthentication)){
				String url = UrlWS.urlGoogle;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);	
			}
			else{
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				// set title
				alertDialogBuilder.setTitle(R.string.app_name);
				// set dialog message
				alertDialogBuilder
					.setMessage(R.string.text_error_servicio)
					.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
						// Has an empty body; the button only closes the dialog.
						public void onClick(DialogInterface dialog,int id) {

						}
					  });
		
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
		
					alertDialog.show();
			}
		}
	}
	
	/**
	 * Hilo que carga el nuevo JSON y actualiza la base de datos.
	 */		
	public void updateDB(){	
		textNoUpdate();
		
		// The bar is hidden before the thread starts and is not shown again here.
		progressBar.setVisibility(View.INVISIBLE);
		
		// The parse and the rebuild run off the UI thread. On IOException, the JSON name falls
		// back to R.string.nameJson. Either way, the update status is set to true at the end; a
		// catalogue that could not be read leaves the database as it was.
		Thread timer = new Thread() {
			@Override
			public void run() {
				// On false, loadJSONFromWeb has already stored the fallback name and a true
				// status, so the thread exits without touching the database.
				if (!loadJSONFromWeb()) {
					return;
				}
				DatabaseUpdate initializer = new DatabaseUpdate(ConfigurationActivity.this);
				try {
					initializer.createDatabase();
					initializer.close();
					// Reached only after createDatabase returns normally, so a failed rebuild
					// keeps the file.
					File file = new File(uriDB); file.delete();
					
					/*Actualizo nombre y conf*/
					conf.setNameJSON(nameJson);
					/** Refrescar actividad */
					refreshActivity();

				} catch (IOException ioe) {
					Log.e("CreateDatabase", ioe.getLocalizedMessage());
					initializer.close();
					conf.setNameJSON(getString(R.string.nameJson));
				}

				// Reached after both a successful rebuild and an IOException, but not after the
				// early return above.
				conf.setStatusUpdate(true);
			}
		};
		timer.start();
	}

	/**
	 * Refrescar actividad utilziado para actualizar el mensaje
	 * dado con el estado de la version.
	 */
	private void refreshActivity(){
		ActivityManager mngr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		// Asks for only the front task; its topActivity is compared against this class below.
		List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);
		ComponentName componentInfo = taskList.get(0).topActivity;
		// The screen is restarted only while a ConfigurationActivity is in front; finish closes
		// the current instance so the restart replaces it without an animation.
		if(componentInfo.getShortClassName().contains(".ConfigurationActivity")){
			Intent refresh = new Intent(this, ConfigurationActivity.class);
			refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(refresh);
			finish();
		}
	}
	
	/**
	 * Obtener el JSON recién descargado.
	 * @return false si no se pudo leer.
	 */
	public boolean loadJSONFromWeb(){

		try {

			File file= new File(uri);
			InputStream is = new FileInputStream(file);
			JsonReader reader = null;
			try {
				reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

				InitUpdateDB initDB = new InitUpdateDB(reader, this);
				initDB.readJson();
			} finally {
				// The stream is closed first, and the nested finally still closes the reader if
				// that close throws.
				try {
					is.close();
				} finally {
					if (reader != null) {
						reader.close();
					}
				}
			}
			// Returned only after readJson completes without an exception.
			return true;

		} catch (UnsupportedEncodingException e) {
			Log.e("UnsupportedEncoding", e.getLocalizedMessage());
			conf.setNameJSON(getString(R.string.nameJson));
			conf.setStatusUpdate(true);
		} catch (IOException e) {
			Log.e("FileInputStream", e.getLocalizedMessage());
			conf.setNameJSON(getString(R.string.nameJson));
			conf.setStatusUpdate(true);
		}
		return false;
	}
	
	/**
	 * Obtener el helper de la base de datos.
	 * @return helper de la base de datos
	 */
	private DbHelper getHelper() {
	    // Created once, on first use, through OpenHelperManager, and then reused for the rest of
	    // this activity's life.
	    if (mDBHelper == null) {
	    	mDBHelper =
	             OpenHelperManager.getHelper(this, DbHelper.class);

	    }
	    return mDBHelper;
	}
	
	/**
	 * Has an empty body, so every call to it from processingResult and updateDB has no effect.
	 */
	private void textNoUpdate(){

	}
}
