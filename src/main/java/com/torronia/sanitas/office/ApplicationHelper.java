package com.torronia.sanitas.office;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.torronia.sanitas.library.UrlWS;
import com.torronia.sanitas.office.entities.Usuario;
import com.google.gson.Gson;

/**
 * This application helper accesses to the shared_preferences in order to save and get the
 * info based to the user session like: Usuario
 */
public class ApplicationHelper extends Application {
    public static final String SHARED_KEY = "web_colsanitas";
    public static final String URL_MAIN = UrlWS.URL_MAIN;
    public static final String SHARED_USER = "user";


    private Usuario user;


    /**
     * The app is looking for the user and it return it if it exists
     *
     * @param activity the screen that is using this method
     * @return the user
     */
    public Usuario getUser(Activity activity) {

        // Same preferences file and key as setUser, so this reads back the last user saved there.
        SharedPreferences prefs = getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);
        // With no saved user the empty string reaches Gson, whose fromJson returns null for empty
        // input, so callers get null.
        String json = prefs.getString(SHARED_USER, "");//return empty is there are no shared_user
        Gson gson = new Gson();
        Usuario u = gson.fromJson(json, Usuario.class);
        return u;
    }

    /**
     * Sets in shared_preferences the passed user
     *
     * @param user     user that will be saved
     * @param activity the screen that is using this method
     */
    public void setUser(Usuario user, Activity activity) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(user);
        // commit() writes synchronously, so a getUser call right after setUser already sees the
        // new user.
        editor.putString(SHARED_USER, json).commit();
    }
}
