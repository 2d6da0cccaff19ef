/*
 * Shows a splash screen that, on first run, installs the bundled database and requests an access
 * token, then asks a web service whether a newer catalogue exists, but only while Wi-Fi is
 * connected. onCreate drives the flow: copyDB and getToken run only on a first launch, and
 * downloadData polls every second until a token is stored. processingResult receives the reply;
 * when it holds a download address, it deletes the old update file and starts the download, which
 * updateDB then loads on a worker thread through loadJSONFromWeb. Configuration is the shared
 * state, holding the first-run flag, catalogue name, token and update status. A timer hands off to
 * UpdateActivity after 1200 ms, independently of these network steps.
 */
package com.torronia.sanitas;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.JsonReader;
import android.util.Log;
import android.widget.Toast;

import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.library.DatabaseInitializer;
import com.torronia.sanitas.library.DatabaseUpdate;
import com.torronia.sanitas.library.InitDB;
import com.torronia.sanitas.library.InitUpdateDB;
import com.torronia.sanitas.library.ManageAsyncTask;
import com.torronia.sanitas.library.UrlWS;
import com.torronia.sanitas.util.DbHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase SplashActivity. Actividad encargada crear y copiar la base de datos
 * a la libreria.
 *
 */
public class  SplashActivity extends Activity{
	
	/**
	 * Tiempo de espera para cargar la actividad
	 */
	private static final long SPLASH_SCREEN_DELAY = 1200;
	
	/**
	 * Created first in onCreate; every other method reads or writes it, so it must exist before
	 * copyDB, downloadData or any loader runs.
	 */
	public Configuration conf;
	
	/**
	 * ruta del fichero comprimido
	 */
	public String uri;
	
	/**
	 * url del web service
	 */
	private String url = UrlWS.url +"obtenerArchivo/nombreArchivo/";
	
	/**
	 * nombre del json actualizado
	 */
	private String nameJson;
	
	/**
	 * referencia a la base de datos 
	 */
	private DbHelper mDBHelper;
	
	/**
	 * Database directory with a trailing separator, so loadJSONFromWeb can append zip entry names
	 * to it directly.
	 */
	public String uriFolder;
	/**
	 * Path of the update file; processingResult deletes it before a download and updateDB deletes
	 * it again after a successful rebuild.
	 */
	public String uriDB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		conf = new Configuration(this);
		 // The three paths are resolved before anything else because copyDB, downloadData and the
		 // later callbacks all use them.
		 uriDB=getDatabasePath("ColsanitasDBUpdate").getPath();
		 uri =getDatabasePath("CuadroMedico.zip").getPath(); 
		 uriFolder=getDatabasePath("ColsanitasDBUpdate").getParent() + File.separator;
		 // Only on a first launch are the bundled database installed and a token requested; later
		 // launches skip both and rely on the values already held in conf.
		 if(conf.getFirstTime()) {	
			copyDB();
			//Lanza el servicio web para traer el token.
			getToken();
			
		}
	// Runs on the Timer's background thread. It passes the stored plan choice to UpdateActivity,
	// which uses it to pick its next screen, and finishes this activity so Back does not return to
	// the splash.
	TimerTask task = new TimerTask() {	
			@Override
			public void run() {	
				Intent mainIntent = new Intent().setClass(SplashActivity.this,UpdateActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				mainIntent.putExtra("selectedPlan", conf.getSelectedPlan());
				startActivity(mainIntent);
				SplashActivity.this.finish();
							
			}
		};
		// The update check starts before the timer, and the timer never waits for it: the hand-off
		// happens after 1200 ms whether or not the check has finished.
		downloadData();
		
		Timer timer = new Timer();
		
		timer.schedule(task, SPLASH_SCREEN_DELAY);
		
	}
	
	/**
	 * copia el archivo json directamente desde los assets a la base de datos 
	 */
	private void copyDB(){
		
		// On success the catalogue name becomes the bundled resource name. On IOException it
		// becomes the literal "actualizar", so downloadData still sees a non-null name and queries
		// with that value.
		DatabaseInitializer initializer = new DatabaseInitializer(this);
		
		try {
			
			initializer.createDatabase();
			initializer.close();
			conf.setNameJSON(getString(R.string.nameJson));
	 	} catch (IOException ioe) {
	 		Log.e("CreateDatabase", ioe.getLocalizedMessage());
	 		conf.setNameJSON("actualizar");
	 		  Toast.makeText(this, ioe.getMessage(), Toast.LENGTH_LONG).show();
	 	}
	}
	
	/**
	 * Si hay conexion wifi, consulta en el servicio web si existe una actualizacion
	 * de la base de datos. Si aun no hay token, lo vuelve a intentar en un segundo.
	 */
	private void downloadData(){
		// With no catalogue name stored, no update check is made at all.
		if(conf.getNameJSON()!=null){
			ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the Wi-Fi network is inspected, so mobile data never triggers an update check.
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if(mWifi.isConnected()){					
				System.out.println("debug buscar actua");
				// Without a token the check is retried after 1000 ms through a Handler, and it
				// keeps polling until the getToken reply has stored one or Wi-Fi is no longer
				// connected.
				if(conf.getTokenAccess()!=null){					
					ManageAsyncTask manageAT = new ManageAsyncTask(this,"SplashActivity");
					// The request path is the service base, then the current catalogue name, then
					// "/empresa/" and the company resource string.
					url = url + conf.getNameJSON()+"/empresa/"+ getString(R.string.empr);
					manageAT.sendGet(url);	
				}else{					
					Handler retryHandler = new Handler(); 
					retryHandler.postDelayed(new Runnable(){

						@Override
						public void run() {							
							downloadData();							
						}			    	 
					}, 1000);
				}				
			}
		}
	}
	
	/**
	 * Method to unzip zipped file
	 * @param zipFile
	 * @param location
	 * @throws IOException
	 */
	public static void unzip(String zipFile, String location) throws IOException {
		// Creates the target directory, then writes each entry to location plus the entry name, so
		// location must end in a separator. Any exception, including a rejected entry name, is
		// logged and swallowed, and files already extracted stay in place.
		try {
			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			ZipInputStream zin = new ZipInputStream(
					new FileInputStream(zipFile));
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					// An entry whose path has a ".." segment stops the extraction before anything
					// is written for it.
					checkEntryName(ze.getName());
					String path = location + ze.getName();
					

					if (ze.isDirectory()) {
						File unzipFile = new File(path);
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {
						// Existing files are overwritten, since append is false, and the bytes are
						// copied one at a time.
						FileOutputStream fout = new FileOutputStream(path,
								false);
						try {
							for (int c = zin.read(); c != -1; c = zin.read()) {
								fout.write(c);
							}
							zin.closeEntry();
						} finally {
							fout.close();
						}
					}
				}
			} finally {
				zin.close();
			}
		} catch (Exception e) {
			Log.e("ZIP", "Unzip exception", e);
		}
	}

	/**
	 * Comprueba que el nombre de una entrada zip no suba de directorio.
	 * @param name
	 * @throws IOException
	 */
	private static void checkEntryName(String name) throws IOException {
		// Splits on both forward slash and backslash, so "a/../b" and "a\..\b" both yield a ".."
		// part and throw. A name such as "..a" passes, because only exact ".." segments count.
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				throw new IOException("Entrada zip no valida: " + name);
			}
		}
	}

	/**
	 * Metodo para cargar inicialmente la base de datos desde un archivo JSON en formato en assets.
	 * 
	 */	
	public void loadJSONFromAsset() {
	    // The catalogue name is set as soon as the asset opens, before parsing, and again in both
	    // catch blocks. After this method it therefore holds the bundled name even when an
	    // IOException occurred.
	    try {
	        InputStream is = getAssets().open("Estructura_CuadroMedico.json");
	        conf.setNameJSON(getString(R.string.nameJson));
	    	JsonReader reader = null;
	    	try {
	    		reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
	    		new InitDB(reader, this).readJson();
	    	} finally {
	    		// The nested finally closes the raw stream even if closing the reader fails, and
	    		// closes the reader only if it was created.
	    		try {
	    			is.close();
	    		} finally {
	    			if (reader != null) reader.close();
	    		}
	    	}
		} catch (UnsupportedEncodingException ex) {
			Log.e("UnsupportedEncoding", ex.getLocalizedMessage());
			conf.setNameJSON(getString(R.string.nameJson));
		}catch(IOException e){
			Log.e("FileInputStream", e.getLocalizedMessage());
			conf.setNameJSON(getString(R.string.nameJson));
		}
	}
	
	/**
	 * Metodo para cargar inicialmente la base de datos desde un archivo JSON comprimido en formato zip en assets.
	 * 
	 */	
	public void loadJSONFromZip() {
		    
	    try {
	    	// Extracts the bundled zip into the app's database directory, then parses only the
	    	// extracted file named Estructura_CuadroMedico.json; entries with other names are
	    	// written but never read.
	    	String location = "/data/data/"+getPackageName()+"/databases/";      
			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			try {
				InputStream isZip = getAssets().open("Estructura_CuadroMedico.json.zip");
				conf.setNameJSON(getString(R.string.nameJson));
				ZipInputStream zin = new ZipInputStream(isZip);
				try {
					ZipEntry ze = null;
					while ((ze = zin.getNextEntry()) != null) {
						checkEntryName(ze.getName());
						String path = location + ze.getName();
						

						if (ze.isDirectory()) {
							File unzipFile = new File(path);
							if (!unzipFile.isDirectory()) {
								unzipFile.mkdirs();
							}
						} else {
							FileOutputStream fout = new FileOutputStream(path,
									false);
							try {
								for (int c = zin.read(); c != -1; c = zin.read()) {
									fout.write(c);
								}
								zin.closeEntry();
							} finally {
								fout.close();
							}
						}
					}
				} finally {
					zin.close();
				}
			} catch (Exception e) {
				Log.e("ZIP", "Unzip exception", e);
			}
	        
	    	InputStream is = new FileInputStream(location+"Estructura_CuadroMedico.json");
	    	JsonReader reader = null;
	    	try {
	    		reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
	    		new InitDB(reader, this).readJson();
	    	} finally {
	    		try {
	    			is.close();
	    		} finally {
	    			if (reader != null) reader.close();
	    		}
	    	}
		} catch (UnsupportedEncodingException ex) {
			Log.e("UnsupportedEncoding", ex.getLocalizedMessage());
			conf.setNameJSON(getString(R.string.nameJson));
		}catch(IOException e){
			Log.e("FileInputStream", e.getLocalizedMessage());
			conf.setNameJSON(getString(R.string.nameJson));
		}
	}
	
	/**
	 * Obtiene si la actividad ConfigurationActivity es ejecutada.
	 * 
	 */
	private void existActivity(){
		// Looks only at the top activity of the most recent task. The update status becomes false
		// when that activity is ConfigurationActivity and true otherwise.
		ActivityManager am = (ActivityManager) this
                .getSystemService(Activity.ACTIVITY_SERVICE);
		List< RunningTaskInfo > taskInfo = am.getRunningTasks(1);
		boolean existConf = false;
		for (int i = 0; i < taskInfo.size(); i++) {
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getShortClassName().equals(".ConfigurationActivity")) {
				existConf=true;
			}
		}
		if(existConf){
			conf.setStatusUpdate(false);
		}else{
			conf.setStatusUpdate(true);
		}
	}
	
	/**
	 * Se recibe el resultado de la consulta de actualizacion
	 * 
	 */
	public void processingResult(String result){
		
		try {
			
			// The reply must be a JSON object with an integer "codigo" and a string "mensaje"; a
			// missing or mistyped field throws and leads to the error branch below.
			JSONObject obj = new JSONObject(result);

			obj.getInt("codigo");
			String mensaje = obj.getString("mensaje");
			 System.out.println("mensaje update "+mensaje);			 
			// A message containing "http" is taken as the download address of a new catalogue; any
			// other message means there is no update, and nothing happens.
			if(mensaje.contains("http")){
				File file = new File(uriDB);				
				if(file.exists()){		
					file.delete();
				}
				System.out.println("debug download actu");	
				
				ManageAsyncTask manageAT = new ManageAsyncTask(this,"UpdateDB");
				// The new name is the text after the last slash: a message ending in
				// "/catalogo_v2.zip" gives "catalogo_v2.zip". updateDB stores it as the catalogue
				// name once the rebuild succeeds.
				String[] stringName = mensaje.split("/");				
				String name = stringName[stringName.length-1];
				nameJson= name;
				manageAT.updateDB(mensaje);
				
			}			 
			   
			 } catch (JSONException e) {
				 Log.d("JSONObject", e.getLocalizedMessage());
				 // A reply that is not JSON but contains the network-authentication error marker
				 // opens a browser at the configured address; any other unparsable reply shows an
				 // error dialog.
				 if(result.contains(UrlWS.errorNetworkAuthentication)){
					 String urlGoogle=UrlWS.urlGoogle;
					 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlGoogle));			     
					 startActivity(browserIntent);
				 }else{
					 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);						        
					 // set dialog message
					 alertDialogBuilder.setTitle(R.string.app_name); 
					 alertDialogBuilder
					 .setMessage(R.string.text_error_servicio)			        
					 .setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									
								}
					  });					     
					  // create alert dialog
					  AlertDialog alertDialog = alertDialogBuilder.create();				
					  // show it
					  alertDialog.show();
				 }
			 }	    
	   }
	
	/**
	 * Metodo para actualizar los datos de la base de datos 
	 */		
	public void updateDB() {
		    
	    // Runs on a new thread because unzipping and parsing the downloaded catalogue is slow. The
	    // status flag is set back to true both on the early failure return and, through finally,
	    // after the rebuild attempt.
	    Thread t = new Thread() {

	        @Override
	        public void run() {
	        	// A catalogue that could not be read leaves the database as it was.
	        	if (!loadJSONFromWeb()) {
	        		conf.setStatusUpdate(true);
	        		return;
	        	}

	        	// The rebuild starts only after loadJSONFromWeb has parsed the file. On success
	        	// the downloaded file is deleted and the catalogue name becomes the one taken from
	        	// the download URL.
	        	DatabaseUpdate initializer = new DatabaseUpdate(SplashActivity.this);
	    	
	    		try {
	    			
	    			initializer.createDatabase();
	    			initializer.close();
	    			
	    			File file = new File(uriDB);
	    			file.delete();	    			
	    			conf.setNameJSON(nameJson);
	    			
	    		} catch (IOException ioe) {
	    			// On failure the name reverts to the bundled one, so the next downloadData
	    			// query uses that name.
	    			Log.e("CreateDatabase", ioe.getLocalizedMessage());
	    			initializer.close();
	    			conf.setNameJSON(getString(R.string.nameJson));
	    			conf.setStatusUpdate(true);
	    			
	    		}finally{
	    			conf.setStatusUpdate(true);
	    		}
	    		conf.setStatusUpdate(true);
	    		System.out.println("debug update fin");
	        }
	    };		
	    t.start();	
	}

	/**
	 * Devuelve una referencia a la base de datos 
	 */		
	private DbHelper getHelper() {
	    // Obtains the shared ORMLite helper on the first call and caches it in mDBHelper for later
	    // calls.
	    if (mDBHelper == null) {
	        mDBHelper = OpenHelperManager.getHelper(this, DbHelper.class);
	    }
	    return mDBHelper;
	}
	
	/**
	 * Actualiza la base de datos desde un archivo json comprimido que se baja de la web.
	 * @return false si no se pudo leer.
	 */		
	public boolean loadJSONFromWeb() {
		// Extracts the downloaded zip at uri into uriFolder, then parses one entry with
		// InitUpdateDB. pathJson keeps the path of the last entry seen, so the JSON file must be
		// the archive's final entry.
		System.out.println( "debug inicio");
		
		JsonReader reader = null;
		String location = uriFolder;
		String pathJson = null;
		
		try {
			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			try { 
				File file = new File(uri); 
				InputStream  isZip = new FileInputStream(file);
				
				// The name is reset to the bundled one before extraction; updateDB replaces it
				// with the new name only after the rebuild succeeds.
				conf.setNameJSON(getString(R.string.nameJson));
				ZipInputStream zin = new ZipInputStream(isZip);
				try {
					ZipEntry ze = null;
					while ((ze = zin.getNextEntry()) != null) {
						checkEntryName(ze.getName());
						String path = location + ze.getName();
						pathJson=path;

						if (ze.isDirectory()) {
							File unzipFile = new File(path);
							if (!unzipFile.isDirectory()) {
								unzipFile.mkdirs();
							}
						} else {
							FileOutputStream fout = new FileOutputStream(path,
									false);
							try {
								streamCopy(zin, fout);
								zin.closeEntry();
							} finally {
								fout.close();
							}
						}
					}
				} finally {
					zin.close();
				}
			} catch (Exception e) {
				Log.e("ZIP", "Unzip exception", e);
			}
			System.out.println( "debug  inicioreader "+pathJson);
			// An archive that could not be opened or has no entries leaves pathJson null, and the
			// method returns false before any parsing.
			if(pathJson == null) return false;
			try {	        
		        	InputStream is = new FileInputStream(pathJson);
		        	System.out.println( "debug  inicioreader1");
		        	reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
		        	System.out.println( "debug  inicioreader2");
				 	InitUpdateDB initDB =new InitUpdateDB(reader, this); 
				 	System.out.println( "debug  inicioreader3");
				 	initDB.readJson();
				 	System.out.println( "debug  inicioreader4");
				 	is.close();
				 	
					// After a successful parse the user is notified with the default sound, a 1000
					// ms on, 500 ms off, 1000 ms on vibration, and a red light.
					NotificationCompat.Builder mBuilder =
				        new NotificationCompat.Builder(this)
				        .setSmallIcon(R.drawable.ic_launcher)
				        .setContentTitle(getString(R.string.app_name))
				        .setContentText(getString(R.string.actualizacion_exitosa));
				       
					
					    Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						mBuilder.setSound(defaultSound);
					
						// Vibrate
						mBuilder.setVibrate(new long[]{1000, 500, 1000});
						
						 // Led rojo
					    mBuilder.setLights(Color.RED, 1, 1);
					
							
				
				// Sets an ID for the notification
				int mNotificationId = 1;
				// Gets an instance of the NotificationManager service
				NotificationManager mNotifyMgr = 
				        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Builds the notification and issues it.
				Notification notification=mBuilder.build();			
				// With the fixed id 1, a later success replaces this notification rather than
				// adding a second one.
				mNotifyMgr.notify(mNotificationId, notification);
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
			return true;
					
		} catch (UnsupportedEncodingException ex) {
			Log.e("UnsupportedEncoding", ex.getLocalizedMessage());
			conf.setNameJSON(getString(R.string.nameJson));
		}catch(IOException e){
			Log.e("FileInputStream", e.getLocalizedMessage());
			// File or encoding errors restore the bundled name and return false to updateDB.
			conf.setNameJSON(getString(R.string.nameJson));
		}
		return false;
	}

	
	/**
	 * Copies to end of stream in 32768-byte chunks, writing only readCount bytes each time.
	 * Neither stream is closed here, so with a ZipInputStream it stops at the end of the current
	 * entry.
	 */
	public static void streamCopy(InputStream in, OutputStream out) throws IOException {
		  int readCount = 0;
		  byte[] buffer = new byte[32768];
		  while( (readCount = in.read(buffer)) != -1) {
		    out.write(buffer, 0, readCount);
		  }
		}
	
	/**
	 *Lanza un servicio web para traer el token
	 */	
	public void getToken(){
		// Posts to the token endpoint under the tag "Token"; meanwhile downloadData keeps retrying
		// until a token appears in conf.
		ManageAsyncTask manageAT = new ManageAsyncTask(this,"Token");
		String url = UrlWS.URL_TOKEN;
		manageAT.sendPost(url);		
	}
}
