/*
 * Models an authorization request: company, number, payment, plan and type at the top, plus a list
 * of per-service details. Each DetalleSolicitud can hold one Observacion and one Prestador, and
 * these three types are non-static inner classes that must be built from an enclosing instance.
 * All values are kept as strings with no parsing or validation. The class only stores and returns
 * the references it is given.
 */
package com.torronia.sanitas.office.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Solicitud implements Serializable{

    /**
     * Every field is a String, including the amount in valorPago. A numeric check or a format rule
     * has to be applied by whoever reads these values.
     */
    private String compania;
    private String numeroAutorizacion;
    private String tipoPago;
    private String valorPago;
    private String plan;
    private String tipoAutorizacion;


    /**
     * Gson reads and writes this field under the JSON key "detallesSolicitud", not under the Java
     * field name. Renaming the field leaves the wire format alone, but editing the annotation
     * changes it.
     */
    @SerializedName("detallesSolicitud")
    private ArrayList<DetalleSolicitud> detalleSolicitud;

    public String getCompania() {
        return compania;
    }

    public void setCompania(String compania) {
        this.compania = compania;
    }

    public String getNumeroAutorizacion() {
        return numeroAutorizacion;
    }

    public void setNumeroAutorizacion(String numeroAutorizacion) {
        this.numeroAutorizacion = numeroAutorizacion;
    }

    public String getTipoPago() {
        return tipoPago;
    }

    public void setTipoPago(String tipoPago) {
        this.tipoPago = tipoPago;
    }

    public String getValorPago() {
        return valorPago;
    }

    public void setValorPago(String valorPago) {
        this.valorPago = valorPago;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getTipoAutorizacion() {
        return tipoAutorizacion;
    }

    public void setTipoAutorizacion(String tipoAutorizacion) {
        this.tipoAutorizacion = tipoAutorizacion;
    }

    /**
     * This returns the stored ArrayList itself, or null if it was never set. Adding to the
     * returned list changes this Solicitud.
     */
    public ArrayList<DetalleSolicitud> getDetalleSolicitud() {
        return detalleSolicitud;
    }

    public void setDetalleSolicitud(ArrayList<DetalleSolicitud> detalleSolicitud) {
        this.detalleSolicitud = detalleSolicitud;
    }

    /**
     * One service line of the request. Being an inner class, an instance is created as
     * solicitud.new DetalleSolicitud(). Through the hidden reference, Java serialization of a
     * detail also writes its enclosing Solicitud.
     */
    public class DetalleSolicitud implements Serializable{
        private String descripcionServicio;
        private String fechaAprobacion;
        private String bilateralidad;
        /**
         * dias, diasVigencia and numeroSesiones hold counts as text, and fechaAprobacion and
         * fechaVigencia hold dates as text. Nothing here converts them or checks that they agree
         * with each other.
         */
        private String dias;
        private String numeroSesiones;
        private String diasVigencia;
        private String fechaVigencia;
        private String lugarAutorizacion;
        private String valido;
        private String estado;
        private String uvr;
        private String categoria;

        /**
         * The field is named obs, but its accessors are getObservacion and setObservacion.
         * Field-based serializers such as Gson use the key "obs", while bean-based tools see a
         * property called observacion.
         */
        private Observacion obs;
        private Prestador prestador;


        public String getBilateralidad() {
            return bilateralidad;
        }

        public void setBilateralidad(String bilateralidad) {
            this.bilateralidad = bilateralidad;
        }

        public String getNumeroSesiones() {
            return numeroSesiones;
        }

        public void setNumeroSesiones(String numeroSesiones) {
            this.numeroSesiones = numeroSesiones;
        }

        public String getEstado() {
            return estado;
        }

        public void setEstado(String estado) {
            this.estado = estado;
        }

        public String getLugarAutorizacion() {
            return lugarAutorizacion;
        }

        public void setLugarAutorizacion(String lugarAutorizacion) {
            this.lugarAutorizacion = lugarAutorizacion;
        }

        public String getDescripcionServicio() {
            return descripcionServicio;
        }

        public void setDescripcionServicio(String descripcionServicio) {
            this.descripcionServicio = descripcionServicio;
        }

        public String getUvr() {
            return uvr;
        }

        public void setUvr(String uvr) {
            this.uvr = uvr;
        }

        public String getFechaAprobacion() {
            return fechaAprobacion;
        }

        public void setFechaAprobacion(String fechaAprobacion) {
            this.fechaAprobacion = fechaAprobacion;
        }

        public String getDias() {
            return dias;
        }

        public void setDias(String dias) {
            this.dias = dias;
        }

        public String getDiasVigencia() {
            return diasVigencia;
        }

        public void setDiasVigencia(String diasVigencia) {
            this.diasVigencia = diasVigencia;
        }

        public String getFechaVigencia() {
            return fechaVigencia;
        }

        public void setFechaVigencia(String fechaVigencia) {
            this.fechaVigencia = fechaVigencia;
        }

        public String getValido() {
            return valido;
        }

        public void setValido(String valido) {
            this.valido = valido;
        }

        public String getCategoria() {
            return categoria;
        }

        public void setCategoria(String categoria) {
            this.categoria = categoria;
        }

        /**
         * Returns the Observacion wrapper object, not its text. Call getObservacion on the result
         * to reach the string.
         */
        public Observacion getObservacion() {
            return obs;
        }

        public void setObservacion(Observacion observacion) {
            this.obs = observacion;
        }

        public Prestador getPrestador() {
            return prestador;
        }

        public void setPrestador(Prestador prestador) {
            this.prestador = prestador;
        }

        /**
         * Wraps a single string. It is created as detalle.new Observacion(), so each wrapper is
         * tied to the DetalleSolicitud that built it.
         */
        public class Observacion implements Serializable{
            private String observacion;

            public String getObservacion() {
                return observacion;
            }

            public void setObservacion(String observacion) {
                this.observacion = observacion;
            }
        }

        /**
         * Three parties each get a nombre, a telefono and a direccion field: Institucion,
         * PrestadorOrdena and PrestadorPractica. All start null and are set independently, so a
         * partially filled party is possible.
         */
        public class Prestador implements Serializable{
            private String nombreInstitucion;
            private String telefonoInstitucion;
            private String direccionInstitucion;
            private String nombrePrestadorOrdena;
            private String telefonoPrestadorOrdena;
            private String direccionPrestadorOrdena;
            /**
             * This is the only field outside the three name, phone and address groups. Like the
             * others, it is free text.
             */
            private String dirigidoPara;
            private String nombrePrestadorPractica;
            private String telefonoPrestadorPractica;
            private String direccionPrestadorPractica;

            public String getDireccionInstitucion() {
                return direccionInstitucion;
            }

            public void setDireccionInstitucion(String direccionInstitucion) {
                this.direccionInstitucion = direccionInstitucion;
            }

            public String getDireccionPrestadorOrdena() {
                return direccionPrestadorOrdena;
            }

            public void setDireccionPrestadorOrdena(String direccionPrestadorOrdena) {
                this.direccionPrestadorOrdena = direccionPrestadorOrdena;
            }

            public String getDireccionPrestadorPractica() {
                return direccionPrestadorPractica;
            }

            public void setDireccionPrestadorPractica(String direccionPrestadorPractica) {
                this.direccionPrestadorPractica = direccionPrestadorPractica;
            }

            public String getDirigidoPara() {
                return dirigidoPara;
            }

            public void setDirigidoPara(String dirigidoPara) {
                this.dirigidoPara = dirigidoPara;
            }

            public String getNombreInstitucion() {
                return nombreInstitucion;
            }

            public void setNombreInstitucion(String nombreInstitucion) {
                this.nombreInstitucion = nombreInstitucion;
            }

            public String getNombrePrestadorOrdena() {
                return nombrePrestadorOrdena;
            }

            public void setNombrePrestadorOrdena(String nombrePrestadorOrdena) {
                this.nombrePrestadorOrdena = nombrePrestadorOrdena;
            }

            public String getNombrePrestadorPractica() {
                return nombrePrestadorPractica;
            }

            public void setNombrePrestadorPractica(String nombrePrestadorPractica) {
                this.nombrePrestadorPractica = nombrePrestadorPractica;
            }

            public String getTelefonoInstitucion() {
                return telefonoInstitucion;
            }

            public void setTelefonoInstitucion(String telefonoInstitucion) {
                this.telefonoInstitucion = telefonoInstitucion;
            }

            public String getTelefonoPrestadorOrdena() {
                return telefonoPrestadorOrdena;
            }

            public void setTelefonoPrestadorOrdena(String telefonoPrestadorOrdena) {
                this.telefonoPrestadorOrdena = telefonoPrestadorOrdena;
            }

            public String getTelefonoPrestadorPractica() {
                return telefonoPrestadorPractica;
            }

            public void setTelefonoPrestadorPractica(String telefonoPrestadorPractica) {
                this.telefonoPrestadorPractica = telefonoPrestadorPractica;
            }
        }
    }
}
