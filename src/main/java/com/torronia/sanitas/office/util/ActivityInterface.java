package com.torronia.sanitas.office.util;

/********************************************************
 * Descripcion: Metodos que seran implementados e 
 * intializados en todas las actividades
 * 
 ********************************************************/

public interface ActivityInterface {
	
	/**
	 * Implementers define both methods. Nothing here fixes the order in which they are called.
	 */
	public void initialize();
	public void connectViews();

}
