/*
 * Maps one link between a service code and a speciality code for OrmLite. With no id field,
 * OrmLite cannot look up, update or delete these rows by id, so they are reached through queries
 * on the two code columns.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Servicio–Especialidad pair without an id field.
 */
@DatabaseTable
public class ServicioEspecialidad {

	public static final String CODSERVICIO = "codServicio";
	public static final String CODESP = "codEspecialidad";

	@DatabaseField(columnName = CODSERVICIO)
	private String codServicio;

	@DatabaseField(columnName = CODESP)
	private String codEsp;

	public String getCodServicio() {
		return codServicio;
	}

	public void setCodServicio(String codServicio) {
		this.codServicio = codServicio;
	}

	public String getCodEsp() {
		return codEsp;
	}

	public void setCodEsp(String codEsp) {
		this.codEsp = codEsp;
	}
}
