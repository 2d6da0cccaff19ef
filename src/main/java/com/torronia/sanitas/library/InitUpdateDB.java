/*
 * Reads one JSON document from a JsonReader and writes its sections into the database reached
 * through DbHelperUpdate, one table per section. readJson walks the top-level object once, section
 * by section. It takes each record's values by position and creates rows through the DAO that
 * getHelper returns. getHelper opens the helper on first use and keeps it in mDBHelper for every
 * later DAO lookup. A SQLException on a single row is logged and reading goes on with the next
 * record, while an IOException ends the run; the reader only moves forward and is never reset.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.util.JsonReader;
import android.util.Log;

import com.torronia.sanitas.util.Ciudad;
import com.torronia.sanitas.util.CiudadPA;
import com.torronia.sanitas.util.CuadroMedicoRelacion;
import com.torronia.sanitas.util.CuadroMedicoRelacionPA;
import com.torronia.sanitas.util.DbHelperUpdate;
import com.torronia.sanitas.util.Empresa;
import com.torronia.sanitas.util.Especialidad;
import com.torronia.sanitas.util.EspecialidadPA;
import com.torronia.sanitas.util.Plan;
import com.torronia.sanitas.util.Prestador;
import com.torronia.sanitas.util.PrestadorPA;
import com.torronia.sanitas.util.Servicio;
import com.torronia.sanitas.util.ServicioPA;
import com.torronia.sanitas.util.en_US;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class InitUpdateDB 
{
	/**
	 * Stays null until the first database access, then holds the helper that getHelper created;
	 * every DAO in readJson is taken from it.
	 */
	private DbHelperUpdate mDBHelper;
	/**
	 * Only used to open the database helper, the first time a DAO is needed.
	 */
	private Context context;
	/**
	 * Must sit before the document's opening brace when readJson starts; readJson reads it forward
	 * through the last section and does not close it.
	 */
	private JsonReader reader;
	private String jsonObject;
	/**
	 * Log tag shared by every per-row database failure, so all of them appear under one tag.
	 */
	private static final String TAG = "SQLException";
	private String idsPrestadores = "";
	
	/**
	 * Only stores its arguments; no JSON is read and the database is not touched until readJson
	 * runs.
	 */
	public InitUpdateDB(JsonReader reader, Context context)
	{
		this.context = context;
		this.reader = reader;
	}
	
	/**
	 * Top-level keys are read strictly in this order, and only their position matters:
	 * configuraciones, empresas, planes, ciudades, servicios, especialidades, prestadores,
	 * cuadroMedicoRelacion, ciudadesPA, serviciosPA, especialidadesPA, puntosPA,
	 * cuadroMedicoRelacionPA. A key with another name leaves its value unread, so the next
	 * nextName() call finds a value where it expects a name. An IOException stops parsing and is
	 * passed on to the caller; rows already created stay in the database.
	 */
	public void readJson() throws IOException
	{
		// SQLExceptions are caught around each single insert inside this block, so only JSON
		// reading errors reach the outer catch.
		try 
		{ 
		    ArrayList<String> idCiudadEntry = new ArrayList();
		    
		    // One row holding the text en_US is inserted on every call, before any JSON is read;
		    // if that insert fails, the failure is logged and parsing still goes ahead.
		    try {
		        Dao<en_US,Integer> en_USDao = 
		            getHelper().geten_USDao();
		         
		        en_US ser = new en_US();		
		        ser.setEn_US("en_US");
		        en_USDao.create(ser);
		        
		      } catch (SQLException e) {
		        Log.e(TAG, e.toString());
		      }
		    
		      
			// Counter behind the sequential idPrest values given in the prestadores section; it
			// restarts at 0 on each call.
			int j = 0;
		
			reader.beginObject();
        	// The first key is read only when the top-level object has at least one entry.
        	if (reader.hasNext()) 
        	{
        		String name = reader.nextName();
			    if (name.equals("configuraciones")) 
			    {
			    	// Configuration entries are consumed but not stored
			    	reader.beginArray();
    				while (reader.hasNext()) 
    				{
			    		
			    		reader.beginObject();
			    		
				    	// A configuration object is read in one pass and needs three keys in this
				    	// order: idConfiguracion with a string, a second key whose object of
				    	// string values is walked only when it is named menu, and a third key
				    	// holding an array of strings.
				    	if (reader.hasNext()) 
					    {
							name = reader.nextName();
							
							if (name.equals("idConfiguracion")) 
							{
								reader.nextString();
							}  
							
							name = reader.nextName();
							
							if (name.equals("menu")) 
							{
								reader.beginObject();
								while (reader.hasNext()) {
									name = reader.nextName();
									name = reader.nextString();
								}
								reader.endObject();
							}
								
							name = reader.nextName();
							
							reader.beginArray();
							while(reader.hasNext())
							{
								name = reader.nextString();
								
							}
							reader.endArray();
						}
						
						reader.endObject();
					}
			    	reader.endArray();
			    }
        	}
			    
			    // This is a fresh variable, because the name above exists only inside the if
			    // block; from here on it takes each section key in turn.
			    String name = reader.nextName();

		        if (name.equals("empresas")) 
		        {
		        	reader.beginArray();
		        	while (reader.hasNext()) 
			        {
		        		
		        		reader.beginObject();
		        		// Values are taken by position, not by key: every two name/value pairs
		        		// inside one object make one Empresa. An object with four fields would
		        		// therefore create two rows.
		        		while (reader.hasNext()) 
		        		{
		        		
		        			name = reader.nextName();
		        			String codEmpresa = reader.nextString();
		        		
		        			name = reader.nextName();
		        			String nombreEmpresa = reader.nextString();
		        		
		        			try {	
					        	
		        				Dao<Empresa, Integer> empresaDao = getHelper().getEmpresaDao();
	        					
					            Empresa empresa = new Empresa();
					            empresa.setId(codEmpresa);
					            empresa.setNombre(nombreEmpresa);
					            empresaDao.create(empresa);
					            
					        } catch (SQLException e) {
					            Log.e(TAG, e.toString());
					        }
		        		}
		        		reader.endObject();
			        }
		        	reader.endArray();
		        }
		        
		        name = reader.nextName();	
	        	
		        if (name.equals("planes")) 
		        {
		        	reader.beginArray();
		        	while (reader.hasNext()) 
			        {
		        		
		        		reader.beginObject();
		        		while (reader.hasNext()) 
		        		{
		        		
		        			name = reader.nextName();
		        			String codPlan = reader.nextString();
		        		
		        			name = reader.nextName();
		        			String nombrePlan = reader.nextString();
		        		
		        			try {	
					        	
		        				// A plan is inserted only when no row with its code exists yet, so
		        				// a code that appears twice keeps the name from its first
		        				// occurrence. A failed lookup is logged and that plan is skipped.
		        				Dao planDao = getHelper().getPlanDao();
	        					//Query object
					            Plan q = (Plan) planDao.queryForId(codPlan);
					            
					            if (q == null) {
					            
					            	Plan plan = new Plan();
					            
		        					plan.setId(codPlan);
		        					plan.setNombre(nombrePlan);
					            
		        					planDao.create(plan);
					            }
					            
					        } catch (SQLException e) {
					            Log.e(TAG, e.toString());
					        }
		        		}
		        		reader.endObject();
			        }
		        	reader.endArray();
		        }
		        
		        name = reader.nextName();
		        if (name.equals("ciudades")) 
		        {
		        	reader.beginArray();
		        	while (reader.hasNext()) 
			        {
		        		
		        		reader.beginObject();
		        		while (reader.hasNext()) 
		        		{
		        		
		        			name = reader.nextName();
		        			String codCiudad = reader.nextString();
		        		
		        			name = reader.nextName();
		        			String nombreCiudad = reader.nextString();
		        		
		        			Ciudad ciudad = new Ciudad();
		        			
		        			ciudad.setId(codCiudad);
		        			ciudad.setNombre(nombreCiudad);
		        			
		        			// After code and name, a city may carry a third key. The coordinate
		        			// setters are called only when that key is coordenada.
		        			if (reader.hasNext()) 
		        			{
		        				name = reader.nextName();
		        				
		        				if (name.equals("coordenada")) 
		        				{
			        				reader.beginObject();
			        				// Latitude and longitude are read as a pair of strings in that
			        				// order. If the object held more pairs, each later pair would
			        				// overwrite the earlier one, so the last pair is the one
			        				// stored.
			        				while (reader.hasNext()) 
			        				{
			        				
			        					name = reader.nextName();
			        					String latitudCiudad = reader.nextString();
			        		
			        					name = reader.nextName();
			        					String longitudCiudad = reader.nextString();	
			        					
			        					ciudad.setLatitud(latitudCiudad);
				        				ciudad.setLongitud(longitudCiudad);
			        				}
			        				reader.endObject();
		        				}
		        			}
		        			// The insert comes after the optional coordinates, so one create call
		        			// stores code, name and, when present, both coordinates.
		        			try {	
					        	
		        				Dao<Ciudad, Integer> ciudadDao = getHelper().getCiudadDao();
	        					
		        				ciudadDao.create(ciudad);
					            
					        } catch (SQLException e) {
					            Log.e(TAG, e.toString());
					        }
		        		}
		        		reader.endObject();
			        }
		        	reader.endArray();
		        }
			    
			    name = reader.nextName();
			    if (name.equals("servicios")) 
		        {
		        	reader.beginArray();
		        	while (reader.hasNext()) 
			        {
		        		
		        		reader.beginObject();
		        		while (reader.hasNext()) 
		        		{
		        		
		        			// Three fields per service, by position: code, name, and the ordering
		        			// value stored through setTipoordena.
		        			name = reader.nextName();
		        			String codServicio = reader.nextString();
		        		
		        			name = reader.nextName();
		        			String nombreServicio = reader.nextString();
		        		
		        			name = reader.nextName();
		        			String tipoOrdenaServicio = reader.nextString();
		        		
		        			try {	
					        	
		        				Dao<Servicio, Integer> servicioDao = getHelper().getServicioDao();
	        					
		        				Servicio servicio = new Servicio();
		        				servicio.setId(codServicio);
		        				servicio.setNombre(nombreServicio);
		        				servicio.setTipoordena(tipoOrdenaServicio);
					            servicioDao.create(servicio);
					            
					        } catch (SQLException e) {
					            Log.e(TAG, e.toString());
					        }
		        		}
		        		reader.endObject();
			        }
		        	reader.endArray();
		        }
			    
			    name = reader.nextName();
			    if (name.equals("especialidades")) 
		        {
		        	reader.beginArray();
		        	while (reader.hasNext()) 
			        {
		        		
		        		reader.beginObject();
		        		while (reader.hasNext()) 
		        		{
		        		
		        			// Two fields per specialty, code then name; their key names are read
		        			// but not checked.
		        			name = reader.nextName();
		        			String codEspec = reader.nextString();
		        		
		        			name = reader.nextName();
		        			String nombreEspec = reader.nextString();
		        			
		        			try {	
					        	
		        				Dao<Especialidad, Integer> especialidadDao = getHelper().getEspecialidadDao();
	        					
		        				Especialidad espec = new Especialidad();
		        				espec.setId(codEspec);
		        				espec.setNombre(nombreEspec);
					            especialidadDao.create(espec);
					            
					        } catch (SQLException e) {
					            Log.e(TAG, e.toString());
					        }
		        		}
		        		reader.endObject();
			        }
		        	reader.endArray();
		        }
			    
			    name = reader.nextName();
			    
			    if (name.equals("prestadores")) {
			    	
			    	reader.beginArray();
	    			while (reader.hasNext()) 
	    			{
	    				reader.beginObject();
			    		
				    	// A provider object is read in one pass. It must hold exactly four string
				    	// fields in the order id, name, rating, value, because endObject below
				    	// expects the object to close right after them.
				    	if (reader.hasNext()) 
					    {
	    			
				    		name = reader.nextName();
				    		
				    		String idPrest = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String nombrePrest = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String califPrest = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String valorPrest = reader.nextString();
				    		
				    		try 
				    		{	
					        	
				    			Dao<Prestador, Integer> prestadorDao = getHelper().getPrestadorDao();
				    			
				    			Prestador prestador = new Prestador();
			        		
				    			// idPrest is the provider's position in the array, as text, and is
				    			// separate from the id taken from the JSON. The first three
				    			// providers get "0", "1" and "2". j advances only after the DAO
				    			// lookup succeeds, so a failed lookup gives the next provider the
				    			// same number.
				    			prestador.setIdPrest(j+"");
			        		
				    			j++;
				    			prestador.setId(idPrest);
				    			prestador.setCalificacion(califPrest);
				    			prestador.setNombre(nombrePrest);
				    			prestador.setValor(valorPrest);
				    			prestadorDao.create(prestador);
					            
					        } catch (SQLException e) {
					            Log.e(TAG, e.toString());
					        }
					    }
	        		reader.endObject();
	
				    }
	    			
	        		reader.endArray();
		        }
			    
	
			    name = reader.nextName();
			    
			    if (name.equals("cuadroMedicoRelacion")) {
			    	
			    	reader.beginArray();
	    			while (reader.hasNext()) 
	    			{
	    				reader.beginObject();
			    		
				    	while (reader.hasNext()) 
					    {
	    			
				    		// Eleven string fields per relation, strictly by position: company,
				    		// plan, city, service, specialty and provider codes, then appointment,
				    		// address, phone, latitude and longitude. The key names are read and
				    		// ignored.
				    		name = reader.nextName();
				    		
				    		String codEmpresa = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String codPlan = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String codCiudad = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String codServicio = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String codEspec = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String codPrest = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String cita = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String dir = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String tel = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String lat = reader.nextString();
				    		
				    		name = reader.nextName();
				    		
				    		String lon = reader.nextString();
				    		
				    		
				    		// The codes are stored as plain strings, and nothing here looks up the
				    		// company, plan, city or provider rows they refer to.
				    		try 
				    		{	
					        	
				    			Dao<CuadroMedicoRelacion, Integer> cuadroMedicoRelDao = getHelper().getCuadroMedicoRelacionDao();
				    			
				    			CuadroMedicoRelacion cuadroMedicoRelacion = new CuadroMedicoRelacion();
			        		
				    			cuadroMedicoRelacion.setCodEmpresa(codEmpresa);
				    			cuadroMedicoRelacion.setCodPlan(codPlan);
				    			cuadroMedicoRelacion.setCodCiudad(codCiudad);
				    			cuadroMedicoRelacion.setCodServicio(codServicio);
				    			cuadroMedicoRelacion.setCodEspecialidad(codEspec);
				    			cuadroMedicoRelacion.setCodPrestador(codPrest);
				    			cuadroMedicoRelacion.setCita(cita);
				    			cuadroMedicoRelacion.setDir(dir);
				    			cuadroMedicoRelacion.setTel(tel);
				    			cuadroMedicoRelacion.setLat(lat);
				    			cuadroMedicoRelacion.setLon(lon);
		        				
			        			cuadroMedicoRelDao.create(cuadroMedicoRelacion);
					            
					        } catch (SQLException e) {
					            Log.e(TAG, e.toString());
					        }
					    }
	        		reader.endObject();
	
				    }
	    			
	        		reader.endArray();
		        }	
				
					name = reader.nextName();
					// Same field layout and coordenada handling as the ciudades section, but the
					// rows go to the CiudadPA table through its own DAO.
					if (name.equals("ciudadesPA")) 
			        {
			        	reader.beginArray();
			        	while (reader.hasNext()) 
				        {
			        		
			        		reader.beginObject();
			        		while (reader.hasNext()) 
			        		{
			        		
			        			name = reader.nextName();
			        			String codCiudad = reader.nextString();
			        		
			        			name = reader.nextName();
			        			String nombreCiudad = reader.nextString();
			        		
			        			CiudadPA ciudad = new CiudadPA();
			        			
			        			ciudad.setId(codCiudad);
			        			ciudad.setNombre(nombreCiudad);
			        			
			        			if (reader.hasNext()) 
			        			{
			        				name = reader.nextName();
			        				
			        				if (name.equals("coordenada")) 
			        				{
				        				reader.beginObject();
				        				while (reader.hasNext()) 
				        				{
				        				
				        					name = reader.nextName();
				        					String latitudCiudad = reader.nextString();
				        		
				        					name = reader.nextName();
				        					String longitudCiudad = reader.nextString();	
				        					
				        					ciudad.setLatitud(latitudCiudad);
					        				ciudad.setLongitud(longitudCiudad);
				        				}
				        				reader.endObject();
			        				}
			        			}
			        			try {	
						        	
			        				Dao<CiudadPA, Integer> ciudadDao = getHelper().getCiudadPADao();
		        					
			        				ciudadDao.create(ciudad);
						            
						        } catch (SQLException e) {
						            Log.e(TAG, e.toString());
						        }
			        		}
			        		reader.endObject();
				        }
			        	reader.endArray();
			        }
				    
				    name = reader.nextName();
				    // Only code and name, two fields per row, unlike servicios, which carries a
				    // third ordering field.
				    if (name.equals("serviciosPA")) 
			        {
			        	reader.beginArray();
			        	while (reader.hasNext()) 
				        {
			        		
			        		reader.beginObject();
			        		while (reader.hasNext()) 
			        		{
			        		
			        			name = reader.nextName();
			        			String codServicio = reader.nextString();
			        		
			        			name = reader.nextName();
			        			String nombreServicio = reader.nextString();
			        		
			        			try {	
						        	
			        				Dao<ServicioPA, Integer> servicioDao = getHelper().getServicioPADao();
		        					
			        				ServicioPA servicio = new ServicioPA();
			        				servicio.setId(codServicio);
			        				servicio.setNombre(nombreServicio);
						            servicioDao.create(servicio);
						            
						        } catch (SQLException e) {
						            Log.e(TAG, e.toString());
						        }
			        		}
			        		reader.endObject();
				        }
			        	reader.endArray();
			        }
				    
				    name = reader.nextName();
				    // Two fields per row, code then name, into the EspecialidadPA table.
				    if (name.equals("especialidadesPA")) 
			        {
			        	reader.beginArray();
			        	while (reader.hasNext()) 
				        {
			        		
			        		reader.beginObject();
			        		while (reader.hasNext()) 
			        		{
			        		
			        			name = reader.nextName();
			        			String codEspec = reader.nextString();
			        		
			        			name = reader.nextName();
			        			String nombreEspec = reader.nextString();
			        			
			        			try {	
						        	
			        				Dao<EspecialidadPA, Integer> especialidadDao = getHelper().getEspecialidadPADao();
		        					
			        				EspecialidadPA  espec = new EspecialidadPA();
			        				espec.setId(codEspec);
			        				espec.setNombre(nombreEspec);
						            especialidadDao.create(espec);
						            
						        } catch (SQLException e) {
						            Log.e(TAG, e.toString());
						        }
			        		}
			        		reader.endObject();
				        }
			        	reader.endArray();
			        }
				    
				    name = reader.nextName();
				    
				    if (name.equals("puntosPA")) {
				    	
				    	reader.beginArray();
		    			while (reader.hasNext()) 
		    			{
		    				reader.beginObject();
				    		
					    	while (reader.hasNext()) 
						    {
		    			
					    		// Eight string fields per point, by position: id, name, score,
					    		// address, latitude, longitude, biography and schedule.
					    		name = reader.nextName();
					    		
					    		String idPrestPA = reader.nextString();
					    		
					    		name = reader.nextName();
					    		
					    		String nombrePrestPA = reader.nextString();
					    		
					    		name = reader.nextName();
					    		
					    		String puntuacionPrestPA = reader.nextString();
					    		
					    		name = reader.nextName();
					    		
					    		String direccionPrestPA = reader.nextString();
					    		
					    		name = reader.nextName();
					    		
					    		String latitudPrestPA = reader.nextString();
					    		
					    		name = reader.nextName();
					    		
					    		String longitudPrestPA = reader.nextString();
					    		
					    		name = reader.nextName();
					    		
					    		String biografiaPrestPA = reader.nextString();
					    		
					    		name = reader.nextName();
					    		
					    		String horarioPrestPA = reader.nextString();
					    		
					    		try 
					    		{	
						        	
						            Dao prestadorPADao = getHelper().getPrestadorPADao();
						            
						            // If a point's id already exists, the whole point is skipped,
						            // so the first occurrence of an id keeps all its fields and
						            // later duplicates are read but not stored.
						            PrestadorPA pq = (PrestadorPA) prestadorPADao.queryForId(idPrestPA);
						             
						            if (pq == null) 
						            {
						            
						            	PrestadorPA prestadorPA = new PrestadorPA();
					        			
					        			prestadorPA.setLatitud(latitudPrestPA);
					        			prestadorPA.setLongitud(longitudPrestPA);
					        			prestadorPA.setPuntuacion(puntuacionPrestPA);
					    				prestadorPA.setId(idPrestPA);
					    				prestadorPA.setNombre(nombrePrestPA);
					    				prestadorPA.setDireccion(direccionPrestPA);
					    				prestadorPA.setBiografia(biografiaPrestPA);
					    				prestadorPA.setHorario(horarioPrestPA);
						            
					    				prestadorPADao.create(prestadorPA);
						            }
						        } catch (SQLException e) {
						            Log.e(TAG, e.toString());
						        }
						    }
		        		reader.endObject();
		
					    }
		    			
		        		reader.endArray();
			        }
				    
		
				    name = reader.nextName();
				    
				    
				    if (name.equals("cuadroMedicoRelacionPA")) {
				    	
				    	reader.beginArray();
		    			while (reader.hasNext()) 
		    			{
		    				reader.beginObject();
				    		
					    	while (reader.hasNext()) 
						    {
					    		
					    		// Five fields per relation: company, city, service and specialty
					    		// codes, then the point id. This section carries no plan code.
					    		name = reader.nextName();
					    		
					    		String codEmpresa = reader.nextString();
					    		
					    		name = reader.nextName();
					    		
					    		String codCiudad = reader.nextString();
					    		
					    		name = reader.nextName();
					    		
					    		String codServicio = reader.nextString();
					    		
					    		name = reader.nextName();
					    		
					    		String codEspec = reader.nextString();
					    		
					    		name = reader.nextName();
					    		
					    		String idPrestPA = reader.nextString();
					    		
					    		try 
					    		{	
						        	
						            Dao<CuadroMedicoRelacionPA, Integer> cuadroMedicoRelPADao = getHelper().getCuadroMedicoRelacionPADao();
						            
				        			CuadroMedicoRelacionPA cuadroMedicoRelacionPA = new CuadroMedicoRelacionPA();
			        			
				        			cuadroMedicoRelacionPA.setCodEmpresa(codEmpresa);
				        			cuadroMedicoRelacionPA.setCodCiudad(codCiudad);
				        			cuadroMedicoRelacionPA.setCodServicio(codServicio);
				        			cuadroMedicoRelacionPA.setCodEspecialidad(codEspec);
				        			cuadroMedicoRelacionPA.setCodPrestador(idPrestPA);
					        		
				        			cuadroMedicoRelPADao.create(cuadroMedicoRelacionPA);
						           
						        } catch (SQLException e) {
						            Log.e(TAG, e.toString());
						        }
						    }
		        		reader.endObject();
		
					    }
		    			
		        		reader.endArray();
			        }	
 		} 
		catch (IOException e) {
			// Logged under its own tag, then rethrown unchanged to the caller.
			Log.e("IOException",e.getLocalizedMessage());	
			throw e;
		}
	
	}
	
	/**
	 * Opens the helper through DbHelperUpdate.getHelper on the first call and returns the cached
	 * helper on every later call, so all DAOs in one readJson run share a single helper.
	 */
	private DbHelperUpdate getHelper() {
	    if (mDBHelper == null) {
	    	mDBHelper =
	        DbHelperUpdate.getHelper(context);
	    }
	 
	    return mDBHelper;
	  }
	
	
}
