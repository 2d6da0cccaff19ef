/*
 * Groups a list of InfoPoint entries under one latitude and longitude pair held as ints. The
 * constructor keeps the list reference itself, so getInfoPuntos returns that same list.
 */
package com.torronia.sanitas.ar;

import java.io.Serializable;
import java.util.ArrayList;

public class MasterInfoPoint implements Serializable{
        private int latitud;
        private int longitud;
        private ArrayList<InfoPoint> infoPuntos;

        public MasterInfoPoint(int lat, int lon, ArrayList<InfoPoint> list){
            this.latitud = lat;
            this.longitud = lon;
            this.infoPuntos = list;
        }

        public int getLatitud(){ return latitud; }

        public int getLongitud(){ return longitud; }

        public ArrayList<InfoPoint> getInfoPuntos(){ return this.infoPuntos; }
}
