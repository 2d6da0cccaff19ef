/*
 * Loads a JSON document into the local ORMLite database in a single forward pass, turning each
 * record of each named top-level section into one entity row. readJson walks the stream with
 * Android's JsonReader and, for every record, fills an entity and hands it to the matching DAO
 * taken from a DbHelper. The helper is obtained lazily through getHelper, cached in a field so
 * every insert in a run shares it, and released in readJson's finally block. The caller builds the
 * object with a reader placed before the document's opening brace; the call consumes that reader
 * as it goes.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.util.JsonReader;
import android.util.Log;

import com.torronia.sanitas.util.Ciudad;
import com.torronia.sanitas.util.CiudadPA;
import com.torronia.sanitas.util.CuadroMedicoRelacion;
import com.torronia.sanitas.util.CuadroMedicoRelacionPA;
import com.torronia.sanitas.util.DbHelper;
import com.torronia.sanitas.util.Empresa;
import com.torronia.sanitas.util.Especialidad;
import com.torronia.sanitas.util.EspecialidadPA;
import com.torronia.sanitas.util.Plan;
import com.torronia.sanitas.util.Prestador;
import com.torronia.sanitas.util.PrestadorPA;
import com.torronia.sanitas.util.Servicio;
import com.torronia.sanitas.util.ServicioPA;
import com.torronia.sanitas.util.en_US;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InitDB {

	/**
	 * Cached helper: null until the first getHelper call and set back to null after release, so
	 * one readJson run acquires and releases it at most once.
	 */
	private DbHelper mDBHelper;
	/**
	 * Used only to obtain the database helper.
	 */
	private Context context;
	/**
	 * Stream the whole document is read from; readJson only moves it forward and never resets it.
	 */
	private JsonReader reader;
    private String jsonObject,idsPrestadores="";
	/**
	 * Log tag shared by every per-record insert failure; the IOException path logs under its own
	 * tag.
	 */
	private static final String TAG = "SQLException";

	/**
	 * Only stores the arguments; nothing is read or opened until readJson is called.
	 */
	public InitDB(JsonReader reader, Context context) {
		this.context = context;
		this.reader = reader;
	}

	/**
	 * Reads the top-level sections in a fixed order, one row per record. A failed insert is logged
	 * and parsing carries on. An IOException stops the parse and is passed on to the caller; rows
	 * inserted before it stay in the database. The helper is released at the end.
	 */
	public void readJson() throws IOException {
		try {
            List<String> nombresConfig = new ArrayList<String>();
			
			// A single en_US row is written before any JSON is read, so it is inserted even if the
			// document later turns out to be malformed; a failure here is only logged.
			try {
				Dao<en_US, Integer> en_USDao = getHelper().geten_USDao();
				en_US en_US = new en_US();
				en_US.setEn_US("en_US");
				en_USDao.create(en_US);
			} catch (SQLException e) {
				Log.e(TAG,e.toString());
			}

			// The root must be an object. Its keys are then read strictly in the order below, one
			// nextName per section, and a section is parsed only when its key matches. A key that
			// does not match leaves its value unconsumed, so the following nextName meets a value
			// instead of a name; sections therefore cannot be reordered or left out.
			reader.beginObject();

            String argName = reader.nextName();
            // Configuration entries are walked only to move the reader past them; none of their
            // values are kept or inserted.
            if(argName.equals("configuraciones")){
                reader.beginArray();                // [
                String nameDB;
                while(reader.hasNext()){
                    reader.beginObject();			// {
                    // An empty object is accepted. A non-empty one must hold, in this order, the
                    // id field, a "menu" object of string pairs and a third field whose value is
                    // an array.
                    if(reader.hasNext()){
                        nameDB = reader.nextName();
                        if(nameDB.equals("idConfiguracion")){
                            reader.nextString();
                        }
                        nameDB = reader.nextName();
                        if(nameDB.equals("menu")){
                            reader.beginObject();   // {
                            while(reader.hasNext()){
                                reader.nextName();
                                reader.nextString();
                            }
                            reader.endObject();     // }
                        }
                        // The third key's name is ignored; each array element is read as a string
                        // and discarded, so the elements must be primitives rather than nested
                        // objects or arrays.
                        reader.nextName();
                        reader.beginArray();
                        while(reader.hasNext()){
                            nameDB = reader.nextString();
                        }
                        reader.endArray();
                    }
                    reader.endObject();
                }
                reader.endArray();
            }

            // EMPRESAS

			argName = reader.nextName();
			// Fields are taken by position, not by key: each pass of the inner loop consumes two
			// pairs, the first value becoming the id and the second the name. For
			// {"id":"7","nombre":"Norte"} this creates an Empresa with id "7" and name "Norte"; an
			// object with four fields would produce two rows.
			if (argName.equals("empresas")) {
				reader.beginArray();			// [
				String nameDB, valueDB;
				while (reader.hasNext()) {
					reader.beginObject();		// {
					while (reader.hasNext()) {
						nameDB = reader.nextName();
						// nextString also accepts a numeric token and returns its text, so an id
						// sent as the number 7 is stored as "7".
						valueDB = reader.nextString();
						nameDB = reader.nextName();
                        String nombreEmpresa = reader.nextString();
                        try {
                            Dao<Empresa, String> empresaDAO = getHelper().getEmpresaDao();
                            Empresa empresa = new Empresa();
                            empresa.setId(valueDB);
                            empresa.setNombre(nombreEmpresa);
                            empresaDAO.create(empresa);
                        } catch (SQLException e) {
                            Log.e(TAG,e.toString());
                        }
					}
					reader.endObject();
				}
				reader.endArray();
			}


			
			// PLANES
			
			argName = reader.nextName();
			if (argName.equals("planes")) {
				reader.beginArray();
				String nameDB, valueDB;
				while (reader.hasNext()) {
					reader.beginObject();
					while (reader.hasNext()) {
						nameDB = reader.nextName();
						valueDB = reader.nextString();
						nameDB = reader.nextName();
                        String nombrePlan = reader.nextString();
                        try {
                            Dao planDAO = getHelper().getPlanDao();
                            // Plans are looked up by id first and inserted only when absent, so
                            // when an id repeats in the input the first name seen is kept. The raw
                            // Dao type is why the query result needs the cast.
                            Plan plan = (Plan) planDAO.queryForId(valueDB);
                            if(plan==null){
                                plan = new Plan();
                                plan.setId(valueDB);
                                plan.setNombre(nombrePlan);
                                planDAO.create(plan);
                            }
                        } catch (SQLException e) {
                            Log.e(TAG,e.toString());
                        }
					}
					reader.endObject();
				}
				reader.endArray();
			}

            // CIUDADES

			argName = reader.nextName();
			if (argName.equals("ciudades")) {
				reader.beginArray(); // [
				while (reader.hasNext()) {
					reader.beginObject(); // {
					String nc, codCiudad;
					// Same two-value positional layout as the companies, followed by an optional
					// "coordenada" object holding the latitude and longitude as strings.
					while (reader.hasNext()) {
						nc = reader.nextName(); // idCiudad
						codCiudad = reader.nextString();
						nc = reader.nextName(); // nombreCiudad
						String nombreCiudad = reader.nextString();
                        Ciudad ciudad= new Ciudad();
                        ciudad.setId(codCiudad);
                        ciudad.setNombre(nombreCiudad);
                        // hasNext is false when the object holds only id and name; such a city is
                        // inserted with its latitude and longitude left unset.
                        if(reader.hasNext()){
                            nc = reader.nextName(); // coordenada
                            if(nc.equals("coordenada")){
                                reader.beginObject(); // {
                                // If the coordinate object repeats the latitude/longitude pair,
                                // each pass overwrites the previous one and the last pair is what
                                // gets stored.
                                while (reader.hasNext()) {
                                    nc = reader.nextName(); // latitud
                                    String latitudCiudad = reader.nextString();
                                    nc = reader.nextName(); // longitud
                                    String longitudCiudad = reader.nextString();
                                    ciudad.setLatitud(latitudCiudad);
                                    ciudad.setLongitud(longitudCiudad);
                                }
                                reader.endObject(); // }
                            }
                        }
                        try {
                            Dao<Ciudad, Integer> ciudadDAO = getHelper().getCiudadDao();
                            ciudadDAO.create(ciudad);
                        } catch (SQLException e) {
                            Log.e(TAG,e.toString());
                        }
					}
					reader.endObject();
				}
				reader.endArray();
			}
			
			// SERVICIOS

			argName = reader.nextName();
			if (argName.equals("servicios")) {
				reader.beginArray();			// [
				String nameDB, valueDB;
				while (reader.hasNext()) {
					reader.beginObject();		// {
					// Three positional values per pass: id, name and the ordering type stored
					// through setTipoordena.
					while (reader.hasNext()) {
						nameDB = reader.nextName();
						valueDB = reader.nextString();
						nameDB = reader.nextName();
                        String servicio = reader.nextString();
                        nameDB = reader.nextName();
                        String tipoOrdena = reader.nextString();
                        try {
                            Dao<Servicio, Integer> servicioDAO = getHelper().getServicioDao();
                            Servicio sv = new Servicio();
                            sv.setId(valueDB);
                            sv.setNombre(servicio);
                            sv.setTipoordena(tipoOrdena);
                            servicioDAO.create(sv);
                        } catch (SQLException e) {
                            Log.e(TAG,e.toString());
                        }
					}
					reader.endObject();
				}
				reader.endArray();
			}

            // ESPECIALIDADES

			argName = reader.nextName();
			if (argName.equals("especialidades")) {
				reader.beginArray();			// [
				String nameDB, valueDB;
				while (reader.hasNext()) {
					reader.beginObject();		// {
					// Two positional values per pass: id, then name.
					while (reader.hasNext()) {
						nameDB = reader.nextName();
						valueDB = reader.nextString();
						nameDB = reader.nextName();
                        String espe = reader.nextString();
                        try {
                            Dao<Especialidad, Integer> especialidadDAO = getHelper().getEspecialidadDao();
                            Especialidad esp = new Especialidad();
                            esp.setId(valueDB);
                            esp.setNombre(espe);
                            especialidadDAO.create(esp);
                        } catch (SQLException e) {
                            Log.e(TAG,e.toString());
                        }
					}
					reader.endObject();
				}
				reader.endArray();
			}

            // PRESTADORES

			argName = reader.nextName();
			if (argName.equals("prestadores")) {
				// cont numbers the providers in reading order, starting at 0, and becomes the
				// idPrest value; it is separate from the id carried in the JSON.
				int cont = 0;	// contador de prestadores
				reader.beginArray();		// [
				String nm, cd;
				while (reader.hasNext()) {
					reader.beginObject();	// {
					// Unlike the sections above, only one record is read per object, and the
					// object must hold exactly these four fields in this order; an empty object is
					// skipped without an insert.
					if (reader.hasNext()) {
						nm = reader.nextName();	// idPrestador
						cd = reader.nextString();
						nm = reader.nextName();// nombre
						String nombre = reader.nextString();
						nm = reader.nextName(); // calificacion
						String calificacion = reader.nextString();
						nm = reader.nextName();	// valor
						String valor = reader.nextString();
                        try {
                            Dao<Prestador, Integer> prestadorDAO = getHelper().getPrestadorDao();

                            Prestador prest = new Prestador();
                            // The counter is advanced before create, so a provider whose insert
                            // fails still uses up its number: with three providers and a failure
                            // on the second, the stored rows get idPrest "0" and "2".
                            prest.setIdPrest(cont+"");
                            cont++;
                            prest.setId(cd);
                            prest.setCalificacion(calificacion);
                            prest.setNombre(nombre);
                            prest.setValor(valor);
                            prestadorDAO.create(prest);

                        } catch (SQLException e) {
                            Log.e(TAG,e.toString());
                        }
					}
					reader.endObject();
				}
				reader.endArray();
			}


            // CUADRO DE PRESTADORES

            argName = reader.nextName();
            if (argName.equals("cuadroMedicoRelacion")) {
                reader.beginArray();			// [
                String nc;
                while (reader.hasNext()) {
                    reader.beginObject();		// {
                    // Eleven positional values per pass: company, plan, city, service, specialty
                    // and provider codes, then appointment, address, phone, latitude and
                    // longitude. The codes are stored as plain strings; nothing here checks that
                    // they match rows inserted by the earlier sections.
                    while (reader.hasNext()) {
                        nc = reader.nextName();
                        String codEmpresa = reader.nextString();
                        nc = reader.nextName();
                        String codPlan = reader.nextString();
                        nc = reader.nextName();
                        String codCiudad = reader.nextString();
                        nc = reader.nextName();
                        String codServicio = reader.nextString();
                        nc = reader.nextName();
                        String codEspec = reader.nextString();
                        nc = reader.nextName();
                        String codPrest = reader.nextString();
                        nc = reader.nextName();
                        String cita = reader.nextString();
                        nc = reader.nextName();
                        String dir = reader.nextString();
                        nc = reader.nextName();
                        String tel = reader.nextString();
                        nc = reader.nextName();
                        String lat = reader.nextString();
                        nc = reader.nextName();
                        String lon = reader.nextString();
                        try {
                            Dao<CuadroMedicoRelacion, Integer> cuadroMedicoRelacionDAO = getHelper().getCuadroMedicoRelacionDao();
                            CuadroMedicoRelacion cmr = new CuadroMedicoRelacion();
                            cmr.setCodEmpresa(codEmpresa);
                            cmr.setCodPlan(codPlan);
                            cmr.setCodCiudad(codCiudad);
                            cmr.setCodServicio(codServicio);
                            cmr.setCodEspecialidad(codEspec);
                            cmr.setCodPrestador(codPrest);
                            cmr.setCita(cita);
                            cmr.setDir(dir);
                            cmr.setTel(tel);
                            cmr.setLat(lat);
                            cmr.setLon(lon);
                            cuadroMedicoRelacionDAO.create(cmr);
                        } catch (SQLException e) {
                            Log.e(TAG,e.toString());
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
            }

            // CIUDADES PUNTO DE ATENCION

			argName = reader.nextName();
			// Parsed exactly like the ciudades section, including the optional coordinate object,
			// but each record becomes a CiudadPA stored through its own DAO.
			if (argName.equals("ciudadesPA")) {
				reader.beginArray(); // [
				while (reader.hasNext()) {
					reader.beginObject(); // {
					String nc, codCiudad;
					// If the object holds only id and name, the coordinate block is skipped and
					// the CiudadPA is inserted without latitude or longitude.
					while (reader.hasNext()) {
						nc = reader.nextName(); // idCiudad
						codCiudad = reader.nextString();
						nc = reader.nextName(); // nombreCiudad
						String nombreCiudad = reader.nextString();
                        CiudadPA ciudad= new CiudadPA();
                        ciudad.setId(codCiudad);
                        ciudad.setNombre(nombreCiudad);
                        if(reader.hasNext()){
                            nc = reader.nextName(); // coordenada
                            if(nc.equals("coordenada")){
                                reader.beginObject(); // {
                                while (reader.hasNext()) {
                                    nc = reader.nextName(); // latitud
                                    String latitudCiudad = reader.nextString();
                                    nc = reader.nextName(); // longitud
                                    String longitudCiudad = reader.nextString();
                                    ciudad.setLatitud(latitudCiudad);
                                    ciudad.setLongitud(longitudCiudad);
                                }
                                reader.endObject(); // }
                            }
                        }
                        try {
                            Dao<CiudadPA, Integer> ciudadPADao = getHelper().getCiudadPADao();
                            ciudadPADao.create(ciudad);
                        } catch (SQLException e) {
                            Log.e(TAG,e.toString());
                        }
					}
					reader.endObject();
				}
				reader.endArray();
			}

            // SERVICIO PUNTO DE ATENCION

			argName = reader.nextName();
			// Two positional values per record here; unlike servicios there is no ordering type to
			// read.
			if (argName.equals("serviciosPA")) {
				reader.beginArray();
				String nameDB, valueDB;
				while (reader.hasNext()) {
					reader.beginObject();		// {
					while (reader.hasNext()) {
						nameDB = reader.nextName();
						valueDB = reader.nextString();
						nameDB = reader.nextName();
                        String servicio = reader.nextString();
                        try {
                            Dao<ServicioPA, Integer> servicioPADao = getHelper().getServicioPADao();
                            ServicioPA sv = new ServicioPA();
                            sv.setId(valueDB);
                            sv.setNombre(servicio);
                            servicioPADao.create(sv);
                        } catch (SQLException e) {
                            Log.e(TAG,e.toString());
                        }
					}
					reader.endObject();
				}
				reader.endArray();
			}

            // ESPECIALIDAD PUNTO DE ATENCION

			argName = reader.nextName();
			if (argName.equals("especialidadesPA")) {
				reader.beginArray();			// [
				String nameDB, valueDB;
				while (reader.hasNext()) {
					reader.beginObject();		// {
					// Two positional values per pass, id then name, stored as EspecialidadPA rows.
					while (reader.hasNext()) {
						nameDB = reader.nextName();
						valueDB = reader.nextString();
						nameDB = reader.nextName();
                        String espe = reader.nextString();
                        try {
                            Dao<EspecialidadPA, Integer> especialidadPADao = getHelper().getEspecialidadPADao();
                            EspecialidadPA e = new EspecialidadPA();
                            e.setId(valueDB);
                            e.setNombre(espe);
                            especialidadPADao.create(e);
                        } catch (SQLException e) {
                            Log.e(TAG,e.toString());
                        }
					}
					reader.endObject();
				}
				reader.endArray();
			}

            // PRESTADOR PUNTO DE ATENCION

            argName = reader.nextName();
            if (argName.equals("puntosPA")) {
                reader.beginArray();
                String nm;
                while (reader.hasNext()) {
                    reader.beginObject();
                    // Eight positional values per pass, in the order noted beside each read. No
                    // running counter is assigned here, unlike the prestadores section.
                    while (reader.hasNext()) {
                        nm = reader.nextName();//idPrestador
                        String idPrestador = reader.nextString();
                        nm = reader.nextName();//nombrePrestador
                        String nombrePrestador = reader.nextString();
                        nm = reader.nextName();//puntuacion
                        String puntuacion = reader.nextString();
                        nm = reader.nextName();//direccion
                        String direccion = reader.nextString();
                        nm = reader.nextName();//latitud
                        String latitud = reader.nextString();
                        nm = reader.nextName();//longitud
                        String longitud = reader.nextString();
                        nm = reader.nextName();//biografia
                        String biografia = reader.nextString();
                        nm = reader.nextName();//horario
                        String horario = reader.nextString();
                        try {
                            Dao prestadorPADao = getHelper().getPrestadorPADao();
                            // As with planes, an existing row with the same idPrestador is left
                            // untouched, so only the first occurrence of an id is stored and later
                            // duplicates are read but dropped.
                            if((PrestadorPA) prestadorPADao.queryForId(idPrestador)==null){
                                PrestadorPA prestadorPA = new PrestadorPA();
                                prestadorPA.setLatitud(latitud);
                                prestadorPA.setLongitud(longitud);
                                prestadorPA.setPuntuacion(puntuacion);
                                prestadorPA.setId(idPrestador);
                                prestadorPA.setNombre(nombrePrestador);
                                prestadorPA.setDireccion(direccion);
                                prestadorPA.setBiografia(biografia);
                                prestadorPA.setHorario(horario);
                                prestadorPADao.create(prestadorPA);
                            }
                        }catch (SQLException e){
                            Log.e(TAG,e.toString());
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
            }

            // CUADRO MEDICO PUNTO DE ATENCION

            argName = reader.nextName();
            if (argName.equals("cuadroMedicoRelacionPA")) {
                reader.beginArray();
                String nc;
                while (reader.hasNext()) {
                    reader.beginObject();
                    // Five positional values per pass: company, city, service, specialty and
                    // provider. This relation carries no plan and none of the appointment,
                    // address, phone or location fields of cuadroMedicoRelacion.
                    while (reader.hasNext()) {
                        nc = reader.nextName();//cod empresa
                        String codEmpresa = reader.nextString();
                        nc = reader.nextName();//ciudad
                        String codCiudad = reader.nextString();
                        nc = reader.nextName();//servicio
                        String codServicio = reader.nextString();
                        nc = reader.nextName();//especialidad
                        String codEspec = reader.nextString();
                        nc = reader.nextName();//idPrestador
                        String idPrestPA = reader.nextString();
                        try {
                            Dao<CuadroMedicoRelacionPA, Integer> cuadroMedicoRelacionPADao = getHelper().getCuadroMedicoRelacionPADao();
                            CuadroMedicoRelacionPA cmr = new CuadroMedicoRelacionPA();
                            cmr.setCodEmpresa(codEmpresa);
                            cmr.setCodCiudad(codCiudad);
                            cmr.setCodServicio(codServicio);
                            cmr.setCodEspecialidad(codEspec);
                            cmr.setCodPrestador(idPrestPA);
                            cuadroMedicoRelacionPADao.create(cmr);
                        }catch (SQLException e){
                            Log.e(TAG,e.toString());
                        }

                    }
                    reader.endObject();
                }
                reader.endArray();
            }

		} catch (IOException e) {
			// Logs and rethrows the same exception so the caller still sees the parse failure; the
			// finally block runs before it propagates.
			Log.e("IOException", e.getLocalizedMessage());
			throw e;
		} finally {
			// The null check skips the release when no helper was obtained. Clearing the field
			// makes a later getHelper fetch a fresh helper rather than hand back one that was
			// already released.
			if (mDBHelper != null) {
				OpenHelperManager.releaseHelper();
				mDBHelper = null;
			}
		}
	}

	/**
	 * Obtains the helper from OpenHelperManager on first use and caches it, so the many DAO
	 * lookups in readJson share one acquisition, which the single releaseHelper call in readJson's
	 * finally block balances.
	 */
	private DbHelper getHelper() {
		if (mDBHelper == null) {
			mDBHelper = OpenHelperManager.getHelper(context, DbHelper.class);
		}
		return mDBHelper;
	}
}
