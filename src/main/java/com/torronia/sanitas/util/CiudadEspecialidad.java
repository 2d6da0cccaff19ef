/*
 * ORMLite row pairing a city code with a specialty code, both stored as text; DbHelper creates its
 * table and supplies its DAO.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CiudadEspecialidad {

	public static final String CODCIUDAD = "codCiudad";
	public static final String CODESP = "codEspecialidad";

	@DatabaseField(columnName = CODESP)
	private String codEspecialidad;

	@DatabaseField(columnName = CODCIUDAD)
	private String codCiudad;

	/**
	 * The short accessor name maps to the column codEspecialidad, so queries must filter on
	 * CODESP, not on "codEsp".
	 */
	public String getCodEsp() {
		return codEspecialidad;
	}

	public void setCodEsp(String codEsp) {
		this.codEspecialidad = codEsp;
	}

	public String getCodCiudad() {
		return codCiudad;
	}

	public void setCodCiudad(String codCiudad) {
		this.codCiudad = codCiudad;
	}

}
