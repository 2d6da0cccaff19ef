/*
 * Shows a carousel menu in which the selected item gets the plain container image and every other
 * item gets a dimmed copy, and a click opens one of five screens chosen by index. The plain bitmap
 * and its dimmed copy are built in onCreate and shared by the selection listener, onResume and
 * onWindowFocusChanged. Each of these paints every child dim first and then the selected child
 * plain, and rebuilds the dimmed copy if it is null. ManageAsyncTask is asked for the city
 * location in onCreate, and again in onResume when a selected child exists. Back goes to the home
 * screen instead of closing this activity.
 */
package com.torronia.sanitas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torronia.sanitas.controls.Carousel;
import com.torronia.sanitas.controls.CarouselAdapter;
import com.torronia.sanitas.controls.CarouselItem;
import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.library.ManageAsyncTask;
import com.torronia.sanitas.office.WebLoginActivity;

public class MenuActivity extends Activity {
	
	private Carousel carousel;
	private Configuration conf;
	private TextView titleMenu;
	private Bitmap bitmap;
	private Bitmap bitmapContenPeque;
	/**
	 * Public and static, so it can be reached without a reference to this activity. Each click on
	 * item 1 replaces it with a new dialog, and nothing in this class dismisses it.
	 */
	public static ProgressDialog progressLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		// Gets the TextView item of actionBar to put the company's name.
	    titleMenu = (TextView) findViewById(R.id.title_menu);
	    
	    // Create an instance to Configuration Shared Preferences.
	    conf = new Configuration(this);
	    
	    // When the stored name is null, the title keeps whatever text the layout gives it.
	    String title = conf.getNameEmpresa();
	    if(title != null)
	    	titleMenu.setText(title);
	    
	    // Undecoded plain image used for the selected item; the same-sized ARGB_8888 bitmap below
	    // receives its dimmed copy.
	    bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
	    
	    bitmap = Bitmap.createBitmap(bitmapContenPeque.getWidth(),
	    		bitmapContenPeque.getHeight(), Bitmap.Config.ARGB_8888);
			
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// LightingColorFilter multiplies each RGB channel by the matching mul channel divided by
		// 255 and then adds 0, leaving alpha unchanged. A white channel of 255 therefore becomes
		// 255 * 204 / 255 = 204, about 80 percent brightness.
		paint.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
		canvas.drawBitmap(bitmapContenPeque, 0, 0, paint);
	    
	    // Find the carousel object in the Layout Activity.
	    carousel = (Carousel) findViewById(R.id.carousel);
        
        // This request runs once per creation. onResume repeats it only when the selected child
        // view exists.
        ManageAsyncTask manageAT = new ManageAsyncTask(MenuActivity.this, "MenuActivity");
		manageAT.locationCity("");
        
        // Set show modality and listener to get selected option into carousel.
        carousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(CarouselAdapter<?> parent, View view, int position, long id) {
				
				// Creates a intent to start options which is created regarding the position select it by the user.
				Intent mainIntent = null;
				
				// The action always follows the centered selected item, not the tapped one.
				// Tapping item 3 while item 1 is selected opens item 1's screen.
				if(((Carousel) parent).getSelectedItemPosition() != position)
					position = ((Carousel) parent).getSelectedItemPosition();
				
				if(position == 0){
					mainIntent = new Intent(MenuActivity.this, ConfigurationActivity.class);
					// setFlags replaces any flags already on the intent instead of adding to them.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					startActivity(mainIntent);
				}
				else if(position == 1){
					
					// The spinner is shown before ServicesActivity is started.
					// setCancelable(false) stops Back from closing it.
					progressLoad = new ProgressDialog(MenuActivity.this);
				
					progressLoad.setCancelable(false);
					progressLoad.setMessage(getResources().getString(R.string.cargando));
					progressLoad.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressLoad.show();
			    	
					mainIntent = new Intent(MenuActivity.this, ServicesActivity.class);
					// Items 1 and 3 both open ServicesActivity and differ only in the boolean
					// "flag" extra: true here and false for item 3.
					mainIntent.putExtra("flag", true);
					startActivity(mainIntent);
				}
				else if(position == 2){
					mainIntent = new Intent(MenuActivity.this, WebLoginActivity.class);
					startActivity(mainIntent);
				}
				else if(position == 3){
					mainIntent = new Intent(MenuActivity.this, ServicesActivity.class);
					mainIntent.putExtra("flag", false);
					startActivity(mainIntent);
				}
				else if(position == 4){
					// Positions above 4 match no branch, so mainIntent stays null and nothing
					// starts.
					mainIntent = new Intent(MenuActivity.this, YoPrestadorActivity.class);
					startActivity(mainIntent);
				}
			}
        });
        
        // Set a listener to get select item in carousel.
        carousel.setOnItemSelectedListener(new CarouselAdapter.OnItemSelectedListener() {

			@Override
			public void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id) {
				
				// Skips the highlight when the position has no child view. bitmapContenPeque is
				// decoded again only if it was cleared.
				if (((CarouselItem)parent.getChildAt(position)) != null) {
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
				
				// Every index except the selected one gets the dimmed copy. With five items and
				// position 2 selected, items 0, 1, 3 and 4 get bitmap and
				// setImageBackgroud(false).
				for(int i = 0; i < parent.getCount(); i++){
					if(i != position){
						if (((CarouselItem)parent.getChildAt(i)) != null) {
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
	}
	
	/**
	 * The plain image is decoded again on every resume, so the selected item gets a new bitmap
	 * object while the existing dimmed copy is kept.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
		bitmapContenPeque = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
		carousel = (Carousel) findViewById(R.id.carousel);
		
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
		
		// The selected child is painted after the loop because the loop has just dimmed it;
		// running these steps in the other order would leave every item dim.
		if (((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())) != null) {
			((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())).setImageBitmap(bitmapContenPeque);
			((CarouselItem)carousel.getChildAt(carousel.getSelectedItemPosition())).setImageBackgroud(true);
			
			// The location request is repeated only when a selected child view exists.
			ManageAsyncTask manageAT = new ManageAsyncTask(MenuActivity.this, "MenuActivity");
			manageAT.locationCity("");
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    boolean result = true;
	    // Back starts the home-screen intent and returns true, which consumes the key so this
	    // activity is not finished. Every other key gets the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        Intent i = new Intent();
	        i.setAction(Intent.ACTION_MAIN);
	        i.addCategory(Intent.CATEGORY_HOME);
	        startActivity(i);
	    }
	    else {
	        result =  super.onKeyDown(keyCode, event);
	    }
	    return result;
	}
	
}
