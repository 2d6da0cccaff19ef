/*
 * ORMLite row pairing a city code with a provider code as two text columns; the constants name
 * those columns for queries built through the DAO that DbHelper supplies.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CiudadPrestador {

	public static final String CODCIUDAD = "codCiudad";
	public static final String CODPREST = "codPrest";

	@DatabaseField(columnName = CODCIUDAD)
	private String codCiudad;

	@DatabaseField(columnName = CODPREST)
	private String codPrest;

	public String getCodCiudad() {
		return codCiudad;
	}

	public void setCodCiudad(String codCiudad) {
		this.codCiudad = codCiudad;
	}

	public String getCodPrest() {
		return codPrest;
	}

	public void setCodPrest(String codPrest) {
		this.codPrest = codPrest;
	}

}
