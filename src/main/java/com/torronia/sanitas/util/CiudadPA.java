/*
 * ORMLite entity with the same columns as Ciudad, kept in its own table, which ORMLite names after
 * this class.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * City of the points of attention; nombre is looked up by name.
 */
@DatabaseTable
public class CiudadPA {

	/**
	 * Shared by the annotations and by queries that name columns.
	 */
	public static final String ID = "_id";
	public static final String LATITUD = "latitud";
	public static final String LONGITUD = "longitud";
	public static final String NOMBRE = "nombre";

	/**
	 * Primary key; ORMLite's id-based lookup, update and delete use it.
	 */
	@DatabaseField(id = true, columnName = ID)
	private String id;

	/**
	 * Latitude and longitude are kept as strings, so any numeric use has to parse them.
	 */
	@DatabaseField(columnName = LATITUD)
	private String latitud;

	@DatabaseField(columnName = LONGITUD)
	private String longitud;

	@DatabaseField(columnName = NOMBRE)
	private String nombre;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
