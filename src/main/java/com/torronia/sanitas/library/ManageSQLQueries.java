/*
 * Searches a local SQLite database for healthcare providers and specialties, filtered by the city
 * and plan codes kept on one shared instance. Each search runs a chain of queries: every step
 * reads the matching codes from a cursor and builds a quoted, parenthesised SQL list such as
 * ('5','9') that the next query uses in its IN clause. The chain stops early when any step returns
 * no rows. Provider rows are joined in memory with relation data held in HashMaps keyed by
 * provider code, then wrapped in ListaPrestadorEntrada objects. SQLException is logged and
 * whatever was collected so far is returned.
 */
package com.torronia.sanitas.library;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torronia.sanitas.util.Especialidad;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Obtained only through getManageSQLQueries, so every caller shares the same database, city and
 * plan state.
 */
public class ManageSQLQueries {

    /**
     * Database that every search queries; set on first creation or through setBaseDatos.
     */
    private SQLiteDatabase database;

    /**
     * Plan filter used by searchNamePrest, searchPrest and searchEspec; overwritten on every later
     * getManageSQLQueries call.
     */
    private String codPlan = "";

    /**
     * City filter applied by every provider and specialty search; replaced together with codPlan.
     */
    private String codCiudad = "";

    /**
     * This field and those below are scratch values overwritten for each cursor row while an entry
     * is built, so they hold only the last row read.
     */
    private String codEspSearch = "";

    private String codPrest = "";

    private String namePrest = "";

    private String dirPrest = "";

    private String telPrest = "";

    private String idPrest = "";

    private String latPrest = "";

    private String longPrest = "";

    private String puntuacionPrest = "";

    private String valorPrest = "";

    /**
     * Assigned only by the PA searches and not passed into the entries they build.
     */
    private String biografiaPrest = "";

    private String horarioPrest = "";

    /**
     * Last entry built by any search; the returned lists hold the entries themselves.
     */
    private ListaPrestadorEntrada listaPrestador;

    /**
     * Single shared instance, created lazily on the first getManageSQLQueries call.
     */
    private static ManageSQLQueries mManage;

    private ManageSQLQueries(SQLiteDatabase baseDatos) {
        this.database = baseDatos;
    }

    /**
     * Used only by the factory for the first instance.
     */
    private ManageSQLQueries(SQLiteDatabase baseDatos, String codCiudad, String codPlan) {
        this.codPlan = codPlan;
        this.codCiudad = codCiudad;
        this.database = baseDatos;
    }

    /**
     * The first call fixes the database; later calls ignore baseDatos and only replace the city
     * and plan. Because the instance is shared, changing them here affects every holder.
     */
    public static ManageSQLQueries getManageSQLQueries(SQLiteDatabase baseDatos, String codCiudad, String codPlan) {
        if (mManage == null)
            mManage = new ManageSQLQueries(baseDatos, codCiudad, codPlan);
        else
            modifyVariables(codCiudad, codPlan);
        return mManage;
    }

    /**
     * Assumes mManage was already created; the factory calls this only in its non-null branch.
     */
    private static void modifyVariables(String codCiudad, String codPlan) {
        mManage.codPlan = codPlan;
        mManage.codCiudad = codCiudad;
    }

    /**
     * Finds providers whose name contains the typed text and who have a relation row for the
     * current city and plan. The steps are name match, then relation filter, then full provider
     * rows. If the text has several space-separated words, only the first two are used and both
     * must appear in the name. An empty string splits to one empty word, which becomes "%%" and
     * matches every name.
     */
    public ArrayList<ListaPrestadorEntrada> searchNamePrest(String textProf) {
        ArrayList<ListaPrestadorEntrada> prestadores = new ArrayList<>();
        String codigo, textSec;
        try {
            // Relation data per provider code, filled by the second query and read back while the
            // entries are built.
            HashMap<String, String> citas = new HashMap<>();
            HashMap<String, String> dirs = new HashMap<>();
            HashMap<String, String> tels = new HashMap<>();
            HashMap<String, String> esp = new HashMap<>();
            HashMap<String, String> lats = new HashMap<>();
            HashMap<String, String> lons = new HashMap<>();

            String idsPrestQuery = "(";

            // Splitting on single spaces decides the branch: "ana ruiz" gives two words, "ana"
            // gives one.
            String[] multi = textProf.split(" ");

            // Words after the second are ignored.
            if (multi.length > 1) {

                textProf = multi[0];
                textSec = multi[1];

                // Protect ñ and accented vowels so only other diacritics are stripped
                textSec = textSec.replace('ñ', (char) 1);
                textSec = textSec.replace('á', (char) 2);
                textSec = textSec.replace('é', (char) 3);
                textSec = textSec.replace('í', (char) 4);
                textSec = textSec.replace('ó', (char) 5);
                textSec = textSec.replace('ú', (char) 6);

                // NFD splits letters such as ü into a base letter plus a combining mark, which the
                // next line removes. The protected letters survive because they were swapped out
                // beforehand.
                textSec = Normalizer.normalize(textSec, Normalizer.Form.NFD);
                textSec = textSec.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                textSec = textSec.replace((char) 2, 'á');
                textSec = textSec.replace((char) 3, 'é');
                textSec = textSec.replace((char) 4, 'í');
                textSec = textSec.replace((char) 5, 'ó');
                textSec = textSec.replace((char) 6, 'ú');
                textSec = textSec.replace((char) 1, 'ñ');

                // Upper-cased so it can be compared with UPPER(nombre) in the query.
                textSec = textSec.toUpperCase();

                textProf = textProf.replace('ñ', (char) 1);
                textProf = textProf.replace('á', (char) 2);
                textProf = textProf.replace('é', (char) 3);
                textProf = textProf.replace('í', (char) 4);
                textProf = textProf.replace('ó', (char) 5);
                textProf = textProf.replace('ú', (char) 6);

                textProf = Normalizer.normalize(textProf, Normalizer.Form.NFD);
                textProf = textProf.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                textProf = textProf.replace((char) 1, 'ñ');
                textProf = textProf.replace((char) 2, 'á');
                textProf = textProf.replace((char) 3, 'é');
                textProf = textProf.replace((char) 4, 'í');
                textProf = textProf.replace((char) 5, 'ó');
                textProf = textProf.replace((char) 6, 'ú');

                textProf = textProf.toUpperCase();

                // Wrapping in % makes each LIKE a substring match, and the order of the two words
                // in the name doesn't matter.
                textProf = "%" + textProf + "%";
                textSec = "%" + textSec + "%";

                // The search words are bound as parameters; only the generated IN lists are
                // concatenated into later queries.
                Cursor c = database.rawQuery(" SELECT _id FROM Prestador WHERE UPPER(nombre) LIKE ? AND UPPER(nombre) LIKE ?", new String[]{textProf, textSec});
                boolean existName = true;
                if (c.moveToFirst()) {
                    // The count tells the loop which row is last, so that row gets the closing
                    // parenthesis instead of a comma. For example, ids 5 and 9 give ('5','9').
                    int count = c.getCount();
                    int l = 0;
                    do {
                        l++;
                        codigo = c.getString(0);
                        if (l == count)
                            idsPrestQuery += "'" + codigo + "')";
                        else
                            idsPrestQuery += "'" + codigo + "',";
                    } while (c.moveToNext());
                } else
                    existName = false;

                // Runs only when at least one name matched, so the IN list is never left as a bare
                // "(".
                if (existName) {
                    // No space precedes AND, so the list must end with ')' for the SQL to parse.
                    c = database.rawQuery(" SELECT codPrestador,cita,dir,tel,lat,lon,codEspecialidad FROM CuadroMedicoRelacion WHERE codPrestador IN " + idsPrestQuery + "AND codCiudad = ? AND codPlan = ?", new String[]{codCiudad, codPlan});
                    if (c.moveToFirst()) {
                        int count = c.getCount();
                        int l = 0;
                        // The list is rebuilt from the relation rows and now holds only providers
                        // that pass the city and plan filter.
                        idsPrestQuery = "(";
                        do {
                            l++;
                            codigo = c.getString(0);
                            // A provider with several relation rows keeps the values of the last
                            // row read, and its code appears more than once in the list.
                            citas.put(codigo, c.getString(1));
                            dirs.put(codigo, c.getString(2));
                            tels.put(codigo, c.getString(3));
                            lats.put(codigo, c.getString(4));
                            lons.put(codigo, c.getString(5));
                            esp.put(codigo, c.getString(6));

                            if (l == count)
                                idsPrestQuery += "'" + codigo + "')";
                            else
                                idsPrestQuery += "'" + codigo + "',";
                        } while (c.moveToNext());
                    } else
                        existName = false;
                }
                // Skipped when no relation row matched, leaving the result empty.
                if (existName) {
                    c = database.rawQuery(" SELECT * FROM Prestador WHERE _id IN " + idsPrestQuery, null);

                    if (c.moveToFirst()) {
                        do {
                            // Reads by position from SELECT *. Column 1 must hold the same code as
                            // codPrestador, or the map lookups below return null.
                            puntuacionPrest = c.getString(0);
                            codPrest = c.getString(1);
                            idPrest = c.getString(2);
                            namePrest = c.getString(3);
                            valorPrest = c.getString(4);
                            // Lookups are keyed by the column-1 code. A provider with no matching
                            // key gets null for these fields.
                            longPrest = lons.get(codPrest);
                            dirPrest = dirs.get(codPrest);
                            telPrest = tels.get(codPrest);
                            codEspSearch = esp.get(codPrest);
                            latPrest = lats.get(codPrest);
                            String cita = citas.get(codPrest);

                            // Built with the relation's cita value and a final argument of 0.
                            listaPrestador = new ListaPrestadorEntrada(idPrest, namePrest, dirPrest, telPrest, codPrest, latPrest, longPrest, codEspSearch, puntuacionPrest, valorPrest, cita, 0);
                            prestadores.add(listaPrestador);
                        } while (c.moveToNext());
                    }
                }

            } else {

                // Single-word path; it mirrors the two-word path but with one LIKE condition.
                textProf = textProf.replace('ñ', (char) 1);
                textProf = textProf.replace('á', (char) 2);
                textProf = textProf.replace('é', (char) 3);
                textProf = textProf.replace('í', (char) 4);
                textProf = textProf.replace('ó', (char) 5);
                textProf = textProf.replace('ú', (char) 6);

                textProf = Normalizer.normalize(textProf, Normalizer.Form.NFD);
                textProf = textProf.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                textProf = textProf.replace((char) 1, 'ñ');
                textProf = textProf.replace((char) 2, 'á');
                textProf = textProf.replace((char) 3, 'é');
                textProf = textProf.replace((char) 4, 'í');
                textProf = textProf.replace((char) 5, 'ó');
                textProf = textProf.replace((char) 6, 'ú');

                textProf = textProf.toUpperCase();

                textProf = "%" + textProf + "%";

                // One bound parameter, so no quoting of the search text is needed.
                Cursor c = database.rawQuery(" SELECT _id FROM Prestador WHERE UPPER(nombre) LIKE ?", new String[]{textProf});
                boolean existName = true;
                if (c.moveToFirst()) {
                    int count = c.getCount();
                    int l = 0;
                    do {
                        l++;
                        codigo = c.getString(0);
                        if (l == count)
                            idsPrestQuery += "'" + codigo + "')";
                        else
                            idsPrestQuery += "'" + codigo + "',";
                    } while (c.moveToNext());
                } else
                    existName = false;

                if (existName) {
                    // Same city and plan filter as the two-word path, and the same need for the
                    // list to end with ')'.
                    c = database.rawQuery(" SELECT codPrestador,cita,dir,tel,lat,lon,codEspecialidad FROM CuadroMedicoRelacion WHERE codPrestador IN " + idsPrestQuery + "AND codCiudad = ? AND codPlan = ?", new String[]{codCiudad, codPlan});
                    if (c.moveToFirst()) {

                        int count = c.getCount();
                        int l = 0;
                        idsPrestQuery = "(";
                        do {
                            l++;
                            codigo = c.getString(0);
                            citas.put(codigo, c.getString(1));
                            dirs.put(codigo, c.getString(2));
                            tels.put(codigo, c.getString(3));
                            lats.put(codigo, c.getString(4));
                            lons.put(codigo, c.getString(5));
                            esp.put(codigo, c.getString(6));

                            if (l == count)
                                idsPrestQuery += "'" + codigo + "')";
                            else
                                idsPrestQuery += "'" + codigo + "',";
                        } while (c.moveToNext());
                    } else
                        existName = false;
                }
                if (existName) {
                    // The list comes from the relation rows, so only providers available in this
                    // city and plan are read.
                    c = database.rawQuery(" SELECT * FROM Prestador WHERE _id IN " + idsPrestQuery, null);

                    if (c.moveToFirst()) {
                        do {
                            puntuacionPrest = c.getString(0);
                            codPrest = c.getString(1);
                            idPrest = c.getString(2);
                            namePrest = c.getString(3);
                            valorPrest = c.getString(4);
                            longPrest = lons.get(codPrest);
                            dirPrest = dirs.get(codPrest);
                            telPrest = tels.get(codPrest);
                            codEspSearch = esp.get(codPrest);
                            latPrest = lats.get(codPrest);
                            String cita = citas.get(codPrest);

                            listaPrestador = new ListaPrestadorEntrada(idPrest, namePrest, dirPrest, telPrest, codPrest, latPrest, longPrest, codEspSearch, puntuacionPrest, valorPrest, cita, 0);
                            prestadores.add(listaPrestador);
                        } while (c.moveToNext());
                    }
                }

            }

        } catch (SQLException e) {
            // On failure the error is logged and the method still returns the entries gathered
            // before the exception.
            Log.e("SQLException", e.toString());
        }

        // An empty list means no match at any of the three steps, or an early failure.
        return prestadores;
    }

    /**
     * Same three-step name search over the PA tables, filtered by city only; codPlan is not used
     * here. Entries are checked against the list before being added, so a provider whose code is
     * already present is skipped.
     */
    public ArrayList<ListaPrestadorEntrada> searchNamePrestPA(String textProf) {
        ArrayList<ListaPrestadorEntrada> prestadores = new ArrayList<>();
        String codigo, textSec;
        try {
            String idsPrestQuery = "(";

            String[] multi = textProf.split(" ");

            if (multi.length > 1) {

                textProf = multi[0];
                textSec = multi[1];

                // Unlike searchNamePrest, nothing is protected here, so ñ and accented vowels lose
                // their marks too: "peña" becomes "PENA".
                textSec = Normalizer.normalize(textSec, Normalizer.Form.NFD);
                textSec = textSec.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                textSec = textSec.toUpperCase();

                textProf = Normalizer.normalize(textProf, Normalizer.Form.NFD);
                textProf = textProf.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                textProf = textProf.toUpperCase();

                textProf = "%" + textProf + "%";
                textSec = "%" + textSec + "%";

                // Same two-word AND match as the other name search, against PrestadorPA.
                Cursor c = database.rawQuery(" SELECT _id FROM PrestadorPA WHERE UPPER(nombre) LIKE ? AND UPPER(nombre) LIKE ?", new String[]{textProf, textSec});
                Boolean existName = true;
                if (c.moveToFirst()) {
                    int count = c.getCount();
                    int l = 0;
                    do {
                        l++;
                        codigo = c.getString(0);
                        if(l == count)
                            idsPrestQuery += "'" + codigo + "')";
                        else
                            idsPrestQuery += "'" + codigo + "',";
                    } while (c.moveToNext());
                }else
                    existName = false;
                if(existName){
                    // Only codPrestador is read; the PA entries take all their details from
                    // PrestadorPA itself.
                    c = database.rawQuery(" SELECT codPrestador FROM CuadroMedicoRelacionPA WHERE codPrestador IN " + idsPrestQuery + "AND codCiudad = ?", new String[]{codCiudad});
                    if (c.moveToFirst()) {
                        int count = c.getCount();
                        int l = 0;
                        idsPrestQuery = "(";
                        do {
                            l++;
                            codigo = c.getString(0);
                            if(l == count)
                                idsPrestQuery += "'" + codigo + "')";
                            else
                                idsPrestQuery += "'" + codigo + "',";
                        } while (c.moveToNext());
                    } else
                        existName = false;
                }
                if(existName){
                    // PrestadorPA uses a different column order: 6 is the name, 3 the code, 4 and
                    // 5 the coordinates.
                    c = database.rawQuery(" SELECT * FROM PrestadorPA WHERE _id IN " + idsPrestQuery, null);
                    if (c.moveToFirst()) {
                        do {
                            latPrest = c.getString(4);
                            dirPrest = c.getString(1);
                            longPrest = c.getString(5);
                            codPrest = c.getString(3);
                            biografiaPrest = c.getString(0);
                            namePrest = c.getString(6);
                            puntuacionPrest = c.getString(7);
                            horarioPrest = c.getString(2);

                            // Phone, specialty and value are left empty, and cita is the fixed
                            // string "-2".
                            listaPrestador = new ListaPrestadorEntrada("", namePrest, dirPrest, "", codPrest, latPrest, longPrest, "", puntuacionPrest, "", "-2", 0);
                            // A linear scan over the list built so far, so each new row costs one
                            // pass over the earlier entries.
                            boolean exist = true;
                            for(int n = 0; n < prestadores.size(); n++){
                                if(prestadores.get(n).getId().equals(codPrest))
                                    exist = false;
                            }
                            if(exist)
                                prestadores.add(listaPrestador);

                        } while (c.moveToNext());
                    }
                }

            } else {

                // Single-word PA path; all diacritics are stripped and the text is upper-cased.
                textProf = Normalizer.normalize(textProf, Normalizer.Form.NFD);
                textProf = textProf.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                textProf = textProf.toUpperCase();

                textProf = "%" + textProf + "%";

                Cursor c = database.rawQuery(" SELECT _id FROM PrestadorPA WHERE UPPER(nombre) LIKE ?", new String[]{textProf});
                Boolean existName = true;
                if (c.moveToFirst()) {
                    int count = c.getCount();
                    int l = 0;
                    do {
                        l++;
                        codigo = c.getString(0);
                        if(l == count)
                            idsPrestQuery += "'" + codigo + "')";
                        else
                            idsPrestQuery += "'" + codigo + "',";
                    } while (c.moveToNext());
                }else
                    existName = false;
                if(existName){
                    // City filter only, with the same need for the list to end with ')'.
                    c = database.rawQuery(" SELECT codPrestador FROM CuadroMedicoRelacionPA WHERE codPrestador IN " + idsPrestQuery + "AND codCiudad = ?", new String[]{codCiudad});
                    if (c.moveToFirst()) {
                        int count = c.getCount();
                        int l = 0;
                        idsPrestQuery = "(";
                        do {
                            l++;
                            codigo = c.getString(0);
                            if(l == count)
                                idsPrestQuery += "'" + codigo + "')";
                            else
                                idsPrestQuery += "'" + codigo + "',";
                        } while (c.moveToNext());
                    } else
                        existName = false;
                }
                if(existName){
                    c = database.rawQuery(" SELECT * FROM PrestadorPA WHERE _id IN " + idsPrestQuery, null);
                    if (c.moveToFirst()) {
                        do {
                            latPrest = c.getString(4);
                            dirPrest = c.getString(1);
                            longPrest = c.getString(5);
                            codPrest = c.getString(3);
                            biografiaPrest = c.getString(0);
                            namePrest = c.getString(6);
                            puntuacionPrest = c.getString(7);
                            horarioPrest = c.getString(2);

                            // Same fixed values as the two-word branch, so both branches return
                            // entries of the same shape.
                            listaPrestador = new ListaPrestadorEntrada("", namePrest, dirPrest, "", codPrest, latPrest, longPrest, "", puntuacionPrest, "", "-2", 0);
                            boolean exist = true;
                            for(int n = 0; n < prestadores.size(); n++){
                                if(prestadores.get(n).getId().equals(codPrest))
                                    exist = false;
                            }
                            if(exist)
                                prestadores.add(listaPrestador);

                        } while (c.moveToNext());
                    }
                }
            }
        } catch (SQLException e) {
            Log.e("SQLException", e.toString());
        }
        return prestadores;
    }

    /**
     * Lists providers for the given specialties and service in the current city and plan.
     * idsEspsQuery must already be a quoted, parenthesised list ending with ')', because it is
     * concatenated directly before AND.
     */
    public ArrayList<ListaPrestadorEntrada> searchPrest(String idsEspsQuery, String idServ){
        ArrayList<ListaPrestadorEntrada> prestadores = new ArrayList<>();
        String codigo;
        try {
            HashMap<String, String> citas = new HashMap<>();
            HashMap<String, String> dirs = new HashMap<>();
            HashMap<String, String> tels = new HashMap<>();
            HashMap<String, String> lats = new HashMap<>();
            HashMap<String, String> lons = new HashMap<>();
            String idsPrestQuery = "(";

            // The relation rows give both the provider codes and the cita, address, phone and
            // coordinates stored in the maps.
            Cursor c = database.rawQuery(" SELECT codPrestador,cita,dir,tel,lat,lon FROM CuadroMedicoRelacion WHERE codEspecialidad IN "
                    + idsEspsQuery + "AND codCiudad = ? AND codPlan = ? AND codServicio = ?", new String[]{codCiudad, codPlan, idServ});
            boolean existPunto = true;
            if (c.moveToFirst()) {
                int count = c.getCount();
                int l = 0;
                idsPrestQuery = "(";
                do {
                    codigo = c.getString(0);
                    citas.put(codigo, c.getString(1));
                    dirs.put(codigo, c.getString(2));
                    tels.put(codigo, c.getString(3));
                    lats.put(codigo, c.getString(4));
                    lons.put(codigo, c.getString(5));

                    l++;
                    // Closes the list on the last row; with a single row the result is ('x').
                    if(l==count){
                        idsPrestQuery += "'" + codigo + "')";
                    }else{
                        idsPrestQuery += "'" + codigo + "',";
                    }
                } while (c.moveToNext());
            } else {
                existPunto = false;
            }
            if(existPunto){
                // Runs only when the relation query returned rows, so idsPrestQuery is a complete
                // list here.
                c = database.rawQuery(" SELECT * FROM Prestador WHERE _id IN " + idsPrestQuery, null);

                if(c.moveToFirst()) {
                    do {
                        puntuacionPrest = c.getString(0);
                        codPrest = c.getString(1);
                        idPrest = c.getString(2);
                        namePrest = c.getString(3);
                        valorPrest = c.getString(4);
                        longPrest = lons.get(codPrest);
                        dirPrest = dirs.get(codPrest);
                        telPrest = tels.get(codPrest);
                        latPrest = lats.get(codPrest);
                        String cita = citas.get(codPrest);

                        // Specialty is passed as "" because this search starts from a set of
                        // specialties rather than one.
                        listaPrestador = new ListaPrestadorEntrada(idPrest,namePrest,dirPrest,telPrest,codPrest,latPrest,longPrest,"",puntuacionPrest,valorPrest,cita, 0);
                        prestadores.add(listaPrestador);

                    } while (c.moveToNext());
                }
            }
        }catch (SQLException e){
            Log.e("SQLException", e.toString());
        }
        return prestadores;
    }

    /**
     * PA version of searchPrest, filtered by specialty list and city only. idsEspsQuery has the
     * same format rule: quoted, parenthesised and ending with ')'.
     */
    public ArrayList<ListaPrestadorEntrada> searchPrestPA(String idsEspsQuery){
        ArrayList<ListaPrestadorEntrada> prestadores = new ArrayList<>();
        String codigo;
        try {
            String idsPrestQuery = "(";

            // Only provider codes are needed; the details come from PrestadorPA.
            Cursor c = database.rawQuery(" SELECT codPrestador FROM CuadroMedicoRelacionPA WHERE codEspecialidad IN "
                    + idsEspsQuery + "AND codCiudad = ?", new String[]{codCiudad});
            boolean existPunto = true;
            if (c.moveToFirst()) {
                int count = c.getCount();
                int l = 0;
                idsPrestQuery = "(";
                do {
                    codigo = c.getString(0);
                    l++;
                    if(l==count){
                        idsPrestQuery += "'" + codigo + "')";
                    }else{
                        idsPrestQuery += "'" + codigo + "',";
                    }
                } while (c.moveToNext());
            } else {
                existPunto = false;
            }
            if(existPunto){
                c = database.rawQuery(" SELECT * FROM PrestadorPA WHERE _id IN " + idsPrestQuery, null);

                if(c.moveToFirst()){
                    do {
                        latPrest = c.getString(4);
                        dirPrest = c.getString(1);
                        longPrest = c.getString(5);
                        codPrest = c.getString(3);
                        biografiaPrest = c.getString(0);
                        namePrest = c.getString(6);
                        puntuacionPrest = c.getString(7);
                        horarioPrest = c.getString(2);

                        // Unlike the name searches, the specialty argument here is "0"; cita is
                        // again "-2".
                        listaPrestador = new ListaPrestadorEntrada("",namePrest,dirPrest,"",codPrest,latPrest,longPrest,"0",puntuacionPrest,"","-2", 0);
                        boolean exist = true;
                        for(int n = 0; n < prestadores.size(); n++){
                            if(prestadores.get(n).getId().equals(codPrest))
                                exist = false;
                        }
                        // Skips rows whose code matches an entry already in the list.
                        if(exist)
                            prestadores.add(listaPrestador);

                    } while (c.moveToNext());
                }
            }
        }catch (SQLException e){
            Log.e("SQLException", e.toString());
        }
        return prestadores;
    }

    /**
     * Narrows a specialty list step by step: to those in the current plan, then those offered in
     * the current city, then those linked to codEmpresa. It finally loads id and name pairs. An
     * empty list means the chain stopped at some step.
     */
    public ArrayList<Especialidad> searchEspec(String idsEspsQuery, String codEmpresa){
        ArrayList<Especialidad> espPrestador = new ArrayList<>();
        ArrayList<String> idsEsp = new ArrayList<>();
        String codigo;
        String codigo1;
        String nombre;
        try {
            // All PlanEspecialidad rows for the given specialties are read; the plan is checked in
            // Java on the next lines.
            Cursor c = database.rawQuery("SELECT * FROM PlanEspecialidad WHERE coEsp IN " + idsEspsQuery, null);
            boolean existName = true;
            if (c.moveToFirst()) {
                c.getCount();
                int l = 0;
                idsEspsQuery = "(";
                do {
                    codigo = c.getString(0);
                    codigo1 = c.getString(1);
                    // Column 1 is compared with codPlan, and only matching rows go into the new
                    // list.
                    if(codigo1.equals(codPlan)){
                        l++;
                        // The comma is added before every code except the first, so rows that fail
                        // the plan check don't leave stray commas.
                        if(l==1){
                            idsEspsQuery += "'" + codigo + "'";
                        }else{
                            idsEspsQuery += ",'" + codigo + "'";
                        }
                    }
                } while (c.moveToNext());
                // Closed after the loop. If no row matched the plan, the list is "()", and the
                // next query returns no rows.
                idsEspsQuery += ")";
            }else
                existName = false;
            if(existName){
                // The list ends with ')', which lets AND follow it without a space.
                c = database.rawQuery(" SELECT codEspecialidad FROM CiudadEspecialidad WHERE codEspecialidad IN " + idsEspsQuery + "AND codCiudad = ?", new String[]{codCiudad});

                if (c.moveToFirst()) {
                    int count = c.getCount();
                    int l = 0;
                    idsEspsQuery = "(";
                    do {
                        codigo = c.getString(0);

                        l++;
                        if(l==count){
                            idsEspsQuery += "'" + codigo + "')";
                        }else{
                            idsEspsQuery += "'" + codigo + "',";
                        }
                    } while (c.moveToNext());
                }else
                    existName = false;
                if(existName){
                    // The company code is a bound parameter; the specialty list is concatenated.
                    c = database.rawQuery(" SELECT codEspecialidad FROM EmpresaEspecialidad WHERE codEspecialidad IN " + idsEspsQuery + "AND codEmpresa = ?", new String[]{codEmpresa});

                    if (c.moveToFirst()) {
                        int count = c.getCount();
                        int l = 0;
                        idsEspsQuery = "(";
                        do {
                            codigo = c.getString(0);

                            l++;
                            if(l==count){
                                idsEspsQuery += "'" + codigo + "')";
                            }else{
                                idsEspsQuery += "'" + codigo + "',";
                            }
                        } while (c.moveToNext());
                    }else
                        existName = false;
                    if(existName){
                        // Reads column 0 as the id and column 1 as the name.
                        c = database.rawQuery(" SELECT * FROM Especialidad WHERE _id IN " + idsEspsQuery, null);
                        if (c.moveToFirst()) {
                            c.getCount();
                            idsEspsQuery = "(";
                            do {
                                codigo = c.getString(0);
                                nombre = c.getString(1);
                                // Duplicate ids from the list are added only once; the idsEsp list
                                // records which ids were already added.
                                if(!idsEsp.contains(codigo)){
                                    idsEsp.add(codigo);
                                    Especialidad espAux = new Especialidad();
                                    espAux.setId(codigo);
                                    espAux.setNombre(nombre);
                                    espPrestador.add(espAux);
                                }
                            } while (c.moveToNext());

                        }
                    }
                }
            }
        }catch (SQLException e) {
            Log.e("SQLException", e.toString());
        }
        return espPrestador;
    }

    /**
     * Returns the database all searches use.
     */
    public SQLiteDatabase getBaseDatos() {
        return database;
    }

    /**
     * Replaces the database on the shared instance; this is the only way to change it after
     * creation.
     */
    public void setBaseDatos(SQLiteDatabase baseDatos) {
        this.database = baseDatos;
    }

    /**
     * Collects the distinct plan codes that appear in relation rows for one company.
     */
    public Set<String> searchPlan(String idEmp){
        Set<String> idsPlan = new HashSet<>();
        String idPlan;
        try {
            Cursor c = database.rawQuery("SELECT codPlan FROM CuadroMedicoRelacion WHERE codEmpresa = ?", new String[]{idEmp});

            if (c.moveToFirst()) {
                do {
                    idPlan = c.getString(0);
                    // The HashSet drops repeated plan codes, so each plan appears once however
                    // many relation rows it has.
                    idsPlan.add(idPlan);
                } while (c.moveToNext());
            }
        }catch (SQLException e) {
            Log.e("SQLException", e.toString());
        }
        return idsPlan;
    }
}
