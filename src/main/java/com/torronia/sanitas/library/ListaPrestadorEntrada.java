/*
 * Holds one provider entry for a list: text fields plus an integer order, passed between Android
 * components as a Parcelable. The constructor and the two coordinate setters change decimal commas
 * into dots so the coordinates parse as doubles. toJSONObject uses that to build a point object
 * from the fields. writeToParcel and readFromParcel move the same twelve values in the same order,
 * and those two orders must match.
 */
package com.torronia.sanitas.library;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ListaPrestadorEntrada implements Parcelable {
	
	private String title, direccion, telefono, id, idPrest, latitud, longitud, codEsp, puntuacion, valor;
	private String ordenCitaProx;
	private int orden;
	
	public ListaPrestadorEntrada(String idPrest, String tit, String dir, String tel, String id, String latitud, String longitud, String codEsp, String puntuacion, String valor, String ordenCitaProx, int orden){
		this.setIdPrest(idPrest);
		this.setTitle(tit);
		this.setDireccion(dir);
		this.setTelefono(tel);
		this.setId(id);
		// For example 4,6097 becomes 4.6097, which Double.parseDouble in toJSONObject accepts. A
		// null latitude or longitude throws a NullPointerException here.
		this.setLatitud(latitud.replace(",", "."));
		this.setLongitud(longitud.replace(",", "."));
		this.setCodEsp(codEsp);
		this.setPuntuacion(puntuacion);
		this.setValor(valor);
		this.setOrdenCitaProx(ordenCitaProx);
		this.setOrden(orden);
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	
	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		// The setter makes the same comma-to-dot change, so the stored value is normalised whether
		// it comes through the constructor or here.
		this.latitud = latitud.replace(",", ".");
	}
		
	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud.replace(",", ".");
	}

	public String getPuntuacion() {
		return puntuacion;
	}

	public void setPuntuacion(String puntuacion) {
		this.puntuacion = puntuacion;
	}	

	public String getValor() {
		return valor;
	}
	
	public void setValor(String valor) {
		this.valor = valor;
	}
	
	
	public String getOrdenCitaProx() {
		return ordenCitaProx;
	}

	public void setOrdenCitaProx(String ordenCitaProx) {
		this.ordenCitaProx = ordenCitaProx;
	}
	
	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}
	

	public JSONObject toJSONObject(int i) throws JSONException {
		// The argument becomes the object's id as text, so 3 gives "3", while the entry's own id
		// goes under idPresPoi. Latitude, longitude and codEsp are each parsed with
		// Double.parseDouble, and codEsp's value is stored under altitud. Any of the three that is
		// not numeric throws NumberFormatException.
		String id = i + "";
		
		JSONObject obj = new JSONObject();
		obj.put("id",id);
		obj.put("type", 1);
		obj.put("latitud", Double.parseDouble(this.latitud));
		obj.put("longitud", Double.parseDouble(this.longitud));
		obj.put("altitud", Double.parseDouble(this.codEsp));
		obj.put("dirPoi", this.direccion);
		obj.put("idPresPoi", this.id);
		obj.put("namePoi", this.title);
		obj.put("scorePoi", this.puntuacion);
		obj.put("telPoi", this.telefono);
		
		obj.put("biografia", "aaaaax");
		obj.put("nameSp", "xxxxx");
		
		return obj;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// The write order here is the parcel layout. readFromParcel reads in exactly this order,
		// so a new field has to be added at the same position in both methods.
		out.writeString(latitud);
		out.writeString(longitud);
		out.writeString(codEsp);
		out.writeString(puntuacion);
		out.writeString(title);
		out.writeString(direccion);
		out.writeString(telefono);
		out.writeString(id);
		out.writeString(idPrest);
		out.writeString(valor);
		out.writeString(ordenCitaProx);
		out.writeInt(orden);
	}
	
	public static final Parcelable.Creator<ListaPrestadorEntrada> CREATOR =
		        new Parcelable.Creator<ListaPrestadorEntrada>() {
		    @Override
		    public ListaPrestadorEntrada createFromParcel(Parcel in) {
		        return new ListaPrestadorEntrada(in);
		    }

		    @Override
		    public ListaPrestadorEntrada[] newArray(int size) {
		        return new ListaPrestadorEntrada[size];
		    }
		};

	/**
	 * Used only through CREATOR. The fields are assigned directly, so values read from a parcel
	 * skip the comma replacement done by the public constructor and setters.
	 */
	private ListaPrestadorEntrada(Parcel in){
	    readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in) {
		latitud = in.readString();
		longitud = in.readString();
		codEsp = in.readString();
		puntuacion = in.readString();
		title = in.readString();
		direccion = in.readString();
		telefono = in.readString();
		id = in.readString();
		idPrest = in.readString();
		valor = in.readString();
		ordenCitaProx = in.readString();
		orden = in.readInt();
	}

	public String getIdPrest() {
		return idPrest;
	}

	public void setIdPrest(String idPrest) {
		this.idPrest = idPrest;
	}
	
	public String getCodEsp() {
		return codEsp;
	}

	public void setCodEsp(String codEsp) {
		this.codEsp = codEsp;
	}
}
