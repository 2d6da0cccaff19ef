/*
 * ORMLite link table pairing a plan code with a provider code, one row per pair.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Plan–Prestador pair without an id field.
 */
@DatabaseTable
public class PlanPrestador {

	public static final String CODPLAN = "codPlan";
	public static final String CODPREST = "codPrest";

	/**
	 * With no id field, ORMLite can create and query these rows by column, but cannot update or
	 * delete them by id.
	 */
	@DatabaseField(columnName = CODPLAN)
	private String codPlan;

	@DatabaseField(columnName = CODPREST)
	private String codPrest;

	public String getCodPlan() {
		return codPlan;
	}

	public void setCodPlan(String codPlan) {
		this.codPlan = codPlan;
	}

	public String getCodPrest() {
		return codPrest;
	}

	public void setCodPrest(String codPrest) {
		this.codPrest = codPrest;
	}
}
