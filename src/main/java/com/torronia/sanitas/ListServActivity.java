package com.torronia.sanitas;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.util.CuadroMedicoRelacion;
import com.torronia.sanitas.util.CuadroMedicoRelacionPA;
import com.torronia.sanitas.util.DbHelper;
import com.torronia.sanitas.util.Especialidad;
import com.torronia.sanitas.util.EspecialidadPA;
import com.torronia.sanitas.util.Servicio;
import com.torronia.sanitas.util.ServicioPA;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @class: ListServActivity
 * @description: This class is in charge of listing the services available for the professionals.
 * **/
public class ListServActivity extends Activity
{
	private String idPrest;
	private Boolean directorio;
	private BaseAdapter adapterList = null;
	private ArrayList <String> especialidades = new ArrayList <String> ();
	private ArrayList <String> especialidadesShow = new ArrayList <String> ();
	private Set <String> servicios = new HashSet <String> ();
	private ArrayList <String> datosServ;
	private HashMap <String, ArrayList <String>> servicioEspecialidades;
	private HashMap <String, ArrayList <ArrayList <String>>> datosEspecialidades;
	private ArrayList <String> especialidadMap = new ArrayList <String> ();
	private String codPlan;
	private ArrayList<String> dirTel = new ArrayList <String> ();
	private ArrayList<ArrayList<String>> datosEsp = new ArrayList<ArrayList<String>> ();
	
	private Configuration conf;
	private LinearLayout layout;
	private Typeface fontRegular;
	private float scale;

	private DbHelper mDBHelper;


	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		/* Setting the content view. */
        super.onCreate(savedInstanceState);
        // Margins below are given in dp and multiplied by this density to get pixels; at density
        // 2.0, 15f becomes 30 px.
        setContentView(R.layout.activity_list_serv);
        scale = getResources ().getDisplayMetrics ().density;
        
        layout = (LinearLayout) findViewById (R.id.layout_list_serv);
                
        /* Getting the ID of the professional. */
        idPrest = getIntent ().getStringExtra ("idPrest");
        
        /* Knowing which kind of plan is for this professional. */
        directorio = getIntent ().getBooleanExtra ("directorio", true);
        
        fontRegular = Typeface.createFromAsset (getAssets (), "font/Roboto-Regular.ttf");
        
        /* Just initializing the structures. */
        servicioEspecialidades = new HashMap <String, ArrayList <String>> ();
        datosEspecialidades = new HashMap <String, ArrayList <ArrayList <String>>> ();
        /* Just to access to the ID of the plan. */
        conf = new Configuration (this);
        /* Getting the ID of the plan of the subscriber. */
        codPlan = conf.getPlanId ();
        
		try 
        {
			if (directorio)
			{
				Dao<CuadroMedicoRelacion, Integer> dao = getHelper().getCuadroMedicoRelacionDao();
				
				HashMap<String, String> data = new HashMap<String, String>();
				data.put ("codPlan", codPlan);
				data.put ("codPrestador", idPrest);
				List<CuadroMedicoRelacion> relacionesCuadroMedicos = null;

				// The raw Map cast lets a String-valued map pass as the Object-valued map the DAO
				// expects; only rows matching both the plan and the provider are returned.
				relacionesCuadroMedicos = dao.queryForFieldValues((Map<String, Object>) (Map) data);
				
				// With no matching rows nothing is added, and the screen keeps only what the
				// layout file defines.
				if (!relacionesCuadroMedicos.isEmpty())
				{
					/* Finding the ID of the service and the ID of the specialization. */
					for (int i = 0; i < relacionesCuadroMedicos.size(); i++)
					{
						String idServ = relacionesCuadroMedicos.get(i).getCodServicio();
						String idEsp = relacionesCuadroMedicos.get(i).getCodEspecialidad();
						
						System.out.println ("ids " + idEsp);
						
						// A new list per row, since each one is stored as its own address and
						// phone pair.
						dirTel = new ArrayList <String> ();
						dirTel.add (relacionesCuadroMedicos.get (i).getDir ());
						dirTel.add (relacionesCuadroMedicos.get (i).getTel ());
						
						// Addresses are grouped by specialization only, so a specialization shown
						// under several services lists every address found for it.
						if (datosEspecialidades.containsKey (idEsp))
							datosEsp = datosEspecialidades.get (idEsp);
						else
							datosEsp = new ArrayList<ArrayList<String>> ();
						
						System.out.println ("tomas dir tel " + idEsp);
						System.out.println (dirTel);

						datosEsp.add (dirTel);
						datosEspecialidades.put (idEsp, datosEsp);
						
						if (servicioEspecialidades.containsKey (idServ))
							especialidadMap = servicioEspecialidades.get (idServ);
						else
							especialidadMap = new ArrayList <String> ();

						// A specialization is kept once per service, while its address list still
						// gets one entry per matching row.
						if (!especialidadMap.contains (idEsp))
							especialidadMap.add (idEsp);
						
						servicioEspecialidades.put (idServ, especialidadMap);
					}
				
					// These parameter objects are shared by many views, so changing one later
					// changes every view that uses it.
					LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams lpData = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lpImage.leftMargin = (int)(scale*15f);
					
					/* Setting the parameters of the text view. */
					LinearLayout.LayoutParams lpTextLinearTopAll = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lpTextLinearTopAll.leftMargin = (int)(scale*15f);
					lpTextLinearTopAll.topMargin = (int)(scale*15f);
					
					/* Setting the parameters of the line. */
					LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					/* Setting the parameters of the text view. */
					LinearLayout.LayoutParams lpTextLinearBottom = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lpTextLinearBottom.bottomMargin = (int)(scale*6f);
					lpTextLinearBottom.leftMargin = (int)(scale*35f);
					lpTextLinearBottom.topMargin = (int)(scale*10f);
					lpTextLinearBottom.rightMargin = (int)(scale*10f);

					/* Setting the parameters of the telephones in the bottom layout. */
					LinearLayout.LayoutParams lpTelLinearBottom = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lpTelLinearBottom.leftMargin = (int)(scale*35f);
					
					LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lpText.topMargin = (int)(scale*10f);
					LinearLayout.LayoutParams lpTel = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams lpTelText = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lpTelText.bottomMargin = (int)(scale*6f);
					
					/* Going through the services of the professional. */
					servicios = servicioEspecialidades.keySet ();

					// Services come from a HashMap key set, so their display order is not defined.
					for (Iterator <String> iterator = servicios.iterator (); iterator.hasNext ();)
					{
						String idServ = (String) iterator.next ();
						/* Knowing the name of the service. */
						Servicio servicio = (Servicio) ((Dao) getHelper().getServicioDao()).queryForId(idServ);
						
						if (servicio != null)
						{
							TextView textEspAll = new TextView (this);
							textEspAll.setLayoutParams (lpTextLinearTopAll);
							textEspAll.setText (servicio.getNombre ());
							textEspAll.setTextColor (getResources().getColor(R.color.blue_text_white));
							textEspAll.setTextSize (TypedValue.COMPLEX_UNIT_SP, 17f);
							textEspAll.setTypeface (fontRegular);
							
							layout.addView (textEspAll);
							
							/* Setting the image that will be used as the divider. */
							ImageView line = new ImageView (this);
							line.setLayoutParams (lpLine);
							line.setImageResource (R.drawable.lineadivide);
							
							/* Adding the line (divider) to the layout.*/
							layout.addView (line);

							/* Getting the list of IDs of the specializations associated with each service. */
							especialidades = servicioEspecialidades.get (idServ);
					
							/* Going through the list of IDs of the specializations of the professional. */
							for (int i = 0; i < especialidades.size (); i++)
							{
								String idEsp = especialidades.get (i);
								/* Knowing the name of the specialization. */
								Especialidad especialidad = (Especialidad)((Dao) getHelper().getEspecialidadDao()).queryForId(idEsp);
								
								if (especialidad != null)
								{
									/* Expandable row for the specialization. */
									LinearLayout layoutItem = new LinearLayout (this);
									// Each row is a horizontal layout whose child 0 is the icon
									// and child 1 the data column; the click handler relies on
									// exactly this order.
									layoutItem.setLayoutParams (lpItem);
									layoutItem.setOrientation (LinearLayout.HORIZONTAL);
									layout.addView (layoutItem);
	
									/* Setting the image of the plus icon. */
									ImageView plus = new ImageView (this);
									plus.setLayoutParams (lpImage);
									plus.setImageResource (R.drawable.mas);
									layoutItem.addView (plus);
	
									LinearLayout layoutData = new LinearLayout (this);
									layoutData.setLayoutParams (lpData);
									layoutData.setOrientation (LinearLayout.VERTICAL);
									layoutItem.addView (layoutData);
	
									/* Setting up the text view for the specialization. */
									TextView textEsp = new TextView (this);
									textEsp.setLayoutParams (lpTextLinearBottom);
									textEsp.setText (especialidad.getNombre ());
									textEsp.setTextColor (getResources().getColor(R.color.gray_logout));
									textEsp.setTextSize (TypedValue.COMPLEX_UNIT_SP, 13f);
									textEsp.setTypeface (fontRegular);
									
									layoutData.addView (textEsp);
									
									ImageView line1 = new ImageView (this);
									line1.setLayoutParams (lpLine);
									line1.setImageResource (R.drawable.lineadivide);
									/* Adding the line (divider) to the layout.*/
									layout.addView (line1);
									
									// Built now but attached only when the row is expanded; the
									// click handler adds and removes it.
									LinearLayout layoutDirTel = new LinearLayout (this);
									layoutDirTel.setLayoutParams (lpData);
									layoutDirTel.setOrientation (LinearLayout.VERTICAL);
									
									// Never null here, because every specialization in the service
									// map was stored in this map in the same loop pass.
									for (int j = 0; j < datosEspecialidades.get (idEsp).size (); j++)
									{
										/* Setting up the text view for the professional's address. */
										TextView textDir = new TextView (this);
										textDir.setLayoutParams (lpTelLinearBottom);
										textDir.setText ("Dir: " + datosEspecialidades.get (idEsp).get (j).get (0));
										textDir.setTextColor (getResources().getColor(R.color.gray_logout));
										textDir.setTextSize (TypedValue.COMPLEX_UNIT_SP, 13f);
										textDir.setTypeface (fontRegular);
									
										layoutDirTel.addView (textDir);
										
										String tel = datosEspecialidades.get (idEsp).get (j).get (1).toString ();
										
										// Each "Ext" gets a dot in front of it before the string
										// is split into numbers.
										if (tel.contains ("Ext"))
											tel = tel.replace ("Ext", ".Ext");

										// The phone field may hold several numbers, each
										// introduced by "Tel".
										String [] telsN = tel.split ("Tel");
										
										for (int k = 0; k < telsN.length; k++)
										{
									        // Pieces of three characters or fewer are skipped,
									        // including the empty piece produced when the field
									        // starts with "Tel".
									        if (telsN [k].length () > 3)
									        {
									      		LinearLayout layoutTelN = new LinearLayout (this);
									      		layoutTelN.setLayoutParams (lpTelText);
									      		layoutTelN.setOrientation (LinearLayout.HORIZONTAL);
											
												layoutDirTel.addView (layoutTelN);
												
									    		/* Setting up the text view for the professional's phones. */
												TextView textTelStringN = new TextView (this);
												textTelStringN.setLayoutParams (lpTelLinearBottom);
												textTelStringN.setText ("Tel: ");
												textTelStringN.setTextColor (getResources().getColor(R.color.gray_logout));
												textTelStringN.setTextSize (TypedValue.COMPLEX_UNIT_SP, 13f);
												textTelStringN.setTypeface (fontRegular);
											
												layoutTelN.addView (textTelStringN);
												
									    		/* Setting up the text view for the professional's phones. */
												TextView textTelN = new TextView (this);
												textTelN.setLayoutParams (lpTel);

												// The first three characters after each "Tel" marker
												// are dropped before the number is shown.
												String telN = telsN [k].substring (3);
												tel = tel.split (" ") [0];
												textTelN.setText (telN);

												// Turns the text into a tappable phone link.
												Linkify.addLinks (textTelN, Linkify.PHONE_NUMBERS);

												textTelN.setTextColor (getResources().getColor(R.color.gray_logout));
												textTelN.setTextSize (TypedValue.COMPLEX_UNIT_SP, 13f);
												textTelN.setTypeface (fontRegular);
											
												layoutTelN.addView (textTelN);
									        }
										}
									}
	
									// Expanding one row collapses every other expanded row, so at
									// most one address block is open at a time.
									layoutItem.setOnClickListener (new View.OnClickListener ()
									{
									    public void onClick (View v)
									    {
									    	// The selected state of the row marks whether it is
									    	// expanded.
									    	if (!v.isSelected ()) 
									    	{
									        	/* Collapsing the other rows and changing the plus icon for the minus icon. */
									    		for (int i = 2; i < ((LinearLayout) v.getParent ()).getChildCount (); i++)
									    		{
									    			if (((LinearLayout) v.getParent ()).getChildAt (i) instanceof LinearLayout)
									    			{
									    				((ImageView) ((LinearLayout) ((LinearLayout) v.getParent ()).getChildAt (i)).getChildAt (0)).setImageResource (R.drawable.mas);
														
														// Two children in the data column mean the address
														// block is attached after the name, so it is removed
														// at index 1.
														if (((LinearLayout) ((LinearLayout) ((LinearLayout) v.getParent ()).getChildAt (i)).getChildAt (1)).getChildCount () == 2)
															((LinearLayout) ((LinearLayout) ((LinearLayout) v.getParent ()).getChildAt (i)).getChildAt (1)).removeViewAt (1);
														((LinearLayout) ((LinearLayout) v.getParent ()).getChildAt (i)).setSelected (false);
									    			}
									    		}
									    		
									    		((ImageView) ((LinearLayout) v).getChildAt (0)).setImageResource (R.drawable.menos);
									    		((LinearLayout) ((LinearLayout) v).getChildAt (1)).addView (layoutDirTel);
									    		// Marking the row expanded makes the next tap
									    		// collapse it.
									    		v.setSelected (true);
									    	}
									    	else
									    	{
									        	/* Changing the minus icon for the plus icon. */
												((ImageView) ((LinearLayout) v).getChildAt (0)).setImageResource (R.drawable.mas);
												((LinearLayout) ((LinearLayout) v).getChildAt (1)).removeView (layoutDirTel);
												// Removing the block lets it be attached again on
												// the next expand, since a view can have only one
												// parent.
												v.setSelected (false);
									    	}
									    }
									});
								}
							}
						}
					}
				}
			}
			else
			{
				Dao<CuadroMedicoRelacionPA, Integer> dao = getHelper().getCuadroMedicoRelacionPADao();
				List<CuadroMedicoRelacionPA> relacionesCuadroMedicos = null;

				// In this branch only the provider is matched; the plan is not used.
				relacionesCuadroMedicos = dao.queryForEq("codPrestador", idPrest);
				
				if (!relacionesCuadroMedicos.isEmpty())
				{
					/* Finding the ID of the service and the ID of the specialization. */
					for (int i = 0; i < relacionesCuadroMedicos.size(); i++)
					{
						String idServ = relacionesCuadroMedicos.get(i).getCodServicio();
						String idEsp = relacionesCuadroMedicos.get(i).getCodEspecialidad();
						
						// A specialization is kept only for the first service that lists it, so it
						// never appears under two services here.
						if (!especialidades.contains (idEsp))
						{
							especialidades.add (idEsp);
							
							if (servicioEspecialidades.containsKey (idServ))
								especialidadMap = servicioEspecialidades.get (idServ);
							else
								especialidadMap = new ArrayList <String> ();
							
							especialidadMap.add (idEsp);
							servicioEspecialidades.put (idServ, especialidadMap);
						}
					}
	
					/* Setting the parameters of the text view. */
					LinearLayout.LayoutParams lpTextLinearTopAll = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lpTextLinearTopAll.leftMargin = (int)(scale*15f);
					lpTextLinearTopAll.topMargin = (int)(scale*15f);
					
					/* Setting the parameters of the line. */
					LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					/* Setting the parameters of the text view. */
					LinearLayout.LayoutParams lpTextLinearBottom = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// Rows here are plain text with no expand icon, address or phone.
					lpTextLinearBottom.bottomMargin = (int)(scale*5f);
					lpTextLinearBottom.leftMargin = (int)(scale*35f);
					
					/* Going through the services of the professional. */
					servicios = servicioEspecialidades.keySet ();

					for (Iterator <String> iterator = servicios.iterator (); iterator.hasNext ();)
					{
						String idServ = (String) iterator.next ();
						/* Knowing the name of the service. */
						ServicioPA servicio = (ServicioPA) ((Dao) getHelper().getServicioPADao()).queryForId(idServ);
						
						if (servicio != null)
						{
							TextView textEspAll = new TextView (this);
							textEspAll.setLayoutParams (lpTextLinearTopAll);
							textEspAll.setText (servicio.getNombre ());
							textEspAll.setTextColor (getResources().getColor(R.color.blue_text_white));
							textEspAll.setTextSize (TypedValue.COMPLEX_UNIT_SP, 17f);
							textEspAll.setTypeface (fontRegular);
							
							layout.addView (textEspAll);
							
							/* Setting the image that will be used as the divider. */
							ImageView line = new ImageView (this);
							line.setLayoutParams (lpLine);
							line.setImageResource (R.drawable.lineadivide);
							
							/* Adding the line (divider) to the layout.*/
							layout.addView (line);

							/* Getting the list of IDs of the specializations associated with each service. */
							especialidades = servicioEspecialidades.get (idServ);
					
							/* Going through the list of IDs of the specializations of the professional. */
							for (int i = 0; i < especialidades.size (); i++)
							{
								String idEsp = especialidades.get (i);
								/* Knowing the name of the specialization. */
								EspecialidadPA especialidad = (EspecialidadPA)((Dao) getHelper().getEspecialidadPADao()).queryForId(idEsp);
								
								if (especialidad != null)
								{
									/* Setting up the text view for the specialization. */
									TextView textServ = new TextView (this);
									textServ.setLayoutParams (lpTextLinearBottom);
									textServ.setText (especialidad.getNombre ());
									textServ.setTextColor (getResources().getColor(R.color.gray_logout));
									textServ.setTextSize (TypedValue.COMPLEX_UNIT_SP, 13f);
									textServ.setTypeface (fontRegular);
									
									layout.addView (textServ);
								}
							}
						}
					}
				}
			}
        } 
        catch (SQLException e) 
        {
        	// Any failed query stops the build, leaving only the views added before it.
        	Log.e("SQLException", e.getLocalizedMessage());
		}
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mDBHelper != null)
        {
        	OpenHelperManager.releaseHelper();
        	mDBHelper = null;
        }
    }

    /**
     * The helper is fetched once and reused for every DAO call in this activity; onDestroy
     * releases it.
     */
    private DbHelper getHelper() 
    {
        if (mDBHelper == null) 
        	mDBHelper = OpenHelperManager.getHelper(this, DbHelper.class);
        
        return mDBHelper;
    }
}
