/*
 * Builds the services screen of a ServicesActivity and the specialty panel that opens from it.
 * createService reads services through ORMLite DAOs and adds one icon per service. btn_sevicio
 * handles a tap on one of those icons. animEsp slides in a panel of specialties for the chosen
 * service, and each specialty row opens ListActivity. Every method casts the stored context to
 * ServicesActivity and reads or writes its public fields (idsServicio, idsEspecialidad,
 * codigosEsp, codEsp, idServicio and several layouts), so the calls share that activity's state.
 * The activity's flagList picks between the plan-based tables (CuadroMedicoRelacion, Servicio,
 * Especialidad) and the PA tables (ServicioPA, CuadroMedicoRelacionPA, EspecialidadPA).
 */
package com.torronia.sanitas.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torronia.sanitas.LineCallActivity;
import com.torronia.sanitas.ListActivity;
import com.torronia.sanitas.R;
import com.torronia.sanitas.ServicesActivity;
import com.torronia.sanitas.office.WebLoginActivity;
import com.torronia.sanitas.util.CuadroMedicoRelacion;
import com.torronia.sanitas.util.CuadroMedicoRelacionPA;
import com.torronia.sanitas.util.Especialidad;
import com.torronia.sanitas.util.EspecialidadPA;
import com.torronia.sanitas.util.Servicio;
import com.torronia.sanitas.util.ServicioPA;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no state of its own besides the context, so two instances built on the same activity act
 * on the same views and lists.
 */
public class ManageService {

	/**
	 * Cast to ServicesActivity on every use, so passing any other kind of Context makes the first
	 * method call fail with a ClassCastException.
	 */
	private Context context; 
	
	/**
	 * Only stores the activity; nothing is read or drawn until createService or animEsp is called.
	 */
	public ManageService(Context servActiv) {
		this.context = servActiv;
	}
	
	
	/**
	 * Clears only the icon container layoutVert; idsServicio and the specialty panel are left
	 * untouched, and createService replaces idsServicio when it runs.
	 */
	public void deleteService() {
		((ServicesActivity) context).layoutVert.removeAllViews();
	}
	
	/**
	 * The suppressions cover the String map cast through a raw Map to the Map<String, Object> that
	 * queryForFieldValues takes, and the raw Dao used for queryForId. The list of service ids is
	 * replaced first, so its duplicate checks only compare ids seen in this call.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void createService() {
		
		//Limpio el array de servicios
		((ServicesActivity) context).idsServicio = new ArrayList<String>();

		//Muestro los servicios existentes en el cuadro medico
		if(((ServicesActivity) context).flagList){
			
			// The city id from the activity's configuration is one of the three filters below, so
			// changing the city changes which services appear.
			String codCiudad = ((ServicesActivity) context).conf.getCiudadId();
			((ServicesActivity) context).titleServices.setText(((ServicesActivity) context).getString(R.string.directorio));	
			// Counts icons actually added, not relation rows, so a skipped duplicate or a missing
			// service does not shift the left/right pattern.
			int k = 0;
			try {
				Dao<CuadroMedicoRelacion, Integer> dao = ((ServicesActivity) context).getHelper().getCuadroMedicoRelacionDao();
				// ORMLite's queryForFieldValues matches rows where every entry in the map equals
				// its column, so a row must have this plan, this company and this city.
				Map<String, String> query = new HashMap<String, String>();
				
				//Condiciones de busqueda
				query.put("codPlan", ((ServicesActivity) context).codPlan);
				query.put("codEmpresa", ((ServicesActivity) context).codEmpresa);
				query.put("codCiudad", codCiudad);
				// Relation rows repeat a service once per specialty; for example, three rows with
				// the same codServicio and different specialties still produce one icon.
				List<CuadroMedicoRelacion> relacionesCuadroMedico = dao.queryForFieldValues((Map<String, Object>) (Map) query);

				if(!relacionesCuadroMedico.isEmpty()) {

					//Recorro las relaciones y obtengo la informacion de cada uno de los servicios
					for (int i = 0; i < relacionesCuadroMedico.size(); i++) {
						String idServ = relacionesCuadroMedico.get(i).getCodServicio();
						
						// idsServicio works as the seen-set for this pass; contains is a linear
						// scan, so the loop grows quadratically with the number of rows.
						if(!((ServicesActivity) context).idsServicio.contains(idServ)) {
							
							((ServicesActivity) context).idsServicio.add(idServ);
							// The id is recorded before the lookup, so when queryForId returns
							// null, later rows with that id are skipped as well and no icon is
							// drawn for it.
							Servicio serv = (Servicio) ((Dao) ((ServicesActivity) context).getHelper().getServicioDao()).queryForId(idServ);	
							
							if (serv != null) {
								
								//Obtengo la informacion de cada uno de los servicios y lo muestro
								String nameServ = serv.getNombre();
								// tipoOrdena is handed to addImageServices with the id and name;
								// the PA branch passes the fixed value "pa" in its place.
								String tipoOrdena = serv.getTipoordena();	
								
								//Permite mostrar imagenes a la izq y derecha.
								if (k % 4 == 0) {
									((ServicesActivity) context).addImageServices(true, tipoOrdena, idServ, nameServ);
								}
								else {
									((ServicesActivity) context).addImageServices(false, tipoOrdena, idServ, nameServ);
								}
								// The first argument is true when k is 0, 4, 8 and so on, and
								// false for the three icons in between; for example, the fifth
								// icon drawn (k = 4) gets true.
								k++;
							}
						}
					}
				}
			} catch (SQLException e) {
				// Any icons added before the failure stay on screen, and idsServicio keeps the ids
				// gathered up to that point.
				Log.e("SQLException", "Error buscando serv");
			}
		}
		else {
			//Muestro los servicios PA
			((ServicesActivity) context).titleServices.setText(((ServicesActivity) context).getString(R.string.puntos));
			// Separate counter for the PA branch, so the true/false pattern starts at zero here as
			// well.
			int k = 0;
			try {
				Dao<ServicioPA, Integer> dao = ((ServicesActivity) context).getHelper().getServicioPADao();
				// Reads every ServicioPA row with no plan, company or city filter, in the order
				// the DAO returns them.
				List<ServicioPA> servicios = (List<ServicioPA>) dao.queryForAll();
				
				if (!servicios.isEmpty()) {
					
					//Recorro los servicios
					for(int i = 0; i < servicios.size(); i++){
						
						ServicioPA serv = servicios.get(i);
						
						// Rows are skipped when null, but the counter is not advanced for them, so
						// the pattern stays tied to drawn icons.
						if(serv!= null) {
							
							//Obtengo la informacion de cada uno de los servicios y lo muestro
							String idServ = serv.getId();
							String nameServ = serv.getNombre();
							
							// One service name is shown as the upper-cased col_linea string
							// instead of its stored name; the comparison is exact and
							// case-sensitive.
							if (nameServ.equals("FONOSANITAS")) {
								nameServ = ((ServicesActivity) context).getString(R.string.col_linea).toUpperCase();
							}
							//Permite mostrar imagenes a la izq y derecha.
							if (k % 4 == 0) {
								((ServicesActivity) context).addImageServices(true, "pa", idServ, nameServ);
							}
							else {
								((ServicesActivity) context).addImageServices(false, "pa", idServ, nameServ);
							}
							// Advances only after an icon has been added, as in the other branch.
							k++;
						}
					}
				}
			} catch (SQLException e) {
				// Logs and returns; icons already added for earlier rows remain.
				Log.e("SQLException", "Error buscando serv pa");
			}
		}
	}
	
	/**
	 * Each icon is expected to be a LinearLayout whose first child is a RelativeLayout holding the
	 * circle ImageView at index 0 and the tinted icon at index 1; other layouts fail on these
	 * casts. In PA mode, id "2" opens LineCallActivity, "3" opens WebLoginActivity and any other
	 * id opens the specialty panel. In plan mode every id opens the panel.
	 */
	public void btn_sevicio(final View view, final String idServ, final String nameServ, final String tipoOrdena) {
		System.out.println("tomas ribera");
		
		//Boton de servicios con Especialidad
		if (((ServicesActivity) context).flagList) {
			// A first tap highlights, acts and schedules a reset; the else branch only runs if the
			// view is still selected, which happens on a second tap before the delayed reset
			// fires.
			if (!view.isSelected()) {				
				
				// Marking the view selected right away makes a quick second tap take the else path
				// instead of building the panel again.
				view.setSelected(true);
				((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.circuloseleccionado);
				((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(1)).setColorFilter(Color.argb(255, 255, 255, 255));				
				// Builds and animates the specialty panel for this service before the highlight is
				// undone.
				animEsp(idServ, nameServ, tipoOrdena);
				// The Handler posts to the looper of the calling thread, the UI thread for a
				// click; after 200 ms the circle and tint go back to normal and the view is
				// deselected.
				final Handler festHandler = new Handler();
				festHandler.postDelayed(new Runnable() {
					public void run() {
						((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.circulo);
						((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(1)).clearColorFilter();
						view.setSelected(false);
					}   
				}, 200);  

			} else {
				((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.circulo);
				((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(1)).clearColorFilter();
				((ServicesActivity) context).layoutEspecialidad.removeView(((ServicesActivity) context).scroll);
				// This path also detaches the activity's scroll from layoutEspecialidad, hiding
				// the specialty list that the first tap filled.
				view.setSelected(false);
			}
		}
		else {
			
			//Boton de Servicios PA
			if (idServ.equals("2")) {
				// Same toggle as above, but with a 400 ms reset that also clears isSelectedServ on
				// the activity, a flag the 200 ms resets do not touch.
				if (!view.isSelected()) {

					view.setSelected(true);
					((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.circuloseleccionado);
					((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(1)).setColorFilter(Color.argb(255, 255, 255, 255));
					// The activity is started while the icon still shows as highlighted; the
					// delayed task restores it afterwards.
					Intent intent = new Intent((ServicesActivity) context, LineCallActivity.class);
					((ServicesActivity) context).startActivity(intent);
					final Handler festHandler = new Handler();
					festHandler.postDelayed(new Runnable() {
						public void run() {
							((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.circulo);
							((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(1)).clearColorFilter();
							view.setSelected(false);
							((ServicesActivity) context).isSelectedServ = false;
						}   
					}, 400);  
					
				} else {
					((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.circulo);
					((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(1)).clearColorFilter();
					// Unlike the specialty branches, this path does not touch the scroll, because
					// no panel was opened for this id.
					view.setSelected(false);
				}
			}
			//Boton de Oficinas de Atencion
			else if (idServ.equals("3")) {
				if (!view.isSelected()) {

					view.setSelected(true);
					((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.circuloseleccionado);
					((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(1)).setColorFilter(Color.argb(255, 255, 255, 255));
					// Same pattern as the "2" branch, opening WebLoginActivity.
					Intent intent = new Intent((ServicesActivity) context, WebLoginActivity.class);
					((ServicesActivity) context).startActivity(intent);
					final Handler festHandler = new Handler();
					festHandler.postDelayed(new Runnable() {
						public void run() {
							((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.circulo);
							((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(1)).clearColorFilter();
							view.setSelected(false);
							((ServicesActivity) context).isSelectedServ = false;
						}   
					}, 400); 
					
				} else {
					((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.circulo);
					((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(1)).clearColorFilter();
					// Only restores the icon's look; no panel or scroll is involved here.
					view.setSelected(false);
				}
			}
			//Boton de Especialidades
			else {
				if (!view.isSelected()) {

					view.setSelected(true);
					((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.circuloseleccionado);
					((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(1)).setColorFilter(Color.argb(255, 255, 255, 255));					
					// Any PA id other than "2" and "3" reaches animEsp, which then takes its PA
					// branch because flagList is false.
					animEsp(idServ, nameServ, tipoOrdena); 
					final Handler festHandler = new Handler();
					festHandler.postDelayed(new Runnable() {
						public void run() {
							((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.circulo);
							((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(1)).clearColorFilter();
							view.setSelected(false);
						}   
					}, 200);  
					
				} else {
					((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.circulo);
					((ImageView) ((RelativeLayout)((LinearLayout)view).getChildAt(0)).getChildAt(1)).clearColorFilter();
					((ServicesActivity) context).layoutEspecialidad.removeView(((ServicesActivity) context).scroll);
					// Detaches the scroll in the same way as the plan-mode branch.
					view.setSelected(false);
				}
			}
		}	

	}
	
	/**
	 * Resets the specialty state on the activity, attaches and slides in layoutEspecialidad, adds
	 * a title, then adds one clickable row per distinct specialty of the service to the activity's
	 * layout. Each row opens ListActivity with the chosen specialty. The suppressions again cover
	 * the raw map cast and the raw Dao.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void animEsp(final String idServ, final String nameServ, final String tipoOrdena) {		
		
		//Oculta el teclado si esta abierto
		InputMethodManager imm = (InputMethodManager)((ServicesActivity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the focused window, so a keyboard opened elsewhere on the
		// screen does not cover the panel.
		imm.hideSoftInputFromWindow(((ServicesActivity) context).getCurrentFocus().getWindowToken(), 0);
		
		//Almacena id del servicio
		((ServicesActivity) context).idsEspecialidad = new ArrayList<String>();
		((ServicesActivity) context).idServicio = idServ;
		
		//Limpia el array de especialidades
		((ServicesActivity) context).codigosEsp.clear();
		
		// Same city filter as createService, so the panel lists specialties for the city whose
		// services were shown.
		String codCiudad = ((ServicesActivity) context).conf.getCiudadId();
		
		//Parametros de los TextView y los linearlayout
		LinearLayout.LayoutParams lpTextLinearTop = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins are multiplied by the activity's scale and truncated to int; for example, scale
		// 1.5 gives 25 * 1.5 = 37.5 and then 37 px, with a top margin of 22 px.
		lpTextLinearTop.leftMargin = (int)(25 * ((ServicesActivity) context).scale);
		lpTextLinearTop.topMargin = (int)(15 * ((ServicesActivity) context).scale);

		// Shared by every service-name line below the specialty names, giving each row a bottom
		// gap to its divider.
		LinearLayout.LayoutParams lpTextLinearBottom = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpTextLinearBottom.bottomMargin = (int)(15 * ((ServicesActivity) context).scale);
		lpTextLinearBottom.leftMargin = (int)(25 * ((ServicesActivity) context).scale);

		// Centered wrap-content params used only for the panel title, with 20 units of space above
		// and below.
		LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpText.gravity = Gravity.CENTER_HORIZONTAL;
		lpText.topMargin = (int)(20 * ((ServicesActivity) context).scale);
		lpText.bottomMargin = (int)(20 * ((ServicesActivity) context).scale);

		// Starts the panel shifted down by layoutServEsp's bottom coordinate and moves it to its
		// place over 700 ms. The overshoot interpolator with tension 1.0 lets it slightly pass its
		// final spot before settling. The panel is attached only when it is not already a child of
		// layoutServEsp, so a second call does not add it twice.
		Animation animationTrans = new TranslateAnimation(0, 0, ((ServicesActivity) context).layoutServEsp.getBottom(), 0);
		animationTrans.setDuration(700);
		animationTrans.setInterpolator(new OvershootInterpolator(1.0f));

		//Evita que se duplique el layout en la vista.
		if (((ServicesActivity) context).layoutEspecialidad.getParent() != ((ServicesActivity) context).layoutServEsp) {
			((ServicesActivity) context).layoutServEsp.addView(((ServicesActivity) context).layoutEspecialidad);
		}
		//Layout que se muestra al presionar un servicio
		((ServicesActivity) context).layoutEspecialidad.startAnimation(animationTrans);

		//Titulo de Seleccionar especialidades
		final TextView textTitleEsp = new TextView(((ServicesActivity) context));
		textTitleEsp.setLayoutParams(lpText);
		textTitleEsp.setGravity(Gravity.CENTER_HORIZONTAL);

		// The title text depends on the mode: title_esp for plan services and title_oficinas_esp
		// for PA services.
		if(((ServicesActivity) context).flagList){
			textTitleEsp.setText(R.string.title_esp);
		}
		else {
			textTitleEsp.setText(R.string.title_oficinas_esp);
		}
		textTitleEsp.setTextColor(((ServicesActivity) context).getResources().getColor(R.color.blue_text_white));
		// SP units follow the user's font-size setting as well as screen density.
		textTitleEsp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
		textTitleEsp.setTypeface(((ServicesActivity) context).fontRegular);
		((ServicesActivity) context).layoutEspecialidad.addView(textTitleEsp);

		// Plan mode. The scroll is attached only when it has no parent, because a view can be
		// added to only one parent at a time.
		if(((ServicesActivity) context).flagList){
			//obtiene las especialidades
			
			//Evita que se duplique el scroll en la vista.
			if (((ServicesActivity) context).scroll.getParent() == null) {
				((ServicesActivity) context).layoutEspecialidad.addView(((ServicesActivity) context).scroll);
			}
			
			try {	
				Dao<CuadroMedicoRelacion, Integer> dao = ((ServicesActivity) context).getHelper().getCuadroMedicoRelacionDao();
				Map<String, String> query = new HashMap<String, String>();
				
				//Condiciones de busqueda
				query.put("codPlan", ((ServicesActivity) context).codPlan);
				query.put("codEmpresa", ((ServicesActivity) context).codEmpresa);
				// Same filters as createService plus the chosen service, so only this service's
				// relation rows come back.
				query.put("codServicio", idServ);
				query.put("codCiudad", codCiudad);
				List<CuadroMedicoRelacion> relacionesCuadroMedico = dao.queryForFieldValues((Map<String, Object>) (Map) query);

				if (!relacionesCuadroMedico.isEmpty()) {

					// One LayoutParams object is shared by every row LinearLayout created in the
					// loop below.
					LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					ArrayList<Especialidad> listEspecialidad = new ArrayList<Especialidad>();

					//Recorro las especialidades
					for(int i= 0; i<relacionesCuadroMedico.size();i++){
						String idEsp = relacionesCuadroMedico.get(i).getCodEspecialidad();

						// idsEspecialidad was replaced at the start of this call, so duplicates
						// are removed only among rows for this service.
						if(!((ServicesActivity) context).idsEspecialidad.contains(idEsp)) {

							((ServicesActivity) context).idsEspecialidad.add(idEsp);

							// As in createService, an id is recorded before its lookup, so a
							// specialty missing from its table is skipped for every later row with
							// that id.
							Especialidad especialidad = (Especialidad) ((Dao) ((ServicesActivity) context).getHelper().getEspecialidadDao()).queryForId(idEsp);

							if (especialidad != null) {
								listEspecialidad.add(especialidad);
							}
						}
					}

					//ordeno por orden alfabetico
					listEspecialidad = ((ServicesActivity) context).sortEspe(listEspecialidad);

					LinearLayout.LayoutParams lpTextLinearTopAll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lpTextLinearTopAll.leftMargin = (int)(15 * ((ServicesActivity) context).scale);
					lpTextLinearTopAll.topMargin = (int)(15 * ((ServicesActivity) context).scale);
					lpTextLinearTopAll.bottomMargin = (int)(25 * ((ServicesActivity) context).scale);

					// The string comparison is exact: only "05" skips the leading divider, while
					// an id of "5" would still get one.
					if (!idServ.equals("05")) {
						//Linea divisora de todas las especialidades
						LinearLayout.LayoutParams lpLineAll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						ImageView lineAll = new ImageView(((ServicesActivity) context));
						lineAll.setLayoutParams(lpLineAll);
						lineAll.setImageResource(R.drawable.lineadivide);
						((ServicesActivity) context).layout.addView(lineAll);
					}



					//Muestra el texto de la especialidad y del servicio
					for (int i = 0; i < listEspecialidad.size(); i++) {
						// Each row is a vertical LinearLayout with the specialty name at child 0
						// and the service name at child 1, followed by a divider. The click
						// handler recolours these children by index, so their order must stay as
						// is.
						final Especialidad especialidad = listEspecialidad.get(i);

						final LinearLayout layoutItem = new LinearLayout(((ServicesActivity) context));
						layoutItem.setLayoutParams(lpItem);
						layoutItem.setOrientation(LinearLayout.VERTICAL);
						((ServicesActivity) context).layout.addView(layoutItem);
						
						final TextView textEsp = new TextView(((ServicesActivity) context));
						textEsp.setLayoutParams(lpTextLinearTop);
						textEsp.setText(especialidad.getNombre());
						textEsp.setTextColor(((ServicesActivity) context).getResources().getColor(R.color.blue_text_white));
						textEsp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						textEsp.setTypeface(((ServicesActivity) context).fontLight);
						layoutItem.addView(textEsp);						
												
						TextView textServ = new TextView(((ServicesActivity) context));
						textServ.setLayoutParams(lpTextLinearBottom);						
						// Every row repeats the same service name under its own specialty name.
						textServ.setText(nameServ);						
						textServ.setTextColor(((ServicesActivity) context).getResources().getColor(R.color.gray_logout));
						textServ.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
						textServ.setTypeface(((ServicesActivity) context).fontLight);
						layoutItem.addView(textServ);

						LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						ImageView line = new ImageView(((ServicesActivity) context));
						line.setLayoutParams(lpLine);
						line.setImageResource(R.drawable.lineadivide);
						((ServicesActivity) context).layout.addView(line);

						//Al presionar sobre cada uno de los items
						layoutItem.setOnClickListener(new View.OnClickListener() {
							// A tap on an unselected row records the id, highlights the row, shows
							// a progress dialog, saves the selection to conf and starts
							// ListActivity. The 300 ms reset below is posted on every tap,
							// including taps on a row that is already selected.
							@SuppressWarnings("deprecation")
							@Override
							public void onClick(final View v) {
								// Selection guards only the launch; a second tap within 300 ms
								// starts nothing more but schedules one more reset.
								if (!v.isSelected()) {
									//Almacena el codigo de la especialidad
									((ServicesActivity) context).codEsp = especialidad.getId();
									((ServicesActivity) context).codigosEsp.add(((ServicesActivity) context).codEsp);

									//Cambia el color
									v.setBackgroundColor(((ServicesActivity) context).getResources().getColor(R.color.color_app));
									((TextView)((LinearLayout)v).getChildAt(0)).setTextColor(Color.WHITE);
									((TextView)((LinearLayout)v).getChildAt(1)).setTextColor(Color.WHITE);

									//Se le agrega el estado de seleccion
									v.setSelected(true);
									//Si no se selecciono alguna especialidad se muestra un aviso
									if (((ServicesActivity) context).codigosEsp.isEmpty()) {
										// Shown only if codigosEsp is empty at this point.
										Toast.makeText(((ServicesActivity) context), ((ServicesActivity) context).getResources().getText(R.string.error_select_especialidad), Toast.LENGTH_SHORT).show();
									}
									else {
										//Abre el activity con la lista respectiva
										ServicesActivity.progressBar = new ProgressDialog(((ServicesActivity) context));
										// Kept in a static field of ServicesActivity so code
										// outside this method can reach the dialog; it is not
										// cancelable, so the back key does not dismiss it.
										ServicesActivity.progressBar.setCancelable(false);
										ServicesActivity.progressBar.setMessage(((ServicesActivity) context).getResources().getString(R.string.cargando));
										ServicesActivity.progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										ServicesActivity.progressBar.show();

										//Almacena la lista de codigos de especialidades.
										((ServicesActivity) context).conf.setEspecialidadesId(((ServicesActivity) context).codigosEsp);

										// Extras: flag mirrors flagList. tipoOrdena "2" sends
										// tipoOrdena=false and no default flag. "3" sends
										// tipoOrdena=true and tipoOrdenaPorDefecto=true. Any other
										// value, "pa" for example, sends true and false.
										Intent mainIntent = new Intent(((ServicesActivity) context), ListActivity.class);
										if(((ServicesActivity) context).flagList){
											mainIntent.putExtra("flag", true);
										}
										else {
											mainIntent.putExtra("flag", false);}
										mainIntent.putExtra("servicio", nameServ);
										mainIntent.putExtra("idservicio", ((ServicesActivity) context).idServicio);
										if(tipoOrdena.equals("2")){
											mainIntent.putExtra("tipoOrdena", false);
										}
										else {
											if (tipoOrdena.equals("3")) {
												mainIntent.putExtra("tipoOrdenaPorDefecto", true);
											}
											else {
												mainIntent.putExtra("tipoOrdenaPorDefecto", false);	
											}		
											mainIntent.putExtra("tipoOrdena", true);									
										}

										((ServicesActivity) context).startActivity(mainIntent);
									}
								}
								// After 300 ms the row goes back to a transparent background and
								// its normal text colours, this specialty's id is removed from
								// codigosEsp, and codEsp is set to null.
								final Handler festHandler = new Handler();
								festHandler.postDelayed(new Runnable() {
									public void run() {
										
										//Cambia el color
										v.setBackgroundColor(Color.TRANSPARENT);		        		
										((ServicesActivity) context).codEsp = especialidad.getId();
										((ServicesActivity) context).codigosEsp.remove(((ServicesActivity) context).codEsp);
										((ServicesActivity) context).codEsp = null;									
										v.setSelected(false);

										((TextView)((LinearLayout)v).getChildAt(0)).setTextColor(((ServicesActivity) context).getResources().getColor(R.color.blue_text_white));
										((TextView)((LinearLayout)v).getChildAt(1)).setTextColor(((ServicesActivity) context).getResources().getColor(R.color.gray_logout));
									}   
								}, 300);  
							}
						});
					}
				}
			} catch (SQLException e) {
				// Rows added before the failure stay in the layout, while the title and the
				// attached scroll remain.
				Log.e("SQLException", "Error buscando espe");
			}
		}
		else{
			//Obtiene las especialidades PA
			
			//Evita que se duplique el scroll en la vista.
			if (((ServicesActivity) context).scroll.getParent() == null) {
				((ServicesActivity) context).layoutEspecialidad.addView(((ServicesActivity) context).scroll);
			}
			
			// PA mode. Unlike the plan query, this one has no plan filter: only company, service
			// and city.
			try {
				Dao<CuadroMedicoRelacionPA, Integer> dao = ((ServicesActivity) context).getHelper().getCuadroMedicoRelacionPADao();
				Map<String, String> query = new HashMap<String, String>();
				
				//Condiciones de busqueda
				query.put("codEmpresa", ((ServicesActivity) context).codEmpresa);
				query.put("codServicio", idServ);
				query.put("codCiudad", codCiudad);
				List<CuadroMedicoRelacionPA> relacionesCuadroMedico = dao.queryForFieldValues((Map<String, Object>) (Map) query);

				if (!relacionesCuadroMedico.isEmpty()) {

					LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					ArrayList<EspecialidadPA> listEspecialidad = new ArrayList<EspecialidadPA>();
					// Created empty for each PA call.
					ArrayList<String> listIdServ = new ArrayList<String>();

					//Recorro las especialidades
					for(int i= 0; i<relacionesCuadroMedico.size();i++){
						String idEsp = relacionesCuadroMedico.get(i).getCodEspecialidad();

						// Shares the same idsEspecialidad seen-list with the plan branch; it was
						// reset at the top of this call.
						if(!((ServicesActivity) context).idsEspecialidad.contains(idEsp)) {

							((ServicesActivity) context).idsEspecialidad.add(idEsp);

							EspecialidadPA especialidad = (EspecialidadPA) ((Dao) ((ServicesActivity) context).getHelper().getEspecialidadPADao()).queryForId(idEsp);

							if (especialidad != null) {
								listEspecialidad.add(especialidad);
							}
						}
					}
					//Ordeno por orden alfabetico
					listEspecialidad = ((ServicesActivity) context).sortEspePA(listEspecialidad);

					LinearLayout.LayoutParams lpTextLinearTopAll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lpTextLinearTopAll.leftMargin = (int)(15 * ((ServicesActivity) context).scale);
					lpTextLinearTopAll.topMargin = (int)(15 * ((ServicesActivity) context).scale);
					lpTextLinearTopAll.bottomMargin = (int)(25 * ((ServicesActivity) context).scale);

					//Linea divisora de todas las especialidades
					LinearLayout.LayoutParams lpLineAll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// In PA mode the leading divider is always added, with no id exception.
					ImageView lineAll = new ImageView(((ServicesActivity) context));
					lineAll.setLayoutParams(lpLineAll);
					lineAll.setImageResource(R.drawable.lineadivide);
					((ServicesActivity) context).layout.addView(lineAll);

					//Muestra el texto de la especialidad y del servicio
					for (int i = 0; i < listEspecialidad.size(); i++) {
						// Same row structure as the plan branch, and the click handler here relies
						// on the same child indexes.
						final EspecialidadPA especialidad = listEspecialidad.get(i);

						final LinearLayout layoutItem = new LinearLayout(((ServicesActivity) context));
						layoutItem.setLayoutParams(lpItem);
						layoutItem.setOrientation(LinearLayout.VERTICAL);
						((ServicesActivity) context).layout.addView(layoutItem);

						final TextView textEsp = new TextView(((ServicesActivity) context));
						textEsp.setLayoutParams(lpTextLinearTop);
						textEsp.setText(especialidad.getNombre());
						textEsp.setTextColor(((ServicesActivity) context).getResources().getColor(R.color.blue_text_white));
						textEsp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						textEsp.setTypeface(((ServicesActivity) context).fontLight);
						layoutItem.addView(textEsp);						

						TextView textServ = new TextView(((ServicesActivity) context));
						textServ.setLayoutParams(lpTextLinearBottom);
						textServ.setText(nameServ);						
						textServ.setTextColor(((ServicesActivity) context).getResources().getColor(R.color.gray_logout));
						textServ.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
						textServ.setTypeface(((ServicesActivity) context).fontLight);
						layoutItem.addView(textServ);

						LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						ImageView line = new ImageView(((ServicesActivity) context));
						line.setLayoutParams(lpLine);
						line.setImageResource(R.drawable.lineadivide);
						((ServicesActivity) context).layout.addView(line);

						//Al presionar sobre cada uno de los items
						layoutItem.setOnClickListener(new View.OnClickListener() {
							// Same flow as the plan-mode handler; the only difference is that the
							// reset restores a white background instead of a transparent one.
							@SuppressWarnings("deprecation")
							@Override
							public void onClick(final View v) {
								if (!v.isSelected()) {
									//Almacena el codigo de la especialidad
									((ServicesActivity) context).codEsp = especialidad.getId();
									((ServicesActivity) context).codigosEsp.add(((ServicesActivity) context).codEsp);

									//Cambia el color
									v.setBackgroundColor(((ServicesActivity) context).getResources().getColor(R.color.color_app));
									((TextView)((LinearLayout)v).getChildAt(0)).setTextColor(Color.WHITE);
									((TextView)((LinearLayout)v).getChildAt(1)).setTextColor(Color.WHITE);

									//Se le agrega el estado de seleccion
									v.setSelected(true);
									//Si no se selecciono alguna especialidad se muestra un aviso
									if (((ServicesActivity) context).codigosEsp.isEmpty()) {
										Toast.makeText(((ServicesActivity) context), ((ServicesActivity) context).getResources().getText(R.string.error_select_especialidad), Toast.LENGTH_SHORT).show();
									}
									else {
										//Abre el activity con la lista respectiva
										ServicesActivity.progressBar = new ProgressDialog(((ServicesActivity) context));
										ServicesActivity.progressBar.setCancelable(false);
										ServicesActivity.progressBar.setMessage(((ServicesActivity) context).getResources().getString(R.string.cargando));
										ServicesActivity.progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										ServicesActivity.progressBar.show();

										//Almacena la lista de codigos de especialidades.
										((ServicesActivity) context).conf.setEspecialidadesId(((ServicesActivity) context).codigosEsp);

										Intent mainIntent = new Intent(((ServicesActivity) context), ListActivity.class);
										if(((ServicesActivity) context).flagList){
											mainIntent.putExtra("flag", true);
										}
										else {
											mainIntent.putExtra("flag", false);}
										mainIntent.putExtra("servicio", nameServ);
										mainIntent.putExtra("idservicio", ((ServicesActivity) context).idServicio);
										// Same mapping of tipoOrdena to the tipoOrdena and
										// tipoOrdenaPorDefecto extras as in the plan branch.
										if(tipoOrdena.equals("2")){
											mainIntent.putExtra("tipoOrdena", false);
										}
										else {
											if (tipoOrdena.equals("3")) {
												mainIntent.putExtra("tipoOrdenaPorDefecto", true);
											}
											else {
												mainIntent.putExtra("tipoOrdenaPorDefecto", false);	
											}		
											mainIntent.putExtra("tipoOrdena", true);									
										}

										((ServicesActivity) context).startActivity(mainIntent);
									}
								}
								// Also posted for taps on an already selected row, so each tap
								// schedules its own reset.
								final Handler festHandler = new Handler();
								festHandler.postDelayed(new Runnable() {
									public void run() {
										//Cambia el color
										v.setBackgroundColor(Color.WHITE);
										((TextView)((LinearLayout)v).getChildAt(0)).setTextColor(((ServicesActivity) context).getResources().getColor(R.color.blue_text_white));
										((TextView)((LinearLayout)v).getChildAt(1)).setTextColor(((ServicesActivity) context).getResources().getColor(R.color.gray_logout));
										((ServicesActivity) context).codEsp = especialidad.getId();
										((ServicesActivity) context).codigosEsp.remove(((ServicesActivity) context).codEsp);
										((ServicesActivity) context).codEsp = null;									
										v.setSelected(false);
									}   
								}, 300);  
							}
						});
					}
				}
			} catch (SQLException e) {
				// Logs only; the panel stays open with whatever rows were added before the error.
				Log.e("SQLException", "Error buscando especialidad pa");
			}
		}
		
		// Centered params with a top margin of 10 units times scale; for example, scale 3.0 gives
		// 30 px.
		LinearLayout.LayoutParams lpBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpBtn.gravity = Gravity.CENTER_HORIZONTAL;
		lpBtn.topMargin = (int)(10 * ((ServicesActivity) context).scale);		
	
		
	}
}
