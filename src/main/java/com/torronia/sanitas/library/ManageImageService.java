/*
 * Picks a drawable resource for a service code, either setting it on an ImageView or returning its
 * id for map use. Codes are matched as exact strings, so "07" and "7" are different keys, and any
 * code with no match gets the medicogral drawable. In list rows, the pseudo-codes "search" and
 * "searchPA" are first turned into a real service code by looking up the provider's relation rows
 * in the database. The result is then run through the same mapping and tinted. Database access
 * goes through a helper taken from the hosting activity, and the name given to the constructor
 * picks which activity class that is.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.torronia.sanitas.ListActivity;
import com.torronia.sanitas.ListMultiPrestActivity;
import com.torronia.sanitas.R;
import com.torronia.sanitas.util.CuadroMedicoRelacion;
import com.torronia.sanitas.util.CuadroMedicoRelacionPA;
import com.torronia.sanitas.util.DbHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Holds no per-call state: each method takes the view or code it needs, and only the list lookups
 * use the fields.
 */
public class ManageImageService
{

    /**
     * Hosting context; for database lookups it must really be an instance of the activity class
     * that Name selects in getHelper.
     */
    private Context context;
    /**
     * Selects the activity cast in getHelper; only "ListActivity" and "ListMultiActivity" produce
     * a helper.
     */
    private String Name;

    /**
     * Leaves Name unset, which suits callers that use only imageService or imageServiceMaps, since
     * neither calls getHelper.
     */
    public ManageImageService(Context context) {
        this.context = context;
    }

    /**
     * Needed when imageServiceList will receive "search" or "searchPA", because those branches
     * reach the database through getHelper and Name.
     */
    public ManageImageService(Context context, String name){
        this.context = context;
        this.Name = name;
    }

    /**
     * For "search" and "searchPA" the view keeps whatever image it already had, because resolving
     * those codes needs the database lookup that only imageServiceList performs.
     */
    public void imageService(ImageView imageServ, String idServ) {
        if (idServ.equals("search") || idServ.equals("searchPA")){}
        else {
            // Example: "07" selects pediatria, while "7" matches no branch and falls through to
            // the final else, giving medicogral; zero-padding of the code therefore matters.
            if (idServ.equals("01"))
                imageServ.setImageResource(R.drawable.medicodomiciliario);
            else if (idServ.equals("02"))
                imageServ.setImageResource(R.drawable.urgencias);
            else if (idServ.equals("03"))
                imageServ.setImageResource(R.drawable.clinicasyhospitales);
            else if (idServ.equals("04"))
                imageServ.setImageResource(R.drawable.laboratorios);
            else if (idServ.equals("05"))
                imageServ.setImageResource(R.drawable.medicosyprofesionalesadcritos);
            else if (idServ.equals("06"))
                imageServ.setImageResource(R.drawable.odontologico);
            else if (idServ.equals("07"))
                imageServ.setImageResource(R.drawable.pediatria);
            else if (idServ.equals("08"))
                imageServ.setImageResource(R.drawable.distribucionmedicamentos);
            else if (idServ.equals("09"))
                imageServ.setImageResource(R.drawable.medicosyprofesionalesadcritos);
            else if (idServ.equals("10"))
                imageServ.setImageResource(R.drawable.medicosyprofesionalesadcritos);
            else if (idServ.equals("11"))
                imageServ.setImageResource(R.drawable.prestadorespuertaapuerta);
            else if (idServ.equals("12"))
                imageServ.setImageResource(R.drawable.prestadorespuertaapuerta);
            else if (idServ.equals("13"))
                imageServ.setImageResource(R.drawable.medicogral);
            else if (idServ.equals("14"))
                imageServ.setImageResource(R.drawable.ortopedia);
            else if (idServ.equals("15"))
                imageServ.setImageResource(R.drawable.medicinaalternativa);
            else if (idServ.equals("16"))
                imageServ.setImageResource(R.drawable.optica);
            else if (idServ.equals("17"))
                imageServ.setImageResource(R.drawable.urgencias);
            else if (idServ.equals("18"))
                imageServ.setImageResource(R.drawable.medicogral);
            else if (idServ.equals("19"))
                imageServ.setImageResource(R.drawable.clinicasyhospitales);
            else if (idServ.equals("20"))
                imageServ.setImageResource(R.drawable.distribucionmedicamentos);
            else if (idServ.equals("21"))
                imageServ.setImageResource(R.drawable.odontologico);
            else if (idServ.equals("22"))
                imageServ.setImageResource(R.drawable.medicosyprofesionalesadcritos);
            else if (idServ.equals("23"))
                imageServ.setImageResource(R.drawable.uap);
            else if (idServ.equals("24"))
                imageServ.setImageResource(R.drawable.urgencias);
            else if (idServ.equals("25"))
                imageServ.setImageResource(R.drawable.medicogral);
            else if (idServ.equals("26"))
                imageServ.setImageResource(R.drawable.laboratorios);
            else if (idServ.equals("27"))
                imageServ.setImageResource(R.drawable.urgencias);
            else if (idServ.equals("28"))
                imageServ.setImageResource(R.drawable.pediatria);
            else if (idServ.equals("29"))
                imageServ.setImageResource(R.drawable.odontologico);
            else if (idServ.equals("1"))
                imageServ.setImageResource(R.drawable.clinicasyhospitales);
            else if (idServ.equals("2"))
                imageServ.setImageResource(R.drawable.logo_tel);
            else if (idServ.equals("3"))
                imageServ.setImageResource(R.drawable.oficinavirtual_serv);
            else
                imageServ.setImageResource(R.drawable.medicogral);
        }
    }

    /**
     * idPres is read only by the two search branches, where it names the provider whose relation
     * rows decide the image; every path ends with the tint at the bottom.
     */
    public void imageServiceList(ImageView imageServ, String idServ, String idPres) {
        String id;
        // Resolves a provider listed without a service code by reading its rows from the
        // CuadroMedicoRelacion table.
        if (idServ.equals("search")){
            try {
                Dao<CuadroMedicoRelacion, Integer> relacionDao = getHelper().getCuadroMedicoRelacionDao();
                System.out.println("idprest"+idPres);
                // All rows whose codPrestador equals idPres are returned, but only the first row's
                // service code is used below.
                List<CuadroMedicoRelacion> relaPrest = relacionDao.queryForEq("codPrestador", idPres);
                // A provider with no relation rows falls back to "03", which maps to
                // clinicasyhospitales.
                if (relaPrest.isEmpty()) {
                    imageServiceList(imageServ, "03", idPres);
                } else {
                    id = relaPrest.get(0).getCodServicio();
                    // The recursive call maps the concrete code and applies the tint; on return,
                    // the tint line below runs again on the same view.
                    imageServiceList(imageServ, id, idPres);
                }
            } catch (SQLException e) {
                // On a query failure the view keeps its previous image, but control still reaches
                // the tint line below.
                Log.e("SQLException", e.getLocalizedMessage());
            }
        }
        else if (idServ.equals("searchPA")){
            try {
                // Same resolution as the "search" branch, but it reads the separate
                // CuadroMedicoRelacionPA table and has the same "03" fallback.
                Dao<CuadroMedicoRelacionPA, Integer> relacionDao = getHelper().getCuadroMedicoRelacionPADao();
                List<CuadroMedicoRelacionPA> relaPrest = relacionDao.queryForEq("codPrestador", idPres);
                if (relaPrest.isEmpty()) {
                    imageServiceList(imageServ, "03", idPres);
                } else {
                    id = relaPrest.get(0).getCodServicio();
                    imageServiceList(imageServ, id, idPres);
                }
            } catch (SQLException e) {
                Log.e("SQLException", e.getLocalizedMessage());
            }
        }
        else if (idServ.equals("01"))
            imageServ.setImageResource(R.drawable.medicodomiciliario);
        else if (idServ.equals("02"))
            imageServ.setImageResource(R.drawable.urgencias);
        else if (idServ.equals("03"))
            imageServ.setImageResource(R.drawable.clinicasyhospitales);
        else if (idServ.equals("04"))
            imageServ.setImageResource(R.drawable.laboratorios);
        else if (idServ.equals("05"))
            imageServ.setImageResource(R.drawable.medicosyprofesionalesadcritos);
        else if (idServ.equals("06"))
            imageServ.setImageResource(R.drawable.odontologico);
        else if (idServ.equals("07"))
            imageServ.setImageResource(R.drawable.pediatria);
        else if (idServ.equals("08"))
            imageServ.setImageResource(R.drawable.distribucionmedicamentos);
        else if (idServ.equals("09"))
            imageServ.setImageResource(R.drawable.medicosyprofesionalesadcritos);
        else if (idServ.equals("10"))
            imageServ.setImageResource(R.drawable.medicosyprofesionalesadcritos);
        else if (idServ.equals("11"))
            imageServ.setImageResource(R.drawable.prestadorespuertaapuerta);
        else if (idServ.equals("12"))
            imageServ.setImageResource(R.drawable.prestadorespuertaapuerta);
        else if (idServ.equals("13"))
            imageServ.setImageResource(R.drawable.medicogral);
        else if (idServ.equals("14"))
            imageServ.setImageResource(R.drawable.ortopedia);
        else if (idServ.equals("15"))
            imageServ.setImageResource(R.drawable.medicinaalternativa);
        else if (idServ.equals("16"))
            imageServ.setImageResource(R.drawable.optica);
        else if (idServ.equals("17"))
            imageServ.setImageResource(R.drawable.urgencias);
        else if (idServ.equals("18"))
            imageServ.setImageResource(R.drawable.medicogral);
        else if (idServ.equals("19"))
            imageServ.setImageResource(R.drawable.clinicasyhospitales);
        else if (idServ.equals("20"))
            imageServ.setImageResource(R.drawable.distribucionmedicamentos);
        else if (idServ.equals("21"))
            imageServ.setImageResource(R.drawable.odontologico);
        else if (idServ.equals("22"))
            imageServ.setImageResource(R.drawable.medicosyprofesionalesadcritos);
        else if (idServ.equals("23"))
            imageServ.setImageResource(R.drawable.uap);
        else if (idServ.equals("24"))
            imageServ.setImageResource(R.drawable.urgencias);
        else if (idServ.equals("25"))
            imageServ.setImageResource(R.drawable.medicogral);
        else if (idServ.equals("26"))
            imageServ.setImageResource(R.drawable.laboratorios);
        else if (idServ.equals("27"))
            imageServ.setImageResource(R.drawable.urgencias);
        else if (idServ.equals("28"))
            imageServ.setImageResource(R.drawable.pediatria);
        else if (idServ.equals("29"))
            imageServ.setImageResource(R.drawable.odontologico);
        else if (idServ.equals("1"))
            imageServ.setImageResource(R.drawable.clinicasyhospitales);
        else if (idServ.equals("2"))
            imageServ.setImageResource(R.drawable.logo_tel);
        else if (idServ.equals("3"))
            imageServ.setImageResource(R.drawable.oficinavirtual_serv);
        else
            imageServ.setImageResource(R.drawable.medicogral);
        // Runs after every branch, including failed lookups. ImageView.setColorFilter(int) uses
        // SRC_ATOP mode, so the image's opaque pixels take this colour at full alpha.
        imageServ.setColorFilter(Color.argb(255,144,212,0));        //Verde
    }

    /**
     * Returns the resource id instead of setting a view. "wikitude" maps to clinicasyhospitales,
     * "2" also gives clinicasyhospitales here, and "3" and the search codes fall to the medicogral
     * default.
     */
    public int imageServiceMaps (String idServ) {
        int id;
        if (idServ.equals("wikitude"))
            id = R.drawable.clinicasyhospitales;
        else
        if (idServ.equals("01"))
            id = R.drawable.medicodomiciliario;
        else if (idServ.equals("02"))
            id = R.drawable.urgencias;
        else if (idServ.equals("03"))
            id = R.drawable.clinicasyhospitales;
        else if (idServ.equals("04"))
            id = R.drawable.laboratorios;
        else if (idServ.equals("05"))
            id = R.drawable.medicosyprofesionalesadcritos;
        else if (idServ.equals("06"))
            id = R.drawable.odontologico;
        else if (idServ.equals("07"))
            id = R.drawable.pediatria;
        else if (idServ.equals("08"))
            id = R.drawable.distribucionmedicamentos;
        else if (idServ.equals("09"))
            id = R.drawable.medicosyprofesionalesadcritos;
        else if (idServ.equals("10"))
            id = R.drawable.medicosyprofesionalesadcritos;
        else if (idServ.equals("11"))
            id = R.drawable.prestadorespuertaapuerta;
        else if (idServ.equals("12"))
            id = R.drawable.prestadorespuertaapuerta;
        else if (idServ.equals("13"))
            id = R.drawable.medicogral;
        else if (idServ.equals("14"))
            id = R.drawable.ortopedia;
        else if (idServ.equals("15"))
            id = R.drawable.medicinaalternativa;
        else if (idServ.equals("16"))
            id = R.drawable.optica;
        else if (idServ.equals("17"))
            id = R.drawable.urgencias;
        else if (idServ.equals("18"))
            id = R.drawable.medicogral;
        else if (idServ.equals("19"))
            id = R.drawable.clinicasyhospitales;
        else if (idServ.equals("20"))
            id = R.drawable.distribucionmedicamentos;
        else if (idServ.equals("21"))
            id = R.drawable.odontologico;
        else if (idServ.equals("22"))
            id = R.drawable.medicosyprofesionalesadcritos;
        else if (idServ.equals("23"))
            id = R.drawable.uap;
        else if (idServ.equals("24"))
            id = R.drawable.urgencias;
        else if (idServ.equals("25"))
            id = R.drawable.medicogral;
        else if (idServ.equals("26"))
            id = R.drawable.laboratorios;
        else if (idServ.equals("27"))
            id = R.drawable.urgencias;
        else if (idServ.equals("28"))
            id = R.drawable.pediatria;
        else if (idServ.equals("29"))
            id = R.drawable.odontologico;
        else if (idServ.equals("1"))
            id = R.drawable.clinicasyhospitales;
        else if (idServ.equals("2"))
            id = R.drawable.clinicasyhospitales;
        else
            id = R.drawable.medicogral;
        return id;
    }

    /**
     * Returns the DbHelper owned by the hosting activity, so this class opens no database of its
     * own.
     */
    private DbHelper getHelper() {
        // Name decides the cast; context must be an instance of the matching activity class, or
        // the cast throws ClassCastException.
        if (Name.equals("ListActivity"))
            return ((ListActivity)context).getHelper();
        else if (Name.equals("ListMultiActivity"))
            return ((ListMultiPrestActivity)context).getHelper();
        else
            return null;
    }

}
