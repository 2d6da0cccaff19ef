/*
 * Wires the sort-choice buttons of two list screens and one settings screen so that a tap runs the
 * screen's own sort or saves a flag, then animates a separate indicator image toward the tapped
 * button. Each tap builds an AnimationSet on the indicator that shrinks it, slides it half the
 * distance between two buttons, and queues a scale-up once the shrink ends. When the set ends, the
 * tapped button gets the selected drawable and the indicator takes over its layout params, so it
 * rests on that button. The list methods reach into the hosting activity's public fields and sort
 * methods through the stored context.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torronia.sanitas.ListActivity;
import com.torronia.sanitas.ListMultiPrestActivity;
import com.torronia.sanitas.R;

/**
 * Holds only a context and a base duration; each public method attaches listeners and keeps no
 * per-button state of its own.
 */
public class AnimationBtn {

	/**
	 * Base time in milliseconds: each scale phase uses half of it (150 ms) and the slide uses all
	 * of it (300 ms).
	 */
	private int timeAnimIni = 300;
	/**
	 * Must be a ListActivity for animSortBtnList and a ListMultiPrestActivity for
	 * animSortBtnListMulti, or every cast inside their listeners throws ClassCastException.
	 */
	private Context context;
	
	public AnimationBtn(Context c){
		context = c;
	}
	
	/**
	 * Call once the views exist. The three image views must sit in a RelativeLayout, because their
	 * layout params are cast to RelativeLayout.LayoutParams when an animation ends.
	 */
	public void animSortBtnList(final ImageView ordenar, final ImageView ordenarCita,final ImageView ordenarAlfabetic, final TextView textAuto, final TextView textNoAuto){
		
		 // The indicator gets a listener whose body is empty, so tapping it starts no sort.
		 ordenar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
				}
			});
		
		// The alphabetic sort runs with no connection or finished-loading check, unlike the date
		// button below.
		ordenarAlfabetic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) 
			{
				((ListActivity) context).sortAlfaBtn();
				ordenarCita.setImageResource(R.drawable.ordenarcitas);
				textAuto.setTextColor(context.getResources().getColor(R.color.blue_text_white));
				textNoAuto.setTextColor(context.getResources().getColor(R.color.gray_logout));
				
				// The pivot comes from the tapped button's size but scales the indicator. For
				// example, a 60 by 40 button gives a pivot of (30, 20).
				final int pivotX = view.getWidth() / 2;				
				final int pivotY = view.getHeight() / 2;
				
				Animation anima1 = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, pivotX, pivotY);
				anima1.setDuration(timeAnimIni/2);
				
				// Half the gap between the two buttons' left edges. With ordenarAlfabetic at 200
				// and ordenarCita at 40, the indicator slides 80 pixels right.
				int finX = (ordenarAlfabetic.getLeft() - ordenarCita.getLeft())/2;
				Animation anima2 = new TranslateAnimation(0, finX,0,0);
				anima2.setDuration(timeAnimIni);
				
				// true makes the shrink and the slide share one interpolator and start together.
				final AnimationSet set = new AnimationSet(true);
				set.addAnimation(anima1);
				set.addAnimation(anima2);
				// After the 150 ms shrink to 0.5, a 2x scale is added to the set, and 0.5 times 2
				// brings the size back to 1.0.
				anima1.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation arg0) {
						
						Animation animation3 = new ScaleAnimation(1f, 2f, 1f, 2f, pivotX, pivotY);
						animation3.setDuration(timeAnimIni/2);
						set.addAnimation(animation3);
					}
					
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}	
				});
				
				// On the set's end, the indicator adopts the tapped button's layout params and so
				// lands on it.
				set.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation arg0) {
						((ImageView)view).setImageResource(R.drawable.ordenaralfabetica);
						RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

						ordenar.setLayoutParams(lParams);
					}
					
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}	
				});
				// The animation runs on the indicator, not on the tapped button.
				ordenar.startAnimation(set);
				
			}
		});
		
		ordenarCita.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) 
			{	
				// Checks run in order: connected first, then isFinish. If either fails, a toast
				// appears instead and nothing is sorted or animated.
				if(((ListActivity) context).isConected == true){
					if(((ListActivity) context).isFinish == true){
							// In default mode, sortDefaultList runs only when isFinishDefault is
							// true, but the highlight and animation below still run when it is
							// false.
							if(((ListActivity) context).tipoOrdenaPorDefecto ){
								if(((ListActivity) context).isFinishDefault == true ){
									((ListActivity) context).sortDefaultList();
								}
							}else{
								((ListActivity) context).sortList();
							} 
						// Reverses the alphabetic branch: the other button gets the unselected
						// drawable and the two text colours swap.
						ordenarAlfabetic.setImageResource(R.drawable.ordenarcitas);
						textAuto.setTextColor(context.getResources().getColor(R.color.gray_logout));
						textNoAuto.setTextColor(context.getResources().getColor(R.color.blue_text_white));
						
						final int pivotX = view.getWidth() / 2;
						
						final int pivotY = view.getHeight() / 2;
						
						Animation anima1 = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, pivotX, pivotY);
						anima1.setDuration(timeAnimIni/2);
						
						// Here the distance is measured from the indicator's current left edge,
						// not from the other button. For example, 40 minus 200 gives a slide of
						// minus 80.
						int finX = (ordenarCita.getLeft() - ordenar.getLeft()) /2 ;
						Animation anima2 = new TranslateAnimation(0, finX,0,0);
						anima2.setDuration(timeAnimIni);
						
						final AnimationSet set = new AnimationSet(true);
						set.addAnimation(anima1);
						set.addAnimation(anima2);
						anima1.setAnimationListener(new AnimationListener(){
							@Override
							public void onAnimationEnd(Animation arg0) {
								Animation animation3 = new ScaleAnimation(1f, 2f, 1f, 2f, pivotX, pivotY);
								animation3.setDuration(timeAnimIni/2);
								set.addAnimation(animation3);
							}
							
							public void onAnimationRepeat(Animation arg0) {
								
							}
							@Override
							public void onAnimationStart(Animation arg0) {
								
							}	
						});
						
						// On the set's end, the tapped button gets the same ordenaralfabetica
						// drawable that the alphabetic branch uses for its selected state.
						set.setAnimationListener(new AnimationListener(){
							@Override
							public void onAnimationEnd(Animation arg0) {
					
								((ImageView)view).setImageResource(R.drawable.ordenaralfabetica);
								
								RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

								ordenar.setLayoutParams(lParams);
							}

							public void onAnimationRepeat(Animation arg0) {
								
							}
							@Override
							public void onAnimationStart(Animation arg0) {
								
							}	
						});
						ordenar.startAnimation(set);
					}else{
						// Shown while the activity reports the load as not finished.
						CharSequence texto = context.getResources().getString(R.string.esperar);
						Toast toast = Toast.makeText(context, texto, Toast.LENGTH_SHORT);
						toast.show();
					}
					
				}else{
					// Shown when the activity reports no connection.
					CharSequence texto = context.getResources().getString(R.string.noconectado);
					Toast toast = Toast.makeText(context, texto, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		
		// When sorting is off, the sort label is hidden and the list is pulled up over the sort
		// bar.
		if(((ListActivity) context).tipoOrdena != true){
			((ListActivity) context).textOrdenar.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ListActivity) context).mListView.getLayoutParams();
			// The offset is in density-scaled pixels. With a scale of 1.5, the top margin becomes
			// -150.
			lp.topMargin = (int) (-100 * ((ListActivity) context).scale);
			((ListActivity) context).mListView.setLayoutParams(lp);
		}
	}
	
	/**
	 * Same wiring and checks as animSortBtnList, with every cast and field read going to
	 * ListMultiPrestActivity.
	 */
	public void animSortBtnListMulti(final ImageView ordenar, final ImageView ordenarCita,final ImageView ordenarAlfabetic, final TextView textAuto, final TextView textNoAuto){
		 ordenar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
				}
			});
		
		ordenarAlfabetic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) 
			{
				((ListMultiPrestActivity) context).sortAlfaBtn();
				ordenarCita.setImageResource(R.drawable.ordenarcitas);
				textAuto.setTextColor(context.getResources().getColor(R.color.blue_text_white));
				textNoAuto.setTextColor(context.getResources().getColor(R.color.gray_logout));
				
				final int pivotX = view.getWidth() / 2;				
				final int pivotY = view.getHeight() / 2;
				
				Animation anima1 = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, pivotX, pivotY);
				anima1.setDuration(timeAnimIni/2);
				
				// Half of the alphabetic-to-date gap, as on the single list screen.
				int finX = (ordenarAlfabetic.getLeft() - ordenarCita.getLeft())/2;
				Animation anima2 = new TranslateAnimation(0, finX,0,0);
				anima2.setDuration(timeAnimIni);
				
				final AnimationSet set = new AnimationSet(true);
				set.addAnimation(anima1);
				set.addAnimation(anima2);
				anima1.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation arg0) {
						
						Animation animation3 = new ScaleAnimation(1f, 2f, 1f, 2f, pivotX, pivotY);
						animation3.setDuration(timeAnimIni/2);
						set.addAnimation(animation3);
					}
					
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}	
				});
				
				set.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation arg0) {
						((ImageView)view).setImageResource(R.drawable.ordenaralfabetica);
						RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

						ordenar.setLayoutParams(lParams);
					}
					
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}	
				});
				ordenar.startAnimation(set);
				
			}
		});
		
		ordenarCita.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) 
			{	
				// The same order of connection check before isFinish, each with its own toast.
				if(((ListMultiPrestActivity) context).isConected == true){
					if(((ListMultiPrestActivity) context).isFinish== true){
							if(((ListMultiPrestActivity) context).tipoOrdenaPorDefecto ){
								if(((ListMultiPrestActivity) context).isFinishDefault == true ){
									((ListMultiPrestActivity) context).sortDefaultList();
								}
							}else{
								((ListMultiPrestActivity) context).sortList();
							} 
						ordenarAlfabetic.setImageResource(R.drawable.ordenarcitas);
						textAuto.setTextColor(context.getResources().getColor(R.color.gray_logout));
						textNoAuto.setTextColor(context.getResources().getColor(R.color.blue_text_white));
						
						final int pivotX = view.getWidth() / 2;
						
						final int pivotY = view.getHeight() / 2;
						
						Animation anima1 = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, pivotX, pivotY);
						anima1.setDuration(timeAnimIni/2);
						
						// Measured from the indicator's current left edge to the tapped date
						// button, halved.
						int finX = (ordenarCita.getLeft() - ordenar.getLeft()) /2 ;
						Animation anima2 = new TranslateAnimation(0, finX,0,0);
						anima2.setDuration(timeAnimIni);
						
						final AnimationSet set = new AnimationSet(true);
						set.addAnimation(anima1);
						set.addAnimation(anima2);
						anima1.setAnimationListener(new AnimationListener(){
							@Override
							public void onAnimationEnd(Animation arg0) {
								Animation animation3 = new ScaleAnimation(1f, 2f, 1f, 2f, pivotX, pivotY);
								animation3.setDuration(timeAnimIni/2);
								set.addAnimation(animation3);
							}
							
							public void onAnimationRepeat(Animation arg0) {
							}
							@Override
							public void onAnimationStart(Animation arg0) {
								
							}	
						});
						
						set.setAnimationListener(new AnimationListener(){
							@Override
							public void onAnimationEnd(Animation arg0) {
								((ImageView)view).setImageResource(R.drawable.ordenaralfabetica);
								
								RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

								ordenar.setLayoutParams(lParams);
							}

							public void onAnimationRepeat(Animation arg0) {
							}
							@Override
							public void onAnimationStart(Animation arg0) {
							}	
						});
						ordenar.startAnimation(set);
					}else{
						CharSequence texto = context.getResources().getString(R.string.esperar);
						Toast toast = Toast.makeText(context, texto, Toast.LENGTH_SHORT);
						toast.show();
					}
				}else{
					CharSequence texto = context.getResources().getString(R.string.noconectado);
					Toast toast = Toast.makeText(context, texto, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		
		// Same label hiding and -100 times scale top margin when sorting is off.
		if(((ListMultiPrestActivity) context).tipoOrdena != true){
			((ListMultiPrestActivity) context).textOrdenar.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ListMultiPrestActivity) context).mListView.getLayoutParams();
			lp.topMargin = (int) (-100 * ((ListMultiPrestActivity) context).scale);
			((ListMultiPrestActivity) context).mListView.setLayoutParams(lp);
		}
	}
	
	
	
	/**
	 * Unlike the list methods, this one does not cast the context. The auto indicator starts
	 * hidden and appears on the first tap of either choice.
	 */
	public void animSortBtnConf(final ImageView auto, final ImageView autoNo, final ImageView autoYes){
		// One Configuration serves both listeners, so each tap reads the value the other one
		// wrote.
		final Configuration conf = new Configuration(context);
				
		// The stored flag picks which choice starts with the selected drawable: true marks
		// autoYes, false marks autoNo.
		if(conf.getAutoJson()){
			Boolean autoNoConf = true;
			autoYes.setImageResource(R.drawable.ordenaralfabetica);
		}else{
			Boolean autoNoConf = false;
			autoNo.setImageResource(R.drawable.ordenaralfabetica);
		}
		auto.setVisibility(View.INVISIBLE);
		
		autoNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) 
			{
				// The indicator is placed over the button matching the stored flag before the flag
				// is rewritten, so the slide starts from the previous choice. Writing the flag
				// first would place it on the tapped button.
				autoYes.setImageResource(R.drawable.ordenarcitas);
				if(conf.getAutoJson()){
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) autoYes.getLayoutParams();
					auto.setLayoutParams(lParams);
				}else{
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) autoNo.getLayoutParams();
					auto.setLayoutParams(lParams);
				}
				auto.setVisibility(View.VISIBLE);
				// Saves the "no" choice. A later tap on either button reads false here.
				conf.setAutoJson(false);
				
				
				final int pivotX = view.getWidth() / 2;				
				final int pivotY = view.getHeight() / 2;
				
				Animation anima1 = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, pivotX, pivotY);
				anima1.setDuration(timeAnimIni/2);
				
				// Half the gap from the indicator's left edge to autoNo's left edge.
				int finX = (autoNo.getLeft() - auto.getLeft())/2;
				Animation anima2 = new TranslateAnimation(0, finX,0,0);
				anima2.setDuration(timeAnimIni);
				
				final AnimationSet set = new AnimationSet(true);
				set.addAnimation(anima1);
				set.addAnimation(anima2);
				anima1.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation arg0) {
						
						Animation animation3 = new ScaleAnimation(1f, 2f, 1f, 2f, pivotX, pivotY);
						animation3.setDuration(timeAnimIni/2);
						set.addAnimation(animation3);
					}
					
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}	
				});
				
				// When the set ends, the tapped button is marked selected and the indicator moves
				// onto it.
				set.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation arg0) {
						((ImageView)view).setImageResource(R.drawable.ordenaralfabetica);
						RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

						auto.setLayoutParams(lParams);
					}
					
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
				});
				
				auto.startAnimation(set);
				
			}
		});
		
		// Mirrors the "no" listener, saving true and animating toward autoYes.
		autoYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) 
			{	
				// Clears the other choice's selected drawable before the indicator moves.
				autoNo.setImageResource(R.drawable.ordenarcitas);
				
				if(conf.getAutoJson()){
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) autoYes.getLayoutParams();
					auto.setLayoutParams(lParams);
				}else{
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) autoNo.getLayoutParams();
					auto.setLayoutParams(lParams);
				}
				// Written after the indicator is positioned from the old flag, for the same reason
				// as the "no" branch.
				conf.setAutoJson(true);
				auto.setVisibility(View.VISIBLE);
				
				
				final int pivotX = view.getWidth() / 2;
				
				final int pivotY = view.getHeight() / 2;
				
				Animation anima1 = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, pivotX, pivotY);
				anima1.setDuration(timeAnimIni/2);
				
				// Measured between the two buttons rather than from the indicator. With autoYes at
				// 200 and autoNo at 40, the slide is 80 pixels.
				int finX = (autoYes.getLeft() - autoNo.getLeft()) /2 ;
				Animation anima2 = new TranslateAnimation(0, finX,0,0);
				anima2.setDuration(timeAnimIni);
				
				final AnimationSet set = new AnimationSet(true);
				set.addAnimation(anima1);
				set.addAnimation(anima2);
				anima1.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation arg0) {
						Animation animation3 = new ScaleAnimation(1f, 2f, 1f, 2f, pivotX, pivotY);
						animation3.setDuration(timeAnimIni/2);
						set.addAnimation(animation3);
					}
					
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationStart(Animation arg0) {
					}	
				});
				
				set.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation arg0) {
						((ImageView)view).setImageResource(R.drawable.ordenaralfabetica);
						RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

						auto.setLayoutParams(lParams);
					}

					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationStart(Animation arg0) {
					}	
				});
				// Starts on the indicator, which was made visible just above so the slide can be
				// seen.
				auto.startAnimation(set);
			}
		});
	}
	
}
