/*
 * ORMLite row that joins company, plan, city, service, specialty and provider codes with the text
 * fields cita, dir, tel, lat and lon, all stored as strings. DbHelper creates and drops its table
 * with the others and exposes a DAO for it. The public constants are the exact column names, so
 * queries should be built from them. No field is marked as an id, so rows are located by matching
 * column values.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CuadroMedicoRelacion {

	public static final String EMPRESA = "codEmpresa";
	public static final String CIUDAD = "codCiudad";
	public static final String SERVICIO = "codServicio";
	public static final String PLAN = "codPlan";
	public static final String ESPECIALIDAD = "codEspecialidad";
	public static final String PRESTADOR = "codPrestador";
	public static final String CITA = "cita";
	public static final String DIR = "dir";
	public static final String TEL = "tel";
	/**
	 * lat and lon are kept as text, so a caller that needs coordinates must parse them and handle
	 * null or malformed values.
	 */
	public static final String LAT = "lat";
	public static final String LON = "lon";

	/**
	 * Field order here differs from the constant order above; each column name comes from its
	 * annotation, not from its position.
	 */
	@DatabaseField(columnName = EMPRESA)
	private String codEmpresa;

	@DatabaseField(columnName = PLAN)
	private String codPlan;

	@DatabaseField(columnName = CIUDAD)
	private String codCiudad;

	@DatabaseField(columnName = SERVICIO)
	private String codServicio;

	@DatabaseField(columnName = ESPECIALIDAD)
	private String codEspecialidad;

	@DatabaseField(columnName = PRESTADOR)
	private String codPrestador;

	@DatabaseField(columnName = CITA)
	private String cita;
	
	@DatabaseField(columnName = DIR)
	private String dir;
	
	@DatabaseField(columnName = TEL)
	private String tel;

	@DatabaseField(columnName = LAT)
	private String lat;
	
	@DatabaseField(columnName = LON)
	private String lon;

	public String getCodEmpresa() {
		return codEmpresa;
	}

	public void setCodEmpresa(String codEmpresa) {
		this.codEmpresa = codEmpresa;
	}

	public String getCodPlan() {
		return codPlan;
	}

	public void setCodPlan(String codPlan) {
		this.codPlan = codPlan;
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

	public String getCita() {
		return cita;
	}

	public void setCita(String cita) {
		this.cita = cita;
	}	
	
	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

}
