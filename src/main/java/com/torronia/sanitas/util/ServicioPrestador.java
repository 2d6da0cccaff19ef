/*
 * Maps one link between a service code and a provider code (codPrest) for OrmLite. Neither column
 * is marked as a key, and with no id field the rows are reached only through queries on these two
 * columns.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Servicio–Prestador pair without an id field.
 */
@DatabaseTable
public class ServicioPrestador {

	public static final String CODSERVICIO = "codServicio";
	public static final String CODPREST = "codPrest";

	@DatabaseField(columnName = CODSERVICIO)
	private String codServicio;

	@DatabaseField(columnName = CODPREST)
	private String codPrest;

	public String getCodServicio() {
		return codServicio;
	}

	public void setCodServicio(String codServicio) {
		this.codServicio = codServicio;
	}

	public String getCodPrest() {
		return codPrest;
	}

	public void setCodPrest(String codPrest) {
		this.codPrest = codPrest;
	}
}
