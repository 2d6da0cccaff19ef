/*
 * Reads user data through JSONReader and maps the object under the top-level "usuario" key to a
 * Usuario with Gson. When the read yields "error", the top value is not an object, or parsing
 * throws, the method returns the Usuario already in the field: the blank one from the constructor
 * or the result of an earlier call.
 */
package com.torronia.sanitas.office.readers;

import android.content.Context;

import com.torronia.sanitas.office.entities.Usuario;
import com.torronia.sanitas.office.json.JSONReader;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserInfoReader {
	
	private JSONReader jsonReader;
	private Context context;
	private Gson gson;
	private Usuario usuario;
	
	public UserInfoReader(Context context) {
		this.context = context;	
		this.gson = new Gson();
		this.usuario = new Usuario();
	}
	
	public Usuario getItem(String info) {
		
		try {
			jsonReader = new JSONReader(context);
			String data = jsonReader.readData(info);
			
			if (!data.equals("error")) {
				Object jsonData = new JSONTokener(data).nextValue();		
				
				if (jsonData instanceof JSONObject) {
					usuario = gson.fromJson(((JSONObject) jsonData).getJSONObject("usuario").toString(),	Usuario.class);
				}
			}

		} catch (Exception e) {

		}
		
		return usuario;
	}
}
