/*
 * Maps a service row for OrmLite, keyed by _id, with its name and its tipoordena value; the public
 * constants give query code the column names.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Service master row; tipoordena tells how its provider lists are ordered.
 */
@DatabaseTable
public class Servicio {

	public static final String ID = "_id";
	public static final String NOMBRE = "nombre";
	public static final String TIPOORDENA = "tipoordena";

	@DatabaseField(id = true, columnName = ID)
	private String id;

	@DatabaseField(columnName = NOMBRE)
	private String nombre;

	/**
	 * Held as text, so which value means which order is decided by the code that reads it.
	 */
	@DatabaseField(columnName = TIPOORDENA)
	private String tipoordena;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getTipoordena() {
		return tipoordena;
	}

	public void setTipoordena(String tipoordena) {
		this.tipoordena = tipoordena;
	}
}
