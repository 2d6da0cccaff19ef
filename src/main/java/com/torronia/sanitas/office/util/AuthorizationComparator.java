/*
 * Orders Solicitud objects by numeroAutorizacion parsed as an int, largest first: for 12 and 30
 * compare returns 1, so 30 sorts before 12.
 */
package com.torronia.sanitas.office.util;

import com.torronia.sanitas.office.entities.Solicitud;

import java.util.Comparator;

/*********************************************
 * Compator por Id de Autorizacion
 * 
********************************************/
public class AuthorizationComparator implements Comparator<Solicitud>{
	
     public int compare(Solicitud comp1,Solicitud comp2){
		
		return Integer.parseInt(comp1.getNumeroAutorizacion())<Integer.parseInt(comp2.getNumeroAutorizacion())?1:Integer.parseInt(comp1.getNumeroAutorizacion())>Integer.parseInt(comp2.getNumeroAutorizacion())?-1:0;
	}
     
}
