/*
 * Maps one point-of-attention row for OrmLite. Each annotated field becomes a column, named by the
 * matching public constant, so query code can name columns without repeating literals. Every value
 * is stored as a string, coordinates and score included, so numeric comparison or sorting is left
 * to whatever reads them.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Point of attention. Fields stay in this order: ManageSQLQueries reads SELECT * by position.
 */
@DatabaseTable
public class PrestadorPA {

	public static final String BIOGRAFIA = "biografia";
	public static final String DIRECCION = "direccion";
	public static final String HORARIO = "horario";
	public static final String ID = "_id";
	public static final String LATITUD = "latitud";
	public static final String LONGITUD = "longitud";
	public static final String NOMBRE = "nombre";
	public static final String PUNTUACION = "puntuacion";

	@DatabaseField(columnName = BIOGRAFIA)
	private String biografia;

	@DatabaseField(columnName = DIRECCION)
	private String direccion;

	@DatabaseField(columnName = HORARIO)
	private String horario;

	/**
	 * id = true makes _id the primary key, so OrmLite's queryForId looks rows up by it and two
	 * rows with the same id count as one entity.
	 */
	@DatabaseField(id = true, columnName = ID)
	private String id;

	/**
	 * Latitude and longitude are kept as text; turning them into numbers, and handling a null or
	 * unparsable value, falls to the code that reads them.
	 */
	@DatabaseField(columnName = LATITUD)
	private String latitud;

	@DatabaseField(columnName = LONGITUD)
	private String longitud;

	@DatabaseField(columnName = NOMBRE)
	private String nombre;

	@DatabaseField(columnName = PUNTUACION)
	private String puntuacion;

	public String getBiografia() {
		return biografia;
	}

	public void setBiografia(String biografia) {
		this.biografia = biografia;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getHorario() {
		return horario;
	}

	public void setHorario(String horario) {
		this.horario = horario;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getPuntuacion() {
		return puntuacion;
	}

	public void setPuntuacion(String puntuacion) {
		this.puntuacion = puntuacion;
	}
}
