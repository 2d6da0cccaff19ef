/*
 * ORMLite row joining company, city, service, specialty and provider codes as text columns.
 * Compared with CuadroMedicoRelacion, it has no plan column and none of the cita, dir, tel, lat or
 * lon fields. DbHelper creates and drops its table alongside the others and exposes a DAO for it.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CuadroMedicoRelacionPA {

	/**
	 * These column names have the same values as their counterparts in CuadroMedicoRelacion, so a
	 * filter on these columns can target either table by swapping the DAO.
	 */
	public static final String EMPRESA = "codEmpresa";
	public static final String CIUDAD = "codCiudad";
	public static final String SERVICIO = "codServicio";
	public static final String ESPECIALIDAD = "codEspecialidad";
	public static final String PRESTADOR = "codPrestador";

	@DatabaseField(columnName = EMPRESA)
	private String codEmpresa;

	@DatabaseField(columnName = CIUDAD)
	private String codCiudad;

	@DatabaseField(columnName = SERVICIO)
	private String codServicio;

	@DatabaseField(columnName = ESPECIALIDAD)
	private String codEspecialidad;

	@DatabaseField(columnName = PRESTADOR)
	private String codPrestador;

	public String getCodEmpresa() {
		return codEmpresa;
	}

	public void setCodEmpresa(String codEmpresa) {
		this.codEmpresa = codEmpresa;
	}

	public String getCodCiudad() {
		return codCiudad;
	}

	public void setCodCiudad(String codCiudad) {
		this.codCiudad = codCiudad;
	}

	public String getCodServicio() {
		return codServicio;
	}

	public void setCodServicio(String codServicio) {
		this.codServicio = codServicio;
	}

	public String getCodEspecialidad() {
		return codEspecialidad;
	}

	public void setCodEspecialidad(String codEspecialidad) {
		this.codEspecialidad = codEspecialidad;
	}

	public String getCodPrestador() {
		return codPrestador;
	}

	public void setCodPrestador(String codPrestador) {
		this.codPrestador = codPrestador;
	}

}
