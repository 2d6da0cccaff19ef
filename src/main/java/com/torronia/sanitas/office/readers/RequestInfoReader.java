/*
 * Reads request data through JSONReader, builds Solicitud objects with their DetalleSolicitud
 * lists and Observacion values, and returns those of company "10" sorted by
 * AuthorizationComparator. getItems fills the solicitudes field, which is created once in the
 * constructor and is not cleared anywhere here, and filterCompany then reads it, so a second
 * getItems call on the same instance adds to the earlier results. Under "autorizacion",
 * "solicitudes" and "detalleSolicitud" may each be a single object or an array, and each shape has
 * its own branch.
 */
package com.torronia.sanitas.office.readers;

import android.content.Context;
import android.util.Log;

import com.torronia.sanitas.office.entities.Solicitud;
import com.torronia.sanitas.office.entities.Solicitud.DetalleSolicitud;
import com.torronia.sanitas.office.json.JSONReader;
import com.torronia.sanitas.office.util.AuthorizationComparator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestInfoReader {
	
	private JSONReader jsonReader;
	private Context context;
	private Gson gson;
	private ArrayList<Solicitud> solicitudes;
	
	/**
	 * The context is kept so that a new JSONReader can be built on each getItems call.
	 */
	public RequestInfoReader(Context context) {
		this.context = context;	
		this.gson = new Gson();	
		solicitudes = new ArrayList<Solicitud>();
	}
	
	public ArrayList<Solicitud> getItems(String info) {
		
		try {
			jsonReader = new JSONReader(context);
			// The string "error" skips parsing, leaving only results from earlier calls to be
			// filtered.
			String data = jsonReader.readData(info);
			
			if (!data.equals("error")) {
				Object jsonData = new JSONTokener(data).nextValue();
				
				if (jsonData instanceof JSONObject) {
					// optJSONArray gives null when "solicitudes" is a single object or is missing,
					// which selects the single-request branch below; getJSONObject("autorizacion")
					// throws if that key is absent, ending in the catch.
					JSONArray optSolicitudes = ((JSONObject) jsonData).getJSONObject("autorizacion").optJSONArray("solicitudes");
					if (optSolicitudes!=null){//PARA SABER SI EXISTE UNA SOLA SOLICITUD O MUCHAS
					JSONArray listSolicitudes = ((JSONObject) jsonData).getJSONObject("autorizacion").getJSONArray("solicitudes");
					for (int i = 0; i < listSolicitudes.length(); i++) {
						
						// Gson maps the request's own fields; its detail list is built separately
						// below and then set with setDetalleSolicitud, replacing whatever Gson
						// produced.
						Solicitud solicitud = gson.fromJson(listSolicitudes.get(i).toString(), Solicitud.class);
						ArrayList<DetalleSolicitud> detalleSolicitud = new ArrayList<DetalleSolicitud>();
						// Existe detalleSolicitud en el JSON
						if (((JSONObject)listSolicitudes.get(i)).optJSONObject("detalleSolicitud")!=null) {

							// A single detail object becomes a one-element list; its observacion
							// is read from the raw JSON and set explicitly, or set to null when
							// absent.
							DetalleSolicitud detalleSolicitudItem = gson.fromJson(((JSONObject)listSolicitudes.get(i)).getJSONObject("detalleSolicitud").toString(), DetalleSolicitud.class);
							
							DetalleSolicitud.Observacion observacion = null;
							
							if (((JSONObject)listSolicitudes.get(i)).getJSONObject("detalleSolicitud").optJSONObject("observacion")!=null)									
								observacion = gson.fromJson(((JSONObject)listSolicitudes.get(i)).getJSONObject("detalleSolicitud").getJSONObject("observacion").toString(), DetalleSolicitud.Observacion.class);
							
							detalleSolicitudItem.setObservacion(observacion);
							detalleSolicitud.add(detalleSolicitudItem);
						} else {//HAY UNO O MAS ELEMENTOS EN DETALLE SOLICITUDES
							// When detalleSolicitud is neither an object nor an array, the request
							// keeps an empty detail list.
							if (((JSONObject)listSolicitudes.get(i)).optJSONArray("detalleSolicitud")!=null) {
								JSONArray detalles = ((JSONObject)listSolicitudes.get(i)).getJSONArray("detalleSolicitud");
								for (int j=0;j<detalles.length();j++){	
									DetalleSolicitud detalleSolicitudItem = gson.fromJson(detalles.get(j).toString(), DetalleSolicitud.class);
									
									DetalleSolicitud.Observacion observacion = null;
									
									if (((JSONObject)detalles.get(j)).optJSONObject("observacion")!=null)									
										observacion = gson.fromJson(((JSONObject)detalles.get(j)).getJSONObject("observacion").toString(), DetalleSolicitud.Observacion.class);
										
									detalleSolicitudItem.setObservacion(observacion);
									detalleSolicitud.add(detalleSolicitudItem);
								}
							}
						}

						solicitud.setDetalleSolicitud(detalleSolicitud);

						System.out.println(detalleSolicitud.size());
						
						solicitudes.add(solicitud);
					}
					System.out.println(solicitudes.size());
					
					}else{//PARA SABER SI EXISTE UNA SOLA SOLICITUD O MUCHAS
		
						// getJSONObject throws when "solicitudes" is missing or not an object, and
						// the catch below then only logs it.
						JSONObject solicitudUnica = ((JSONObject) jsonData).getJSONObject("autorizacion").getJSONObject("solicitudes");
						
						Solicitud solicitud = gson.fromJson(solicitudUnica.toString(), Solicitud.class);
						
						ArrayList<DetalleSolicitud> detalleSolicitud = new ArrayList<DetalleSolicitud>();
						
						// Observacion is parsed on its own, as in the branch above. Without
						// detalleSolicitud the request is kept with an empty detail list.
						if (solicitudUnica.optJSONObject("detalleSolicitud")!=null)
							detalleSolicitud.add(gson.fromJson(solicitudUnica.getJSONObject("detalleSolicitud").toString(), DetalleSolicitud.class));
						else if (solicitudUnica.optJSONArray("detalleSolicitud")!=null)
							detalleSolicitud = gson.fromJson(solicitudUnica.getJSONArray("detalleSolicitud").toString(),
									new TypeToken<ArrayList<DetalleSolicitud>>(){}.getType());
						// detallesUnica decides where each observacion is read from: the j-th
						// array element, or, for a single detail object, that object, where the
						// list has one item so j is only 0.
						JSONArray detallesUnica = solicitudUnica.optJSONArray("detalleSolicitud");
						for (int j = 0; j < detalleSolicitud.size(); j++) {
							JSONObject detalle = detallesUnica != null ? detallesUnica.getJSONObject(j) : solicitudUnica.getJSONObject("detalleSolicitud");
							if (detalle.optJSONObject("observacion") != null)
								detalleSolicitud.get(j).setObservacion(gson.fromJson(detalle.getJSONObject("observacion").toString(), DetalleSolicitud.Observacion.class));
						}
						
						solicitud.setDetalleSolicitud(detalleSolicitud);
						
						solicitudes.add(solicitud);
		
					}
					
				}
				
			}

		} catch (Exception e) {
			// Failures are only logged; requests added before the failure stay in solicitudes and
			// are still filtered and returned.
			Log.d("JSONTokener",	e.getLocalizedMessage());
		}
		
		return filterCompany();
	}
	
	/**
	 * Keeps the requests of company "10". Returns an empty list, never null. The result is sorted
	 * by AuthorizationComparator.
	 */
	private ArrayList<Solicitud> filterCompany() {
		ArrayList<Solicitud> filteredSolicitudes = new ArrayList<Solicitud>();
		
		int size = solicitudes.size();
		
		for (int i = 0; i < size; i++) {
			if (solicitudes.get(i).getCompania().equals("10")) {
				
				filteredSolicitudes.add(solicitudes.get(i));
				
			}
		}
		
		// Only the filtered copy is sorted; solicitudes keeps insertion order.
		Collections.sort(filteredSolicitudes, new AuthorizationComparator());
		
		return filteredSolicitudes;
	}
}
