/*
 * Edits a provider's academic profile: onCreate reads a JSON biography and credentials from the
 * launching intent, fills the undergraduate fields, appends one inflated row per postgraduate
 * entry and shows the recognition text. A profile photo arrives either through postDownImage after
 * the download started in onCreate, or from the camera or gallery via btn_foto and
 * onActivityResult. Every photo ends in imagePerfil, which crops it through a mask drawable into
 * the photo view. btn_next checks connectivity and shows a progress dialog before check validates
 * the undergraduate fields and posts to the update URL. processingResultSave interprets a reply
 * string, and both success and the back key return to MenuActivity with FLAG_ACTIVITY_CLEAR_TOP.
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
import android.graphics.Bitmap.Config;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicActivity extends Activity {

	/**
	 * Undergraduate inputs, validated in check before anything is posted.
	 */
	private EditText titlePreg,uniPreg,gradPreg;
	public EditText textReco;
	/**
	 * Created in btn_next; check cancels it on validation failure, so check must only run after
	 * btn_next has created it.
	 */
	public ProgressDialog progressBar; 
	public String user,pass;
	/**
	 * Endpoint that check posts to through ManageAsyncTask.
	 */
	private String urlSave = UrlWS.url + "actualizarPerfil";
	
	private Configuration conf;
	
	/**
	 * Raw JSON from the "biografia" extra, parsed once in onCreate.
	 */
	private String biografia;
	/**
	 * Undergraduate values as loaded from the JSON.
	 */
	private String univerPreg,tituloPreg,yearPreg;
	/**
	 * Undergraduate values as typed, read from the fields when check runs.
	 */
	private String mTitlePreg, mUnivPreg,mYearPreg;
	private String mReco;
	
	/**
	 * Request codes that let onActivityResult tell camera results from gallery results.
	 */
	private final int TAKE_PICTURE = 100,RESULT_LOAD_IMAGE = 200;
	/**
	 * Holds the decoded and rotated photo, then is replaced by the masked result at the end of
	 * imagePerfil.
	 */
	private Bitmap imageBitmap = null;
	private ImageView fotoCirculo;
	private String urlImage;
	/**
	 * Last query cursor; onDestroy closes it if it is non-null.
	 */
	private Cursor cursor;
	/**
	 * MediaStore entry the camera writes into; it survives recreation through onSaveInstanceState
	 * and the restore in onCreate, because the camera result is read from this URI, not from the
	 * returned intent.
	 */
	private Uri mCapturedImageURI;

	public LinearLayout layoutEstudios;
	private ScrollView scroll;
	
	/**
	 * Rotated photo before masking; set only when reading the EXIF data succeeds.
	 */
	public Bitmap imageSend=null;
	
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
			// Restores the camera target so a result arriving after this screen is recreated can
			// still be located.
			mCapturedImageURI = savedInstanceState.getParcelable("capturedImageURI");
		}
		
		// Keeps the soft keyboard hidden when the screen opens, even though it is full of
		// EditTexts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Expects the launching intent to carry extras; getExtras() returns null when there are
		// none, and this chain would then throw.
		biografia = this.getIntent().getExtras().getString("biografia");
		user = this.getIntent().getExtras().getString("user");
		pass = this.getIntent().getExtras().getString("pass");
		urlImage = this.getIntent().getExtras().getString("urlFoto");

		// A null or empty URL starts no download, so the photo view keeps its layout state.
		if ((urlImage != null) && (!urlImage.equals(""))) {
			ManageAsyncTask manageAT = new ManageAsyncTask(this, "MedicActivity");
			manageAT.downLoadImage(urlImage);
		}
		
		// A missing key throws JSONException and jumps to the catch, so later fields stay unset;
		// for example, without "estudiosPosgrado" no rows are added and the recognition text stays
		// empty.
		try {
			JSONObject obj = new JSONObject(biografia);
			
			JSONObject estPreg = obj.getJSONObject("estudioPregrado");
			tituloPreg = estPreg.getString("titulo");
			univerPreg = estPreg.getString("institucion");
			yearPreg = estPreg.getString("anho");
			
			titlePreg.setText(tituloPreg);
			uniPreg.setText(univerPreg);
			gradPreg.setText(yearPreg);
			
			JSONArray estPos = obj.getJSONArray("estudiosPosgrado");
			// Adds one row per array element, in array order; an empty array adds none.
			for (int j = 0; j < estPos.length(); j++) {
				JSONObject posg = estPos.getJSONObject(j);
				
				String tituloPosNew = posg.getString("titulo");
				String univerPosNew = posg.getString("institucion");
				String yearPosNew = posg.getString("anho");
				
				newView(tituloPosNew,univerPosNew,yearPosNew);
			}
			
			mReco=obj.getString("reconocimiento");
			textReco.setText(mReco);
			
			
		} catch (JSONException e) {
			
			e.printStackTrace();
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
	
	public void btn_foto(View view)
	{
		AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(this);    			
		alertDialogBuilder.setTitle("Captura");  
		
		// The camera option first inserts an empty MediaStore entry and passes its URI as
		// EXTRA_OUTPUT, so the camera stores the full image there.
		alertDialogBuilder.setPositiveButton("Desde la Camara",new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {
		    	// Used only as the TITLE of the new MediaStore entry.
		    	String fileName = Environment.getExternalStorageDirectory() + "/image_perfil.jpg";
		    	
		    	ContentValues values = new ContentValues();
		    	values.put(MediaStore.Images.Media.TITLE, fileName);
		    	
		    	mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    	cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
		    	startActivityForResult(cameraIntent, TAKE_PICTURE);
		}});
		
		alertDialogBuilder.setNegativeButton("Desde la Galeria",new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {
		    	// The gallery option lets the user pick an existing image; the chosen URI comes
		    	// back in the result intent.
		    	Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		    	startActivityForResult(i, RESULT_LOAD_IMAGE);
		}});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// For the camera, the file path comes from the stored mCapturedImageURI; the returned
		// intent is not used.
		if ((requestCode == TAKE_PICTURE) && (resultCode == RESULT_OK)) {
			try {
				String[] projection = { MediaStore.Images.Media.DATA};
	   			cursor = managedQuery( mCapturedImageURI, projection, null, null, null);
	   			int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            cursor.moveToFirst();
	            String capturedImageFilePath = cursor.getString(column_index_data);
	            
	            BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inJustDecodeBounds = true;
	    		float densityMultiplier = getApplicationContext().getResources().getDisplayMetrics().density;        
	    		options.inSampleSize =  (int)(10.0f * densityMultiplier);
	    		options.inJustDecodeBounds = false;
	    		
	    		int reqWidth = fotoCirculo.getWidth();
	    		int reqHeight= fotoCirculo.getHeight();
	    		imageBitmap = BitmapEffic.decodeSampledBitmapFromFile(capturedImageFilePath, reqWidth, reqHeight);
	    		
	    		ExifInterface ei;
				try {
					ei = new ExifInterface(capturedImageFilePath);
					// Tags that are missing read as ORIENTATION_NORMAL, which leaves the matrix
					// unrotated.
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			        
					Matrix matrix = new Matrix();
					 // EXIF orientation 8, 6 and 3 mean the picture must be turned 270, 90 and 180
					 // degrees; any other value keeps the identity matrix.
					 if (orientation == 8) {
				           matrix.postRotate(270);
				       } else if (orientation == 6) {
				           matrix.postRotate(90);
				       } else if (orientation == 3) {
				           matrix.postRotate(180);
				       }
					// Makes a rotated copy; a 300x400 bitmap turned 90 degrees becomes 400x300.
					imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(),imageBitmap.getHeight(), matrix, true);
					imageSend = imageBitmap;
				} catch (IOException ioe) {
					Log.e("ExifInterface", ioe.getLocalizedMessage());
				}
				
				imagePerfil(imageBitmap);
			} catch (Exception e) {
				Log.d("LoadImage",e.getLocalizedMessage());
				showLoadImageError();
			}
		} else if ((requestCode == RESULT_LOAD_IMAGE) && (resultCode == RESULT_OK)&&(data != null)) {
			try {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				// Closed right after reading the path; the field still refers to this cursor
				// afterwards.
				cursor.close();
				
				BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inJustDecodeBounds = true;
	    		float densityMultiplier = getApplicationContext().getResources().getDisplayMetrics().density;        
	    		options.inSampleSize =  (int)(10.0f * densityMultiplier);
	    		options.inJustDecodeBounds = false;
	    		
	    		int reqWidth = fotoCirculo.getWidth();
	    		int reqHeight= fotoCirculo.getHeight();
	    		imageBitmap = BitmapEffic.decodeSampledBitmapFromFile(picturePath, reqWidth, reqHeight);
	    		
	    		ExifInterface ei;
				try {
					ei = new ExifInterface(picturePath);
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

					Matrix matrix = new Matrix();
					if (orientation == 8) {
						matrix.postRotate(270);
					} else if (orientation == 6) {
						matrix.postRotate(90);
					} else if (orientation == 3) {
						matrix.postRotate(180);
					}
					imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(),imageBitmap.getHeight(), matrix, true);
					imageSend = imageBitmap;
				} catch (IOException ioe) {
					Log.e("ExifInterface", ioe.getLocalizedMessage());
				}

				imagePerfil(imageBitmap);
			} catch (Exception e) {
				Log.d("LoadImage", e.getLocalizedMessage());
				showLoadImageError();
			}
		}
	}
	
	/**
	 * Scales the photo so its shorter side matches the mask, centers it on a mask-sized canvas,
	 * and keeps only the pixels where the mask is opaque.
	 */
	private void imagePerfil(Bitmap imageBitmap)
	{
		int height = imageBitmap.getHeight();
		int width = imageBitmap.getWidth();
		
		Bitmap mask = BitmapFactory.decodeResource(getResources(),R.drawable.contenedorfoto_yoprestador_mask);
		
		// Only landscape photos take this branch; square and portrait ones take the else branch.
		if(height < width)
		{
			// Height is fixed to the mask and width is scaled to keep the ratio; with a 200x200
			// mask and a 400x300 photo this gives 266x200.
			Bitmap original = Bitmap.createScaledBitmap(imageBitmap, mask.getWidth() * width / height, mask.getHeight(), false);
	        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Config.ARGB_8888);
	        Canvas mCanvas = new Canvas(result);
	        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

	        // Centers horizontally; in the example x = (200 - 266) / 2 = -33, trimming 33 pixels
	        // on each side.
	        mCanvas.drawBitmap(original, (mask.getWidth() - original.getWidth()) / 2, 0, null);
	        // DST_IN keeps the photo already drawn, multiplied by the mask's alpha, so the
	        // transparent parts of the mask become transparent in the result.
	        mCanvas.drawBitmap(mask, 0, 0, paint);
	        paint.setXfermode(null);

	        fotoCirculo.setImageBitmap(result);
	        fotoCirculo.setScaleType(ScaleType.CENTER);
	        
	        this.imageBitmap = result;
		}
		else
		{
			// Width is fixed to the mask and height is scaled; a 300x400 photo on a 200x200 mask
			// becomes 200x266, drawn at y = -33.
			Bitmap original = Bitmap.createScaledBitmap(imageBitmap, mask.getWidth(), mask.getHeight() * height / width, false);
	        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Config.ARGB_8888);
	        Canvas mCanvas = new Canvas(result);
	        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

	        mCanvas.drawBitmap(original, 0, (mask.getHeight()- original.getHeight()) / 2, null);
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
	 * Inflates one postgraduate row, fills its three fields and appends it to layoutEstudios, then
	 * scrolls using the current heights.
	 */
	public void newView(String title, String universidad ,String grado)
	{
		View myContentsView = getLayoutInflater().inflate(R.layout.custom_layout_prestador,null);
		
		EditText titlePosNew = (EditText)myContentsView.findViewById(R.id.text_posg_titulo);
		titlePosNew.setText(title);
		EditText uniPosNew = (EditText)myContentsView.findViewById(R.id.text_posg_univ);
		uniPosNew.setText(universidad);
		EditText gradPosNew = (EditText)myContentsView.findViewById(R.id.text_posg_grad);
		gradPosNew.setText(grado);
		
		layoutEstudios.addView(myContentsView);
		
		int bottom = (layoutEstudios.getHeight() - myContentsView.getHeight());
		scroll.smoothScrollTo(0,bottom);
	}
	
	/**
	 * Appends an empty postgraduate row for the user to fill in, and scrolls the same way as
	 * newView.
	 */
	public void btn_new(View view)
	{
		View myContentsView = getLayoutInflater().inflate(R.layout.custom_layout_prestador,null);
		layoutEstudios.addView(myContentsView);
		
		int bottom = (layoutEstudios.getHeight() - myContentsView.getHeight());
		scroll.smoothScrollTo(0,bottom);
	}
	
	public void btn_next(View view)
	{
		CheckConexion cc = new CheckConexion(this);
		// When offline, a dialog is shown whose only button finishes the activity, so unsaved
		// edits are dropped.
		if(cc.isConnected())
		{	
			progressBar = new ProgressDialog(this);
			progressBar.setCancelable(false);
			progressBar.setMessage(getResources().getString(R.string.cargando));
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.show();
			
			check();
		}
		else {
			String texto = getResources().getString(R.string.noconectado);
			
			AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(this);    			
			alertDialogBuilder.setTitle(R.string.app_name);  
			alertDialogBuilder.setMessage(texto);
			
			alertDialogBuilder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    	finish();
			}});
			
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	
	/**
	 * Expects a JSON reply with "codigoRespuesta" and "mensajeRespuesta"; a failure code shows the
	 * server's message and leaves the screen open.
	 */
	public void processingResultSave(String result)
	{
		try {
			JSONObject obj = new JSONObject(result);
			String codigo = obj.getString("codigoRespuesta");
			String mensaje = obj.getString("mensajeRespuesta");
							
			// Only the code "0" counts as success.
			if(codigo.equals("0"))
			{
				Toast.makeText(this, "Operación exitosa",Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this,MenuActivity.class);
				// CLEAR_TOP returns to an existing MenuActivity and removes the activities above
				// it instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			else
			{
				Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
			}
						
		} catch (JSONException e) {
			
			Log.d("JSONObject",e.getLocalizedMessage());
			
			// A reply that is not valid JSON opens UrlWS.urlGoogle in the browser when it contains
			// the UrlWS.errorNetworkAuthentication marker, and otherwise shows a generic service
			// error.
			if(result.contains(UrlWS.errorNetworkAuthentication))
			{
				String urlGoogle = UrlWS.urlGoogle;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlGoogle));
				startActivity(browserIntent);
			}
			else {
				AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(this);    			
				alertDialogBuilder.setTitle(R.string.app_name);  
				alertDialogBuilder.setMessage(R.string.text_error_servicio);
				
				// The button only dismisses the dialog.
				alertDialogBuilder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,int id) {
				    	
				    }
				});
				
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
			
		}
	}
	
	/**
	 * Side length, in pixels, of the placeholder bitmap used when no image is downloaded.
	 */
	public int tamaño=100;
	/**
	 * A null image is replaced by a fully transparent square of tamaño pixels, so imagePerfil
	 * always receives a bitmap and the photo view ends up blank.
	 */
	public void postDownImage(Bitmap img)
	{
		if(img != null)
		{
			int tamañoImage = img.getWidth() * tamaño / img.getHeight();
		}
		else {
			img = Bitmap.createBitmap(tamaño, tamaño, Config.ARGB_8888);
		}
		
		imagePerfil(img);
	}
	
	/**
	 * Validates year, university and title in that order; because focusView is overwritten at each
	 * failure, the last failing check wins, so the title gets focus when several fields fail.
	 */
	private void check()
	{
		// Reset errors.
        titlePreg.setError(null);
        uniPreg.setError(null);
        gradPreg.setError(null);

        boolean cancel = false;
        View focusView = null;
        
      //check gradPreg
        mYearPreg = gradPreg.getText().toString();
        // A length other than four fails; an empty year fails here too, but the required-field
        // message set below replaces this one. For example, "99" shows error_num_year, while ""
        // shows error_field_required.
        if (mYearPreg.length() != 4) {
        	gradPreg.setError(getString(R.string.error_num_year));
            focusView = gradPreg;
            cancel = true;
        }
        if (TextUtils.isEmpty(mYearPreg)) {
            gradPreg.setError(getString(R.string.error_field_required));
            focusView = gradPreg;
            cancel = true;
        }
        
        //check univ
        mUnivPreg = uniPreg.getText().toString();
        if (TextUtils.isEmpty(mUnivPreg)) {
            uniPreg.setError(getString(R.string.error_field_required));
            focusView = uniPreg;
            cancel = true;
        }
        
        //Check title
        mTitlePreg = titlePreg.getText().toString();
        if (TextUtils.isEmpty(mTitlePreg)) {
            titlePreg.setError(getString(R.string.error_field_required));
            focusView = titlePreg;
            cancel = true;
        }
        
        
        if (cancel) {
            // There was an error; don't save and focus the first
            // form field with an error.
            focusView.requestFocus();
            // Validation failed, so the spinner that btn_next showed is closed here.
            progressBar.cancel();
        } else {
            // Send the profile update in the background.
            ManageAsyncTask manageAT = new ManageAsyncTask(this, "MedicActivity");
        	manageAT.sendPost(urlSave);
        }
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result;
	    // Back goes to MenuActivity the same way a successful save does, instead of simply
	    // closing; all other keys keep the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Intent intent = new Intent(this,MenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			
	        result = true;
	    } else {
	        result = super.onKeyDown(keyCode, event);
	    }

	    return result;
	}
	
	/**
	 * Error dialog for a failed photo load; the close button has no listener, so it only dismisses
	 * the dialog.
	 */
	private void showLoadImageError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.yo_prestador));
		builder.setMessage(getResources().getString(R.string.w_req_att_ima_error));
		builder.setPositiveButton(getResources().getString(R.string.w_error_red_close), null);
		builder.create();
		builder.show();
	}
}
