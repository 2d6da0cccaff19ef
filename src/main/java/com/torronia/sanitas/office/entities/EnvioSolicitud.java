/*
 * Builds the nested request payload for a radicacion. An EnvioSolicitud holds one
 * GenerarRadicacion, which pairs a UsuarioContratoRadicacion with a Radicacion, and the Radicacion
 * can in turn hold a CuadroMedico. Each nested type is a non-static inner class, so objects must
 * be built from the outside in: each inner instance needs an existing instance of its enclosing
 * class. Many fields start with preset strings, so a caller only overrides what differs. Every
 * setter stores the given reference as is, and every getter returns it without copying.
 */
package com.torronia.sanitas.office.entities;

import java.io.Serializable;
import java.util.List;

public class EnvioSolicitud implements Serializable{

    /**
     * This field is null until setGenerarRadicacion runs. The whole payload hangs off this one
     * reference.
     */
    private GenerarRadicacion generarRadicacion;

    public GenerarRadicacion getGenerarRadicacion() {
        return generarRadicacion;
    }

    public void setGenerarRadicacion(GenerarRadicacion generarRadicacion) {
        this.generarRadicacion = generarRadicacion;
    }

    /**
     * Being non-static, an instance must be created as envio.new GenerarRadicacion(). Through the
     * hidden reference to its enclosing EnvioSolicitud, Java serialization of this object also
     * writes the outer one.
     */
    public class GenerarRadicacion implements Serializable{
        /**
         * Both usuario and radicacion start null. Nothing here requires either one to be set
         * before the payload is used.
         */
        private UsuarioContratoRadicacion usuario;
        private Radicacion radicacion;

        public UsuarioContratoRadicacion getUsuario() {
            return usuario;
        }

        public void setUsuario(UsuarioContratoRadicacion usuario) {
            this.usuario = usuario;
        }

        public Radicacion getRadicacion() {
            return radicacion;
        }

        public void setRadicacion(Radicacion radicacion) {
            this.radicacion = radicacion;
        }

        /**
         * Created as generar.new Radicacion(), so it is bound to one GenerarRadicacion and,
         * through that object, to one EnvioSolicitud. The preset values below are assigned at
         * construction and can be replaced through the setters.
         */
        public class Radicacion implements Serializable{
            /**
             * The three message fields each start as "1". A request that never calls these setters
             * carries those values.
             */
            private String codigoMensaje = "1";
            private String descripcionMensaje = "1";
            private String tipoMensaje = "1";
            /**
             * Unset text fields default to the empty string rather than null. Serializers
             * therefore emit "" for them instead of leaving them out or writing null.
             */
            private String cdPrestaOrdena = "";
            private String cdPrestaRadica = "";
            /**
             * The state, reason and type identifiers come preset as "1", "3" and "3". Callers that
             * leave them alone send exactly these values.
             */
            private String idEstadoRadicacion = "1";
            private String idMotivoRadicacion = "3";
            private String idTipoRadicacion = "3";
            private String numPersonaOrdena = "";
            private String numPersonaRadica = "";
            private String observacionAfiliado = "";
            private String otroPrestOrdena = "";
            private String rol = "";
            /**
             * This is the only String field with no default, so it stays null unless set. It is
             * stored as free text, and no date format is checked here.
             */
            private String fechaRadicacion;
            /**
             * This field is an int and defaults to 0, unlike the String fields numPersonaOrdena
             * and numPersonaRadica.
             */
            private int numPersona;
            private String login = "";
            /**
             * The list stays null until setFileList is called. The same list object is then shared
             * with the caller, so later changes on either side show up in both.
             */
            private List<FileInfo> fileList;
            private ContratoInfo contratoInfo;

            /**
             * The innermost payload type, created as radicacion.new CuadroMedico(). Six of its
             * fields start with a literal equal to their own field name, and the two description
             * fields start empty. Any value that is not overwritten is sent as that literal.
             */
            public class CuadroMedico implements Serializable{
                private String codigoMensaje = "codigoMensaje";
                private String descripcionMensaje = "descripcionMensaje";
                private String tipoMensaje = "tipoMensaje";
                private String compartido = "compartido";
                private String descCuadroMedico = "";
                private String descCuadroServicio = "";
                private String idCuadroMedico = "idCuadroMedico";
                private String idCuadroServicio = "idCuadroServicio";

                public String getCodigoMensaje() {
                    return codigoMensaje;
                }

                public void setCodigoMensaje(String codigoMensaje) {
                    this.codigoMensaje = codigoMensaje;
                }

                public String getDescripcionMensaje() {
                    return descripcionMensaje;
                }

                public void setDescripcionMensaje(String descripcionMensaje) {
                    this.descripcionMensaje = descripcionMensaje;
                }

                public String getTipoMensaje() {
                    return tipoMensaje;
                }

                public void setTipoMensaje(String tipoMensaje) {
                    this.tipoMensaje = tipoMensaje;
                }

                public String getCompartido() {
                    return compartido;
                }

                public void setCompartido(String compartido) {
                    this.compartido = compartido;
                }

                public String getDescCuadroMedico() {
                    return descCuadroMedico;
                }

                public void setDescCuadroMedico(String descCuadroMedico) {
                    this.descCuadroMedico = descCuadroMedico;
                }

                public String getDescCuadroServicio() {
                    return descCuadroServicio;
                }

                public void setDescCuadroServicio(String descCuadroServicio) {
                    this.descCuadroServicio = descCuadroServicio;
                }

                public String getIdCuadroMedico() {
                    return idCuadroMedico;
                }

                public void setIdCuadroMedico(String idCuadroMedico) {
                    this.idCuadroMedico = idCuadroMedico;
                }

                public String getIdCuadroServicio() {
                    return idCuadroServicio;
                }

                public void setIdCuadroServicio(String idCuadroServicio) {
                    this.idCuadroServicio = idCuadroServicio;
                }
            }

            /**
             * This field is null until setCuadroMedico runs, even though the class above defines
             * its defaults. A Radicacion with no CuadroMedico attached carries none of those
             * defaults.
             */
            private CuadroMedico cuadroMedico;

            public String getCodigoMensaje() {
                return codigoMensaje;
            }

            public void setCodigoMensaje(String codigoMensaje) {
                this.codigoMensaje = codigoMensaje;
            }

            public String getDescripcionMensaje() {
                return descripcionMensaje;
            }

            public void setDescripcionMensaje(String descripcionMensaje) {
                this.descripcionMensaje = descripcionMensaje;
            }

            public String getTipoMensaje() {
                return tipoMensaje;
            }

            public void setTipoMensaje(String tipoMensaje) {
                this.tipoMensaje = tipoMensaje;
            }

            public String getCdPrestaOrdena() {
                return cdPrestaOrdena;
            }

            public void setCdPrestaOrdena(String cdPrestaOrdena) {
                this.cdPrestaOrdena = cdPrestaOrdena;
            }

            public String getCdPrestaRadica() {
                return cdPrestaRadica;
            }

            public void setCdPrestaRadica(String cdPrestaRadica) {
                this.cdPrestaRadica = cdPrestaRadica;
            }

            public String getFechaRadicacion() {
                return fechaRadicacion;
            }

            public void setFechaRadicacion(String fechaRadicacion) {
                this.fechaRadicacion = fechaRadicacion;
            }

            public String getIdEstadoRadicacion() {
                return idEstadoRadicacion;
            }

            public void setIdEstadoRadicacion(String idEstadoRadicacion) {
                this.idEstadoRadicacion = idEstadoRadicacion;
            }

            public String getIdMotivoRadicacion() {
                return idMotivoRadicacion;
            }

            public void setIdMotivoRadicacion(String idMotivoRadicacion) {
                this.idMotivoRadicacion = idMotivoRadicacion;
            }

            public String getIdTipoRadicacion() {
                return idTipoRadicacion;
            }

            public void setIdTipoRadicacion(String idTipoRadicacion) {
                this.idTipoRadicacion = idTipoRadicacion;
            }

            public String getNumPersonaOrdena() {
                return numPersonaOrdena;
            }

            public void setNumPersonaOrdena(String numPersonaOrdena) {
                this.numPersonaOrdena = numPersonaOrdena;
            }

            public String getNumPersonaRadica() {
                return numPersonaRadica;
            }

            public void setNumPersonaRadica(String numPersonaRadica) {
                this.numPersonaRadica = numPersonaRadica;
            }

            public String getObservacionAfiliado() {
                return observacionAfiliado;
            }

            public void setObservacionAfiliado(String observacionAfiliado) {
                this.observacionAfiliado = observacionAfiliado;
            }

            public String getOtroPrestOrdena() {
                return otroPrestOrdena;
            }

            public void setOtroPrestOrdena(String otroPrestOrdena) {
                this.otroPrestOrdena = otroPrestOrdena;
            }

            public String getRol() {
                return rol;
            }

            public void setRol(String rol) {
                this.rol = rol;
            }

            public int getNumPersona() {
                return numPersona;
            }

            public void setNumPersona(int numPersona) {
                this.numPersona = numPersona;
            }

            public String getLogin() {
                return login;
            }

            public void setLogin(String login) {
                this.login = login;
            }

            public ContratoInfo getContratoInfo() {
                return contratoInfo;
            }

            public void setContratoInfo(ContratoInfo contratoInfo) {
                this.contratoInfo = contratoInfo;
            }

            public List<FileInfo> getFileList() {
                return fileList;
            }

            /**
             * The setter keeps the reference it receives, so passing null clears the list.
             */
            public void setFileList(List<FileInfo> fileList) {
                this.fileList = fileList;
            }

            public CuadroMedico getCuadroMedico() {
                return cuadroMedico;
            }

            /**
             * The argument may have been created from a different Radicacion. The setter does not
             * check this, and that instance's hidden outer reference still points to its creator.
             */
            public void setCuadroMedico(CuadroMedico cuadroMedico) {
                this.cuadroMedico = cuadroMedico;
            }
        }
    }
}
