/*
 * Lets the user edit a profile's studies and photo, then sends the changes. onCreate fills the
 * first-degree fields and adds one row per later degree from a "|"- and "$"-separated biography
 * passed in the intent, and it starts a download of any existing photo that comes back through
 * postDownImage. A camera or gallery pick arrives in onActivityResult, is decoded, rotated by its
 * EXIF tag and handed to imagePerfil, which crops it into the mask shape on screen. btn_next
 * checks connectivity, shows a spinner and calls check, which either stops on a field error or
 * posts through ManageAsyncTask; processingResultSave takes the reply string.
 */
package com.torronia.sanitas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.torronia.sanitas.library.BitmapEffic;
import com.torronia.sanitas.library.CheckConexion;
import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.library.ManageAsyncTask;
import com.torronia.sanitas.library.UrlWS;

import java.io.IOException;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class InstitucionActivity extends Activity{
	
	/**
	 * Holds the camera query's cursor so onDestroy can close it; the gallery query closes its own
	 * cursor at once.
	 */
	private Cursor cursor;
	private Configuration conf;
	public ProgressDialog progressBar;
	public String user;
	public String pass;
	private String biografia;
	private ImageView fotoCirculo;
	private ScrollView scroll;
	private String tituloPreg;
	private String univerPreg;
	private String yearPreg;
	public EditText textReco;
	public LinearLayout layoutEstudios;
	private EditText titlePreg;
	private EditText uniPreg;
	private EditText gradPreg;
	private String mTitlePreg;
	private String mUnivPreg;
	private String mYearPreg;
	/**
	 * Request codes that onActivityResult matches to tell a camera result from a gallery pick.
	 */
	private final int TAKE_PICTURE = 100;
	private final int RESULT_LOAD_IMAGE = 200;
	/**
	 * Content entry that the camera writes into; onActivityResult reads the file path back from
	 * it, and onSaveInstanceState keeps it if the screen is recreated meanwhile.
	 */
	private Uri mCapturedImageURI;
	/**
	 * After imagePerfil runs this holds the masked result, while imageSend keeps the rotated but
	 * uncropped photo.
	 */
	private Bitmap imageBitmap = null;
	public Bitmap imageSend = null;
	private String urlSave = UrlWS.url+"actualizarPerfil";
	private String urlImage;
	/**
	 * Side in pixels of the empty square postDownImage uses when no photo was downloaded.
	 */
	public int tamaño = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medic);
		fotoCirculo = (ImageView)findViewById(R.id.image_medico);
		titlePreg = (EditText)findViewById(R.id.text_preg_titulo);
		uniPreg = (EditText)findViewById(R.id.text_preg_univ);
		gradPreg = (EditText)findViewById(R.id.text_preg_grad);
		textReco = (EditText)findViewById(R.id.text_reconocimiento_titulo);
		layoutEstudios = (LinearLayout)findViewById(R.id.layout_estudios);
		scroll = (ScrollView)findViewById(R.id.scroll_yo_prestador);
		conf = new Configuration(this);
		if (savedInstanceState != null) {
			mCapturedImageURI = savedInstanceState.getParcelable("capturedImageURI");
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The biography is split on "|" into segments and each segment on "$" into title,
		// university and year. For "Med$UNAL$2005|Cir$UJ$2010|Premio|x" the first-degree fields
		// get Med, UNAL and 2005, one row gets Cir, UJ and 2010, and the recognition field gets
		// Premio.
		biografia = getIntent().getExtras().getString("biografia");
		user = getIntent().getExtras().getString("user");
		pass = getIntent().getExtras().getString("pass");
		urlImage = getIntent().getExtras().getString("urlFoto");
   		// The download only starts when a photo address was passed; otherwise the circle stays as
   		// the layout sets it.
   		if(urlImage!=null && !urlImage.equals("")){
   			ManageAsyncTask manageAT = new ManageAsyncTask(this, "InstitucionActivity");
   			manageAT.downLoadImage(urlImage);
   		}
		StringTokenizer tokens = new StringTokenizer( biografia, "|");
		// The count is taken once before the loop, so each index below matches exactly one
		// nextToken call.
		int numTokens = tokens.countTokens();
		for (int i = 0; i < numTokens; i++) {
			if (i == 0){
				String estudio = tokens.nextToken();
				StringTokenizer tokenEsp = new StringTokenizer( estudio, "$");
				int numTokenEsp = tokenEsp.countTokens();
				for (int j = 0; j < numTokenEsp; j++) {
					if (j == 0){
						tituloPreg = tokenEsp.nextToken();
						titlePreg.setText(tituloPreg);
					}else{
						if (j == 1){
							univerPreg = tokenEsp.nextToken();
							uniPreg.setText(univerPreg);
						}else{
							if (j == 2){
								yearPreg = tokenEsp.nextToken();
								gradPreg.setText(yearPreg);
							}	
						}
					}
				}	
			}else{
				String estudio = tokens.nextToken();
				StringTokenizer tokenEsp = new StringTokenizer( estudio, "$");
				String tituloPosNew = "";
				String univerPosNew = "";
				String yearPosNew = "";
				int numTokenEsp = tokenEsp.countTokens();
				// A segment without "$" is only used when it is the second to last one; a
				// single-part last segment, or any earlier one, is skipped.
				if(numTokenEsp == 1){
					if (i != numTokens-1){	
						if (i == numTokens-2){	
							textReco.setText(tokenEsp.nextToken());
						}
					}
				}else{
					// Parts missing from a short segment stay as empty strings, so a row is still
					// added with blank fields.
					for (int j = 0; j < numTokenEsp; j++) {	
						if (j == 0){
							tituloPosNew = tokenEsp.nextToken();
						}else{
							if (j == 1){
								univerPosNew = tokenEsp.nextToken();
							}else{
								if (j == 2){
									yearPosNew = tokenEsp.nextToken();
								}	
							}
						}
					}
					newView(tituloPosNew, univerPosNew, yearPosNew);
				}
			}
		}
	}
	
	/**
	 * Keeps the camera's entry while the camera is in front, in case this screen is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("capturedImageURI", mCapturedImageURI);
	}
	
	public void btn_foto(View view){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				InstitucionActivity.this);
		alertDialogBuilder.setTitle("Captura");
		alertDialogBuilder.setPositiveButton("Desde la Camara", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The camera gets a new media store entry rather than a raw file, and its URI is
				// kept in the field because the result intent does not carry it back.
				final String dir = Environment.getExternalStorageDirectory()+"/image_perfil.jpg";
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, dir);
				mCapturedImageURI = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
				startActivityForResult(cameraIntent, TAKE_PICTURE);
			}
		});
	
		alertDialogBuilder.setNegativeButton("Desde la Galeria",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if(requestCode == TAKE_PICTURE && resultCode == RESULT_OK){
				try{
					String[] projection = { MediaStore.Images.Media.DATA };
					// The DATA column turns the content URI into a file path, which both the
					// sampled decoder and ExifInterface need.
					cursor = managedQuery(mCapturedImageURI, projection, null, null, null);
					int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					final String capturedImageFilePath = cursor.getString(column_index_data);
					BitmapFactory.Options options=new BitmapFactory.Options();
	                float scale=getApplicationContext().getResources().getDisplayMetrics().density;
	                options.inJustDecodeBounds=true;
	                options.inSampleSize = (int)(10*scale);
	                options.inJustDecodeBounds=false;
	                // The photo is decoded at about the size of the circle view, which limits
	                // memory for large camera images.
	                int reqWidth = fotoCirculo.getWidth();
	                int reqHeight = fotoCirculo.getHeight();
	                imageBitmap = BitmapEffic.decodeSampledBitmapFromFile(capturedImageFilePath, reqWidth, reqHeight);
	                try {
						ExifInterface exif = new ExifInterface(capturedImageFilePath);
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
						Matrix matrix = new Matrix();
						// EXIF orientation 8, 6 and 3 map to 270, 90 and 180 degrees; any other
						// value leaves the matrix as identity, so the copy below is unrotated.
						if (orientation == 8) {
							matrix.postRotate(270);
						}else{
							if (orientation == 6) {
								matrix.postRotate(90);
							}else{
								if (orientation == 3) {
									matrix.postRotate(180);
								}
							}
						}
						imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
						// imageSend only changes when the EXIF read succeeds; on IOException the
						// unrotated bitmap is still shown but imageSend keeps its earlier value.
						imageSend = imageBitmap;
					} catch (IOException e) {
						Log.e("ExifInterface", e.getLocalizedMessage());
					}
					imagePerfil(imageBitmap);
				} catch (Exception e) {
					Log.d("LoadImage", e.getLocalizedMessage());
					showLoadImageError();
				}
			}else{
				// A cancelled pick or a missing result intent falls through with nothing changed.
				if(requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null){
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					BitmapFactory.Options options=new BitmapFactory.Options();
	                float scale=getApplicationContext().getResources().getDisplayMetrics().density;
	                options.inJustDecodeBounds=true;
	                options.inSampleSize = (int)(10*scale);
	                options.inJustDecodeBounds=false;
	                int reqWidth = fotoCirculo.getWidth();
	                int reqHeight = fotoCirculo.getHeight();
	                imageBitmap = BitmapEffic.decodeSampledBitmapFromFile(picturePath, reqWidth, reqHeight);
	                try {
						ExifInterface exif = new ExifInterface(picturePath);
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
						Matrix matrix = new Matrix();
						if (orientation == 8) {
							matrix.postRotate(270);
						}else{
							if (orientation == 6) {
								matrix.postRotate(90);
							}else{
								if (orientation == 3) {
									matrix.postRotate(180);
								}
							}
						}
						imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
						imageSend = imageBitmap;
					} catch (IOException e) {
						Log.e("ExifInterface", e.getLocalizedMessage());
					}
	                imagePerfil(imageBitmap);
				}
			}
		} catch (Exception e) {
			Log.d("LoadImage", e.getLocalizedMessage());
			showLoadImageError();
		}
	}
	
	/**
	 * The image is scaled so its shorter side matches the mask, centered, and cut to the mask's
	 * shape. With a 400 by 300 image and a 200 by 200 mask it becomes 266 by 200, drawn at x =
	 * (200 - 266) / 2 = -33, so both sides are trimmed evenly.
	 */
	private void imagePerfil(Bitmap imageBitmap){
		int imageHeight = imageBitmap.getHeight();
		int imageWidth = imageBitmap.getWidth();
		Bitmap mask = BitmapFactory.decodeResource(getResources(),R.drawable.contenedorfoto_yoprestador_mask);
		// A landscape image fixes its height to the mask; a portrait or square one fixes its width
		// instead.
		if(imageHeight < imageWidth){
			Bitmap original = Bitmap.createScaledBitmap(imageBitmap, (mask.getWidth()*imageWidth/imageHeight), mask.getHeight(), false);
			final Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        // DST_IN keeps the pixels already drawn only where the mask is opaque, so the mask has
	        // to be drawn after the photo.
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	        mCanvas.drawBitmap(original, (mask.getWidth()-original.getWidth())/2, 0, null);
	        mCanvas.drawBitmap(mask, 0, 0, paint);
	        paint.setXfermode(null);
	        fotoCirculo.setImageBitmap(result);
			fotoCirculo.setScaleType(ScaleType.CENTER);
			// The field now holds the cropped result, not the photo passed in.
			this.imageBitmap = result;
		}else{
			Bitmap original = Bitmap.createScaledBitmap(imageBitmap, mask.getWidth(), (mask.getHeight()*imageHeight/imageWidth), false);
			final Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	        mCanvas.drawBitmap(original, 0, (mask.getHeight()-original.getHeight())/2, null);
	        mCanvas.drawBitmap(mask, 0, 0, paint);
	        paint.setXfermode(null);
	        fotoCirculo.setImageBitmap(result);
			fotoCirculo.setScaleType(ScaleType.CENTER);
			this.imageBitmap = result;
		}				    
		fotoCirculo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Adds one filled row for a later degree, used while onCreate reads the biography.
	 */
	public void newView(String title, String universidad, String grado){
		View myContentsView = getLayoutInflater().inflate(R.layout.custom_layout_prestador, null);
		EditText titlePosNew = (EditText)myContentsView.findViewById(R.id.text_posg_titulo);
		titlePosNew.setText(title);
		EditText uniPosNew = (EditText)myContentsView.findViewById(R.id.text_posg_univ);
		uniPosNew.setText(universidad);
		EditText gradPosNew = (EditText)myContentsView.findViewById(R.id.text_posg_grad);
		gradPosNew.setText(grado);
		layoutEstudios.addView(myContentsView);
		// The scroll target is the container's height minus the new row's height, both read at the
		// moment of the call.
		int top = (layoutEstudios.getHeight() - myContentsView.getHeight());
		scroll.smoothScrollTo(0, top);
	}
	
	/**
	 * Adds an empty row for another degree, placed and scrolled to like the rows from newView.
	 */
	public void btn_new(View view){
		View myContentsView = getLayoutInflater().inflate(R.layout.custom_layout_prestador, null);
		layoutEstudios.addView(myContentsView);
		int top = (layoutEstudios.getHeight() - myContentsView.getHeight());
		scroll.smoothScrollTo(0, top);
	}
	
	public void btn_next(View view){
		CheckConexion cc = new CheckConexion(this);
		// Without a connection the alert's only button closes this screen, and nothing is sent.
		if(cc.isConnected()){	
			progressBar =  new ProgressDialog(this);
			progressBar.setCancelable(false);
			progressBar.setMessage(getResources().getString(R.string.cargando));
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.show();
			// The spinner is shown before check, because check cancels it when a field fails.
			check();
		}else{
			String texto = getResources().getString(R.string.noconectado);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.app_name);
			alertDialogBuilder.setMessage(texto);
			alertDialogBuilder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					InstitucionActivity.this.finish();
				}
			});
		
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	
	public void processingResultSave(String result){
		try {
			JSONObject obj = new JSONObject(result);
			// Both keys must be present; if either is missing the JSONException branch runs even
			// when the code is "0".
			String codigo = obj.getString("codigoRespuesta");
			String mensaje = obj.getString("mensajeRespuesta");
			// The codigo "0" counts as success and returns to the menu, clearing the activities
			// above it. Otherwise the server's mensaje is shown.
			if (codigo.equals("0")) {
				Toast.makeText(this, "Operación exitosa",Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this,MenuActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else{
				Toast.makeText(this,mensaje, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Log.d("JSONObject", e.getLocalizedMessage());
			// A reply that is not JSON and contains the network-authentication marker opens
			// UrlWS.urlGoogle in a browser; any other non-JSON reply shows the service error
			// dialog.
			if(result.contains(UrlWS.errorNetworkAuthentication)){
				String urlGoogle = UrlWS.urlGoogle;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlGoogle)); startActivity(browserIntent);
			}else{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.app_name);
				alertDialogBuilder.setMessage(R.string.text_error_servicio);
				alertDialogBuilder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
					}
				});
		
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}	
		}
	}
	
	/**
	 * Takes the downloaded photo, or null when there was none.
	 */
	public void postDownImage(Bitmap img) {
		if(img!=null){
			int width = img.getWidth() * tamaño / img.getHeight();
		}else{
			// A null photo becomes a fully transparent 100 by 100 square, so imagePerfil still
			// makes the circle visible with nothing inside.
			img = Bitmap.createBitmap(tamaño, tamaño,Bitmap.Config.ARGB_8888);
		}
		imagePerfil(img);
	}
		
	/**
	 * Fields are checked from the bottom up, so when several are wrong the focus ends on the
	 * topmost one, the title.
	 */
	private void check() {
		boolean cancel = false;
		View focusView = null;
		titlePreg.setError(null);
		uniPreg.setError(null);
		gradPreg.setError(null);
		mYearPreg = gradPreg.getText().toString();
		// Any year that is not exactly four characters is rejected; an empty year fails here too,
		// but the check after it replaces the message with the required-field one.
		if(mYearPreg.length() != 4){		
			gradPreg.setError(getString(R.string.error_num_year));
			focusView = gradPreg;
			cancel = true;
		}
		if (TextUtils.isEmpty(mYearPreg)) {
			gradPreg.setError(getString(R.string.error_field_required));
			focusView = gradPreg;
			cancel = true;
		}
		mUnivPreg = uniPreg.getText().toString();
		if (TextUtils.isEmpty(mUnivPreg)) {
			uniPreg.setError(getString(R.string.error_field_required));
			focusView = uniPreg;
			cancel = true;
		}
		mTitlePreg = titlePreg.getText().toString();
		if (TextUtils.isEmpty(mTitlePreg)) {
			titlePreg.setError(getString(R.string.error_field_required));
			focusView = titlePreg;
			cancel = true;
		}
		if (cancel) {
			focusView.requestFocus();
			progressBar.cancel();
		} else {
			// The POST only goes out when all three first-degree fields pass.
			ManageAsyncTask manageAT = new ManageAsyncTask(this, "InstitucionActivity");
			manageAT.sendPost(urlSave);
		}
	}
	
	//accion para enviar al menu si el usuario presiona boton regresar del dispositivo
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back always goes to the menu instead of the previous screen; with CLEAR_TOP an existing
        // menu in the task comes forward and the activities above it are removed.
        if (keyCode == KeyEvent.KEYCODE_BACK){
         Intent intent = new Intent(this, MenuActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
         finish();
         handled = true;
        }else {
         handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
	
	/**
	 * The close button has no listener, so it only dismisses the dialog and the user can pick
	 * another image.
	 */
	private void showLoadImageError(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.yo_prestador));
		builder.setMessage(getResources().getString(R.string.w_req_att_ima_error));
		builder.setPositiveButton(getResources().getString(R.string.w_error_red_close), null);
		builder.create();
		builder.show();
	}
}
