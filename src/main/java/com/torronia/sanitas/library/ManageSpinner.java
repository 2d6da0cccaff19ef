/*
 * Fills the ServicesActivity city spinner from relation rows and writes the user's chosen city
 * back to the activity's configuration. The activity's flagList picks one of two parallel paths.
 * One reads relation rows filtered by plan and company and names them from Ciudad. The other reads
 * PA relation rows filtered by company only and names them from CiudadPA. City codes are
 * de-duplicated through the activity's idsCiudad list, names are sorted, and the current city (or
 * a fixed default name) is preselected. Choosing a city stores its id in conf; only the first path
 * also deletes and recreates the service list through manageService.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.torronia.sanitas.R;
import com.torronia.sanitas.ServicesActivity;
import com.torronia.sanitas.util.Ciudad;
import com.torronia.sanitas.util.CiudadPA;
import com.torronia.sanitas.util.CuadroMedicoRelacion;
import com.torronia.sanitas.util.CuadroMedicoRelacionPA;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is read from and written to the hosting ServicesActivity; this class keeps none of its
 * own besides the context.
 */
public class ManageSpinner {

    /**
     * Every use casts this to ServicesActivity, so the constructor must receive that activity.
     */
    private Context context;

    public ManageSpinner(Context servActiv) {
        this.context = servActiv;
    }

    /* Create Spinner */
    public void createSpinner(){
        // true selects the plan-and-company relation data, false selects the PA data set.
        if (((ServicesActivity)context).flagList) {
            ArrayList<String> datosCiudad = new ArrayList<>();
            String nameActualCiudad = null, codCiudadEmpresa;
            // Stays 0 when the current city is not found, so the first name in sorted order is
            // preselected.
            int posCiudad= 0;
            String codCiudad = ((ServicesActivity)context).conf.getCiudadId();

            try {
                Dao<CuadroMedicoRelacion, Integer> relacionDao = ((ServicesActivity)context).getHelper().getCuadroMedicoRelacionDao();
                // queryForFieldValues combines the entries with AND, so only rows matching both
                // codPlan and codEmpresa are returned.
                Map<String, Object> query = new HashMap<String, Object>();
                query.put("codPlan", ((ServicesActivity)context).codPlan);
                query.put("codEmpresa", ((ServicesActivity)context).codEmpresa);

                List<CuadroMedicoRelacion> empresaCiudades = relacionDao.queryForFieldValues(query);
                if (!empresaCiudades.isEmpty()){
                    for (int j = 0; j < empresaCiudades.size(); j++){
                        codCiudadEmpresa = empresaCiudades.get(j).getCodCiudad();
                        // idsCiudad belongs to the activity and is not cleared here, so a code
                        // added by an earlier call is skipped and its name will not appear in this
                        // call's list.
                        if (!((ServicesActivity)context).idsCiudad.contains(codCiudadEmpresa)) {
                            ((ServicesActivity)context).idsCiudad.add(codCiudadEmpresa);
                            Dao<Ciudad, Integer> ciudadDao = ((ServicesActivity)context).getHelper().getCiudadDao();
                            // The city code is a String, so the id lookup goes through the raw DAO
                            Ciudad ciudad = (Ciudad) ((Dao) ciudadDao).queryForId(codCiudadEmpresa);
                            // A code with no Ciudad row is left out of the spinner but stays in
                            // idsCiudad.
                            if (ciudad != null) {
                                String nameCiudad = ciudad.getNombre();
                                if (ciudad.getId().equals(codCiudad)){
                                    // This is an index into the unsorted relation rows; the search
                                    // after sorting always replaces it, because the same name is
                                    // also added to datosCiudad.
                                    posCiudad = j;
                                    nameActualCiudad = nameCiudad;
                                }
                                datosCiudad.add(nameCiudad);
                            }
                        }
                    }
                }
            }
            catch (SQLException e) {
                // The spinner is still built from whatever names were collected before the
                // failure.
                Log.e("SQLException", "Error buscando ciudad");
            }
            // Natural String order, which is case-sensitive: "Cali" sorts after "MEDELLIN".
            Collections.sort(datosCiudad);

            // Si no esta buscando por ciudad de elegible por defecto bogota, sino por ciudad actual
            if (nameActualCiudad == null) nameActualCiudad = "BOGOTA D.C.";

            // Ciudad actual son el texto por defecto del spinner
            for (int i = 0; i < datosCiudad.size(); i++){
                // Example: with sorted names ["BOGOTA D.C.", "CALI", "MEDELLIN"] and current city
                // MEDELLIN, posCiudad becomes 2; if a name occurs twice, the later index wins.
                if (datosCiudad.get(i).equals(nameActualCiudad)) posCiudad = i;
            }

            // spinner_item is used for the closed spinner, and the platform layout is used for
            // dropdown rows.
            ArrayAdapter<String> adapterCiudad = new ArrayAdapter<>(context, R.layout.spinner_item, datosCiudad);
            adapterCiudad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((ServicesActivity)context).spinner.setAdapter(adapterCiudad);
            ((ServicesActivity)context).spinner.setSelection(posCiudad);
            ((ServicesActivity)context).spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int posicion,
                                           long id)
                {
                    // Nothing changes when no row view is passed; otherwise the view must be the
                    // RobotoRegular from spinner_item for the cast below to succeed.
                    if (view != null)
                    {
                        ((RobotoRegular) view).setTextColor(Color.WHITE);
                        // Only the display name is available here, so the city id is found by
                        // looking the name up again.
                        String mCiudad = (String) adapterView.getItemAtPosition(posicion);

                        try {
                            Dao<Ciudad, Integer> ciudadDao = ((ServicesActivity)context).getHelper().getCiudadDao();
                            // If several cities share this name, the first returned row's id is
                            // used.
                            List<Ciudad> ciudades = ciudadDao.queryForEq("nombre", mCiudad);
                            if (!ciudades.isEmpty()) {
                                // The new id is stored in conf before the service list is deleted
                                // and recreated, so the rebuild runs with the selected city
                                // already set.
                                String idCiudad = ciudades.get(0).getId();
                                ((ServicesActivity)context).conf.setCiudadId(idCiudad);
                                ((ServicesActivity)context).manageService.deleteService();
                                ((ServicesActivity)context).manageService.createService();
                            }
                        }
                        catch (SQLException e) {
                            Log.e("SQLException", "Error buscando ciudad");
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        else{
            // Mirrors the branch above for the PA data set; the differences are the filter, the
            // tables, the default name and the selection handling.
            ArrayList<String> datosCiudad = new ArrayList<>();
            String nameActualCiudad = null, codCiudadEmpresa;
            int posCiudad= 0;
            String codCiudad = ((ServicesActivity)context).conf.getCiudadId();

            try {
                Dao<CuadroMedicoRelacionPA, Integer> relacionDao = ((ServicesActivity)context).getHelper().getCuadroMedicoRelacionPADao();
                // Filters on codEmpresa only; codPlan is not part of this query.
                List<CuadroMedicoRelacionPA> empresaCiudades = relacionDao.queryForEq("codEmpresa", ((ServicesActivity)context).codEmpresa);
                if (!empresaCiudades.isEmpty()){
                    for (int j = 0; j < empresaCiudades.size(); j++){
                        codCiudadEmpresa = empresaCiudades.get(j).getCodCiudad();
                        if (!((ServicesActivity)context).idsCiudad.contains(codCiudadEmpresa)) {
                            ((ServicesActivity)context).idsCiudad.add(codCiudadEmpresa);
                            // Names come from the CiudadPA table, so codes are resolved against
                            // the PA city list.
                            Dao<CiudadPA, Integer> ciudadDao = ((ServicesActivity)context).getHelper().getCiudadPADao();
                            // The city code is a String, so the id lookup goes through the raw DAO
                            CiudadPA ciudad = (CiudadPA) ((Dao) ciudadDao).queryForId(codCiudadEmpresa);
                            if (ciudad != null) {
                                String nameCiudad = ciudad.getNombre();
                                if (ciudad.getId().equals(codCiudad)){
                                    posCiudad = j;
                                    nameActualCiudad = nameCiudad;
                                }
                                datosCiudad.add(nameCiudad);
                            }
                        }
                    }
                }
            }
            catch (SQLException e) {
                // The spinner is still built from any PA names collected before the failure.
                Log.e("SQLException", "Error buscando ciudad pa");
            }
            Collections.sort(datosCiudad);

            // Si no esta buscando por ciudad de elegible por defecto bogota, sino por ciudad actual
            if (nameActualCiudad == null) nameActualCiudad = "BOGOTA";

            // Ciudad actual son el texto por defecto del spinner
            for (int i = 0; i < datosCiudad.size(); i++){
                // Same selection rule as the other branch, but the fallback name here is "BOGOTA".
                if (datosCiudad.get(i).equals(nameActualCiudad)) posCiudad = i;
            }

            ArrayAdapter<String> adapterCiudad = new ArrayAdapter<>(context, R.layout.spinner_item, datosCiudad);
            adapterCiudad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((ServicesActivity)context).spinner.setAdapter(adapterCiudad);
            ((ServicesActivity)context).spinner.setSelection(posCiudad);
            ((ServicesActivity)context).spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int posicion,
                                           long id)
                {
                    if (view != null)
                    {
                        ((RobotoRegular) view).setTextColor(Color.WHITE);
                        String mCiudad = (String) adapterView.getItemAtPosition(posicion);

                        try {
                            Dao<CiudadPA, Integer> ciudadDao = ((ServicesActivity)context).getHelper().getCiudadPADao();
                            List<CiudadPA> ciudades = ciudadDao.queryForEq("nombre", mCiudad);
                            // Only conf is updated in this branch; manageService is not called to
                            // rebuild the service list.
                            if (!ciudades.isEmpty()) {
                                String idCiudad = ciudades.get(0).getId();
                                ((ServicesActivity)context).conf.setCiudadId(idCiudad);
                            }
                        }
                        catch (SQLException e) {
                            Log.e("SQLException", "Error buscando ciudad pa");
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }
}
