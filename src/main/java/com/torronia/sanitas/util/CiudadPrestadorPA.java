/*
 * ORMLite row pairing a city code with a provider code, kept in its own table apart from
 * CiudadPrestador.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CiudadPrestadorPA {

	public static final String CODCIUDAD = "codCiudad";
	/**
	 * The field codPrest is stored in column codPunto, so filters on this table must use CODPREST
	 * rather than the field name.
	 */
	public static final String CODPREST = "codPunto";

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
