/*
 * Lets the user pick one of three companies from a carousel that is painted like the menu
 * carousel, with the selected item plain and the others dimmed. A click stores the chosen company
 * id in Configuration and opens SelectionPlanActivity with that id and the incoming "conf" extra.
 * It then looks up the company in the ORMLite database through a lazily created DbHelper and
 * stores the company's name. On a first run, a welcome dialog is shown and the first-time flag is
 * cleared. onResume and onWindowFocusChanged repaint the carousel using the shared bitmaps.
 */
package com.torronia.sanitas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.torronia.sanitas.controls.Carousel;
import com.torronia.sanitas.controls.CarouselAdapter;
import com.torronia.sanitas.controls.CarouselItem;
import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.util.DbHelper;
import com.torronia.sanitas.util.Empresa;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class OptionsActivity extends Activity {
	
	/**
	 * Log tag used only when the company query throws.
	 */
	private static final String TAG = "SQLException";
	/**
	 * Created on the first getHelper call and reused after that.
	 */
	private DbHelper mDBHelper;
	
	private Carousel carousel;
	private Configuration conf;
	private Bitmap bitmap;
	private Bitmap bitmapContenPeque;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options);
		
		conf = new Configuration(OptionsActivity.this);
		
		bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
		
		bitmap = Bitmap.createBitmap(bitmapContenPeque.getWidth(),
		bitmapContenPeque.getHeight(), Bitmap.Config.ARGB_8888);
			
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// Multiplies each RGB channel by 204/255, so a channel of 255 becomes 204; alpha is
		// untouched.
		paint.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
		canvas.drawBitmap(bitmapContenPeque, 0, 0, paint);
	    
	    // Find the carousel object in the Layout Activity.
	    carousel = (Carousel) findViewById(R.id.carousel);
        
        // Set show modality and listener to get selected option into carousel.
        carousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(CarouselAdapter<?> parent, View view, int position, long id) {
				
				// Creates a intent to start options which is created regarding the position select it by the user.
				Intent mainIntent = new Intent(OptionsActivity.this, SelectionPlanActivity.class);
				
				// Uses the same rule as the menu: the centered selected item decides the action,
				// not the tapped one.
				if(((Carousel) parent).getSelectedItemPosition() != position)
					position = ((Carousel) parent).getSelectedItemPosition();
				
				// The default covers positions outside 0 to 2. For position 3, idEmp stays "10"
				// and is stored, but no "id" extra is put on the intent.
				String idEmp = "10";
				if(position == 0){
					mainIntent.putExtra("id", "10");
					idEmp = "10";
				}
				else if(position == 1){
					mainIntent.putExtra("id", "32");
					idEmp = "32";
				}
				else if(position == 2){
					mainIntent.putExtra("id", "67");
					idEmp = "67";
				}
				
				// The id is stored before the query, so it is saved even if the lookup fails or
				// finds no row.
				conf.setEmpresaId(idEmp);
				
				// Forwards this activity's own "conf" extra, and defaults to false when it is
				// absent.
				mainIntent.putExtra("conf", getIntent().getBooleanExtra("conf", false));
				// The activity is started before the query below, so the name lookup happens after
				// the launch request.
				startActivity(mainIntent);
				
				try {
					// The id string is used directly as the primary key. queryForId returns null
					// when no row matches, and the stored name is then left unchanged.
					Dao<Empresa, String> empresasD = getHelper().getEmpresaDao();

					// Query
			        Empresa empresa = empresasD.queryForId(idEmp);
			        
			        if (empresa == null)
			        	Log.e("null empresa", "Ningúna empresa con id =" + idEmp);
			        else
			        	conf.setNameEmpresa(empresa.getNombre());
				}
				catch (SQLException e) {
					// Only logged. The id stored above remains, and the stored name keeps its
					// previous value.
					Log.e(TAG, "error buscando empresa");
				}
			}
        });
        
        // Set a listener to get select item in carousel.
        carousel.setOnItemSelectedListener(new CarouselAdapter.OnItemSelectedListener() {

			@Override
			public void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id) {
				// Skips the highlight when the position has no child view, then gives the selected
				// item the plain image.
				if (((CarouselItem)carousel.getChildAt(position)) != null) {
					// Set the original drawable on the selected item.
					if(bitmapContenPeque == null){
						bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
						((CarouselItem)parent.getChildAt(position)).setImageBitmap(bitmapContenPeque);
						((CarouselItem)parent.getChildAt(position)).setImageBackgroud(true);
					}
					else{
						((CarouselItem)parent.getChildAt(position)).setImageBitmap(bitmapContenPeque);
						((CarouselItem)parent.getChildAt(position)).setImageBackgroud(true);
					}
		        }
				
				// Every other index gets the dimmed copy and setImageBackgroud(false), which is
				// rebuilt first if it is null.
				for(int i = 0; i < parent.getCount(); i++){
					if(i != position){
						if (((CarouselItem)carousel.getChildAt(i)) != null) {
							// Set the dimmed drawable on the other items.
							if(bitmap == null){
								bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
								
								bitmap = Bitmap.createBitmap(bitmapContenPeque.getWidth(),
										bitmapContenPeque.getHeight(), Bitmap.Config.ARGB_8888);
								
								Canvas canvas = new Canvas(bitmap);
								Paint paint = new Paint();
								paint.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
								canvas.drawBitmap(bitmapContenPeque, 0, 0, paint);
								((CarouselItem)parent.getChildAt(i)).setImageBitmap(bitmap);
								((CarouselItem)parent.getChildAt(i)).setImageBackgroud(false);
							}
							else{
								((CarouselItem)parent.getChildAt(i)).setImageBitmap(bitmap);
								((CarouselItem)parent.getChildAt(i)).setImageBackgroud(false);
							}
						}
					}
				}
			}

			@Override
			public void onNothingSelected(CarouselAdapter<?> parent) {}
        	
        });
        
        // Show a welcome dialog the first time this activity is started.
        if(conf.getFirstTime()){
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	
			// set title
			alertDialogBuilder.setTitle(R.string.bienvenido);
	
			// set dialog message
			alertDialogBuilder
				.setMessage(R.string.bienvenido_app)
				.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					
					// The single button only closes the dialog.
					@Override
					public void onClick(DialogInterface dialog, int id) {}
				});
			
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			// show it
			alertDialog.show();
			
			// The flag is cleared as soon as the dialog is shown, not when it is accepted, so the
			// welcome appears on only one start.
			conf.setFirstTime(false);
        }
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Both bitmaps are rebuilt from a fresh decode on every resume, replacing the ones made in
		// onCreate.
		bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
		carousel = (Carousel) findViewById(R.id.carousel);
		
		bitmap = Bitmap.createBitmap(bitmapContenPeque.getWidth(),
		bitmapContenPeque.getHeight(), Bitmap.Config.ARGB_8888);
			
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
		canvas.drawBitmap(bitmapContenPeque, 0, 0, paint);
		
		// Every child is dimmed first, and the selected one is then painted plain below; reversing
		// this order would leave all items dim.
		for(int i = 0; i < carousel.getCount(); i++){
			if (((CarouselItem)carousel.getChildAt(i)) != null) {
				if(bitmap == null){
					bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
					((CarouselItem)carousel.getChildAt(i)).setImageBitmap(bitmap);
					((CarouselItem)carousel.getChildAt(i)).setImageBackgroud(false);
				}
				else{
					((CarouselItem)carousel.getChildAt(i)).setImageBitmap(bitmap);
					((CarouselItem)carousel.getChildAt(i)).setImageBackgroud(false);
				}
			}
		}
		
		if (((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())) != null) {
			((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())).setImageBitmap(bitmapContenPeque);
			((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())).setImageBackgroud(true);
		}
	}
	
	/**
	 * Same repaint as onResume, run each time the window gains focus. Losing focus changes
	 * nothing.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus){
			for(int i = 0; i < carousel.getCount(); i++){
				if (((CarouselItem)carousel.getChildAt(i)) != null) {
					if(bitmap == null){
						bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
						
						bitmap = Bitmap.createBitmap(bitmapContenPeque.getWidth(),
								bitmapContenPeque.getHeight(), Bitmap.Config.ARGB_8888);
						
						Canvas canvas = new Canvas(bitmap);
						Paint paint = new Paint();
						paint.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
						canvas.drawBitmap(bitmapContenPeque, 0, 0, paint);
						((CarouselItem)carousel.getChildAt(i)).setImageBitmap(bitmap);
						((CarouselItem)carousel.getChildAt(i)).setImageBackgroud(false);
					}
					else{
						((CarouselItem)carousel.getChildAt(i)).setImageBitmap(bitmap);
						((CarouselItem)carousel.getChildAt(i)).setImageBackgroud(false);
					}
				}
			}
			
			if (((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())) != null) {
				((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())).setImageBitmap(bitmapContenPeque);
				((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())).setImageBackgroud(true);
			}
		}
	}
	
	/**
	 * Lazily fetches the helper from OpenHelperManager on first use. Later calls return the same
	 * cached instance.
	 */
	private DbHelper getHelper() {
	    if (mDBHelper == null) {
	    	mDBHelper = OpenHelperManager.getHelper(this, DbHelper.class);
	    }
	    
	    return mDBHelper;
	}
}
