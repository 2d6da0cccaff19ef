/*
 * Holds the response to a radicacion as one nested Radicacion. Its fields are the assigned number
 * plus the state, type and date as plain strings. This nested type is separate from the Radicacion
 * inside EnvioSolicitud, despite sharing its name.
 */
package com.torronia.sanitas.office.entities;

import java.io.Serializable;

public class RespuestaRadicado implements Serializable{

    private Radicacion radicacion;

    /**
     * The accessors are named Radicado while the field is named radicacion. Tools that read bean
     * accessors see a property called radicado, and tools that read fields see radicacion.
     */
    public Radicacion getRadicado() {
        return radicacion;
    }

    public void setRadicado(Radicacion radicacion) {
        this.radicacion = radicacion;
    }

    /**
     * Being non-static, an instance must be created as respuesta.new Radicacion().
     * numeroRadicacion defaults to 0 and the String fields default to null.
     */
    public class Radicacion implements Serializable{
        private int numeroRadicacion;
        private String estadoRadicacion;
        private String tipoRadicacion;
        private String fechaRadicacion;

        public String getFechaRadicacion() {
            return fechaRadicacion;
        }

        public void setFechaRadicacion(String fechaRadicacion) {
            this.fechaRadicacion = fechaRadicacion;
        }

        public int getNumeroRadicacion() {
            return numeroRadicacion;
        }

        public void setNumeroRadicacion(int numeroRadicacion) {
            this.numeroRadicacion = numeroRadicacion;
        }

        public String getEstadoRadicacion() {
            return estadoRadicacion;
        }

        public void setEstadoRadicacion(String estadoRadicacion) {
            this.estadoRadicacion = estadoRadicacion;
        }


        public String getTipoRadicacion() {
            return tipoRadicacion;
        }

        public void setTipoRadicacion(String tipoRadicacion) {
            this.tipoRadicacion = tipoRadicacion;
        }
    }
}
