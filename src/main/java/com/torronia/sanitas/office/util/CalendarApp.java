/*
 * Formats a Date as Spanish text of the form day "de" month name "de" year, reading the fields
 * through the default Calendar instance.
 */
package com.torronia.sanitas.office.util;

import java.util.Calendar;
import java.util.Date;

/****************************************************
 *Toma la fecha para colocarla en el formato necesario 
 *
 ***************************************************/

public class CalendarApp {
	
	
	public static final String getDate(Date date){
		Calendar c = Calendar.getInstance(); 
		c.setTime(date); 
		// mes starts at 0, so if reading the month throws, the date shows Enero.
		int mes=0;
		try{
		 mes = c.get(Calendar.MONTH);
		}catch(Exception exMes){
		}
		String fecha ="";
		
		// The month name is filled in afterwards by replacing the XXX placeholder; a date with
		// DATE 5 and MONTH 2 gives "5 de XXX de " plus the year here, then "5 de Marzo de " plus
		// the year after the switch.
		fecha = c.get(Calendar.DATE)+" de XXX de "+c.get(Calendar.YEAR);
		
		
		// Calendar.MONTH counts from 0, so case 0 is Enero and case 11 is Diciembre.
		switch (mes) {
		case 0:
			fecha = fecha.replace("XXX","Enero");
			break;
		case 1:
			fecha = fecha.replace("XXX","Febrero");
			break;
		case 2:
			fecha = fecha.replace("XXX","Marzo");
			break;
		case 3:
			fecha = fecha.replace("XXX","Abril");
			break;
		case 4:
			fecha = fecha.replace("XXX","Mayo");
			break;
		case 5:
			fecha = fecha.replace("XXX","Junio");
			break;
		case 6:
			fecha = fecha.replace("XXX","Julio");
			break;
		case 7:
			fecha = fecha.replace("XXX","Agosto");
			break;
		case 8:
			fecha = fecha.replace("XXX","Septiembre");
			break;
		case 9:
			fecha = fecha.replace("XXX","Octubre");
			break;
		case 10:
			fecha = fecha.replace("XXX","Noviembre");
			break;
		case 11:
			fecha = fecha.replace("XXX","Diciembre");
			break;
		default:
			fecha = fecha.replace("XXX","Enero");
			break;
		}
		
		
		return fecha;
	}

		

}
