/*
 * ORMLite entity for providers: rating, key, provider id, name and value, all stored as text.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Provider master row. Fields stay in this order: ManageSQLQueries reads SELECT * by position
 * (calificacion, _id, idPrest, nombre, valor).
 */
@DatabaseTable
public class Prestador {

	/**
	 * The constants follow the same order as the fields, matching the column positions a SELECT *
	 * returns.
	 */
	public static final String CALIFICACION = "calificacion";
	public static final String ID = "_id";
	public static final String IDPREST = "idPrest";
	public static final String NOMBRE = "nombre";
	public static final String VALOR = "valor";

	@DatabaseField(columnName = CALIFICACION)
	private String calificacion;

	/**
	 * _id is the primary key, while idPrest is an ordinary column with no uniqueness rule.
	 */
	@DatabaseField(id = true, columnName = ID)
	private String id;

	@DatabaseField(columnName = IDPREST)
	private String idPrest;

	@DatabaseField(columnName = NOMBRE)
	private String nombre;

	/**
	 * valor and calificacion are text columns, so sorting them in SQL compares strings, not
	 * numbers.
	 */
	@DatabaseField(columnName = VALOR)
	private String valor;

	public String getCalificacion() {
		return calificacion;
	}

	public void setCalificacion(String calificacion) {
		this.calificacion = calificacion;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdPrest() {
		return idPrest;
	}

	public void setIdPrest(String idPrest) {
		this.idPrest = idPrest;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
