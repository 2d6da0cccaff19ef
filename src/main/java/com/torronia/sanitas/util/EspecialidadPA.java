/*
 * ORMLite entity with the same two columns as Especialidad, stored in its own table named after
 * this class.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Speciality of the points of attention.
 */
@DatabaseTable
public class EspecialidadPA {

	public static final String ID = "_id";
	public static final String NOMBRE = "nombre";

	/**
	 * _id is the primary key, used by ORMLite's id-based operations.
	 */
	@DatabaseField(id = true, columnName = ID)
	private String id;

	@DatabaseField(columnName = NOMBRE)
	private String nombre;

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
}
