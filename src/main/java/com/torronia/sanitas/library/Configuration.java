/*
 * Wraps one app-private SharedPreferences file as typed getters and setters for app settings:
 * selection ids, profile image values, boolean state flags and a set of token strings. Each
 * accessor re-opens the preferences through the Context given at construction, so nothing is
 * cached in the object and any instance sees what another wrote. Every setter opens its own editor
 * and commits it at once, so calls are never batched together. clearAll wipes every key, after
 * which each getter falls back to the default written in its own call.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

public class Configuration {
    /**
     * Used only to open the preferences file; the object keeps it for its whole lifetime.
     */
    private Context mContext;

    /**
     * Shared by all instances; changing this name leaves previously stored values unreadable
     * through this class.
     */
    private final String SHARED_PREFS_FILE = "ColSanitasPrefs";

    /**
     * These key strings are the storage identity: renaming one makes its stored value unreachable,
     * and its getter then returns its default. Keys ending in a suffix therefore start fresh
     * whenever that suffix changes.
     */
    private final String KEY_READJOSN = "readJson_v3";
    private final String KEY_AUTOJOSN = "autoJson";
    private final String KEY_IMAGE_PERFIL = "imagePerfil";
    private final String KEY_IMAGE_PERFIL_INTITUCION = "imagePerfilInstitucion";
    private final String KEY_PLAN_ID = "planId";
    private final String KEY_ESPECIALIDAD_ID = "arrayespecialidadId";
    private final String KEY_CIUDAD_ID = "ciudadId";
    private final String KEY_EMPRESA_ID = "empresaId";
    private final String KEY_SELECTEDPLAN = "selectedPlan_v3";
    private final String KEY_NAME_JSON = "nameJSON";
    private final String KEY_NAME_EMPRESA = "nameEmpresa";
    private final String KEY_FIRST_TIME = "firstTime_v3";
    private final String KEY_STATUS_UPDATE = "statusUpdate";

    private final String KEY_TOKEN_ACCESS = "tokenAccess";
    private final String KEY_TOKEN_REFRESH = "tokenRefresh";
    private final String KEY_TOKEN_EXPIRES = "tokenExpires";
    private final String KEY_TOKEN_TYPE = "tokenType";
    private final String KEY_TOKEN_SCOPE = "tokenScope";

    public Configuration(Context context){
        mContext = context;
    }

    /**
     * Fetched on every call rather than held in a field; MODE_PRIVATE limits the file to this app.
     */
    private SharedPreferences getSettings() {
        return mContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in this file, including the token fields; commit writes to disk before
     * returning.
     */
    public void clearAll(){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.clear();
        editor.commit();
    }

    public Boolean getSelectedPlan() {
        return getSettings().getBoolean(KEY_SELECTEDPLAN, false);
    }

    /**
     * commit runs synchronously on the calling thread, and its boolean result is ignored here, as
     * in every setter.
     */
    public void setSelectedPlann(Boolean selectedPlan) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean(KEY_SELECTEDPLAN, selectedPlan);
        editor.commit();
    }

    public Boolean getReadJson() {
        return getSettings().getBoolean(KEY_READJOSN, false);
    }
    public void setReadJson(Boolean readJson) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean(KEY_READJOSN, readJson);
        editor.commit();
    }

    public Boolean getAutoJson() {
        return getSettings().getBoolean(KEY_AUTOJOSN, false);
    }
    public void setAutoJson(Boolean autoJson) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean(KEY_AUTOJOSN, autoJson);
        editor.commit();
    }

    public String getPlanId() {
        return getSettings().getString(KEY_PLAN_ID, null);
    }

    public void setPlanId(String planId) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_PLAN_ID, planId);
        editor.commit();
    }

    /**
     * Stores a list of strings as a single string value, converted through ObjectSerializer in
     * both directions.
     */
    public ArrayList<String> getEspecialidadesId(){
        ArrayList<String> arrayespecialidadId = null;
        try {
            // The default is the serialized form of an empty list, so a missing key goes through
            // deserialize just like a stored one. The cast to ArrayList<String> is unchecked.
            arrayespecialidadId =(ArrayList<String>)ObjectSerializer.deserialize(getSettings().getString(KEY_ESPECIALIDAD_ID,
                    ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (Exception e) {
            // On any exception this logs and the method returns null, so callers must handle a
            // null list.
            Log.e("ObjectSerializer",e.getLocalizedMessage());
        }
        return arrayespecialidadId;
    }

    /**
     * If serialize throws, nothing is put, and the commit still runs with an empty edit, so the
     * previously stored list stays.
     */
    public void setEspecialidadesId(ArrayList<String> especialidadesId){
        SharedPreferences.Editor editor = getSettings().edit();
        try {
            editor.putString(KEY_ESPECIALIDAD_ID,ObjectSerializer.serialize(especialidadesId));
        } catch (Exception e) {
            Log.e("ObjectSerializer",e.getLocalizedMessage());
        }
        editor.commit();
    }

    public String getCiudadId() {
        // An unset city returns this fixed code instead of null, unlike the plan id.
        return getSettings().getString(KEY_CIUDAD_ID, "11001");
    }

    public void setCiudadId(String ciudadId) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_CIUDAD_ID, ciudadId);
        editor.commit();
    }

    public String getEmpresaId() {
        // Same fixed-default pattern as the city id.
        return getSettings().getString(KEY_EMPRESA_ID, "10");
    }

    public void setEmpresaId(String empresaId) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_EMPRESA_ID, empresaId);
        editor.commit();
    }

    public String getImagePerfil() {
        return getSettings().getString(KEY_IMAGE_PERFIL, null);
    }

    public void setImagePerfil(String imagePerfil) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_IMAGE_PERFIL, imagePerfil);
        editor.commit();
    }

    public String getImagePerfilInstitucion() {
        return getSettings().getString(KEY_IMAGE_PERFIL_INTITUCION, null);
    }

    public void setImagePerfilInstitucion(String imagePerfilInstitucion) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_IMAGE_PERFIL_INTITUCION, imagePerfilInstitucion);
        editor.commit();
    }

    public String getNameJSON() {
        return getSettings().getString(KEY_NAME_JSON, null);
    }

    public void setNameJSON(String nameJSON) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_NAME_JSON, nameJSON);
        editor.commit();
    }

    public String getNameEmpresa() {
        return getSettings().getString(KEY_NAME_EMPRESA, null);
    }

    public void setNameEmpresa(String empresa) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_NAME_EMPRESA, empresa);
        editor.commit();
    }

    public Boolean getFirstTime() {
        // Defaults to true, so a fresh install, or a read after clearAll, counts as a first run
        // until setFirstTime(false) is called.
        return getSettings().getBoolean(KEY_FIRST_TIME, true);
    }

    public void setFirstTime(Boolean firstTime) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean(KEY_FIRST_TIME, firstTime);
        editor.commit();
    }

    public Boolean getStatusUpdate() {
        // Also reads true when never set or after clearAll.
        return getSettings().getBoolean(KEY_STATUS_UPDATE, true);
    }

    public void setStatusUpdate(Boolean statusUpdate) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean(KEY_STATUS_UPDATE, statusUpdate);
        editor.commit();
    }

    /**
     * Each token part is a separate string that reads null until set. Every setter commits on its
     * own, so a read made between two setter calls can see old and new parts mixed.
     */
    public String getTokenAccess() {
        return getSettings().getString(KEY_TOKEN_ACCESS, null);
    }
    public void setTokenAccess(String tokenAccess) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_TOKEN_ACCESS, tokenAccess);
        editor.commit();
    }

    public String getTokenRefresh() {
        return getSettings().getString(KEY_TOKEN_REFRESH, null);
    }
    public void setTokenRefresh(String tokenRefresh) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_TOKEN_REFRESH, tokenRefresh);
        editor.commit();
    }

    /**
     * The expiry is kept as an opaque string; nothing here parses or compares it.
     */
    public String getTokenExpires() {
        return getSettings().getString(KEY_TOKEN_EXPIRES, null);
    }
    public void setTokenExpires(String tokenExpires) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_TOKEN_EXPIRES, tokenExpires);
        editor.commit();
    }

    public String getTokenType() {
        return getSettings().getString(KEY_TOKEN_TYPE, null);
    }
    public void setTokenType(String tokenType) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_TOKEN_TYPE, tokenType);
        editor.commit();
    }

    public String getTokenScope() {
        return getSettings().getString(KEY_TOKEN_SCOPE, null);
    }
    /**
     * Last of the token setters; as with the others, passing null stores null, so the getter then
     * returns null just as it does when the key is absent.
     */
    public void setTokenScope(String tokenScope) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_TOKEN_SCOPE, tokenScope);
        editor.commit();
    }
}
