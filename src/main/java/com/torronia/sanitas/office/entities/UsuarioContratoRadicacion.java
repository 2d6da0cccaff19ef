/*
 * The outgoing member record of a filing request. getUsuario copies the personal fields from a
 * UsuarioContrato into a new object; contact data and the chosen contract are then filled in
 * through the setters.
 */
package com.torronia.sanitas.office.entities;

import java.io.Serializable;

/**
 * The member as a filing request sends it: personal data, contact data and the contract.
 */
public class UsuarioContratoRadicacion implements Serializable {

    private String id;
    private String tipoId;
    private String nombre;
    private String genero;
    private String edad;
    private String eMail;
    private String telefonoCelular;
    private String telefonoFijo;
    /**
     * Holds a single ContratoInfo, the one the request is filed under.
     */
    private ContratoInfo contratoInfoList;

    /**
     * A new one with the personal data of the member.
     */
    public UsuarioContratoRadicacion getUsuario(UsuarioContrato usuario) {
        UsuarioContratoRadicacion u = new UsuarioContratoRadicacion();
        u.id = usuario.getId();
        u.tipoId = usuario.getTipoIdentificacion();
        u.nombre = usuario.getNombre();
        u.genero = usuario.getGenero();
        u.edad = usuario.getEdad();
        return u;
    }

    public String getId() {
        return id;
    }

    public String getTipoId() {
        return tipoId;
    }

    public String getNombre() {
        return nombre;
    }

    public String getGenero() {
        return genero;
    }

    public String getEdad() {
        return edad;
    }

    public String geteMail() {
        return eMail;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }

    public String getTelefonoCelular() {
        return telefonoCelular;
    }

    public void setTelefonoCelular(String telefonoCelular) {
        this.telefonoCelular = telefonoCelular;
    }

    public String getTelefonoFijo() {
        return telefonoFijo;
    }

    public void setTelefonoFijo(String telefonoFijo) {
        this.telefonoFijo = telefonoFijo;
    }

    public void setContratoInfoList(ContratoInfo contratoInfoList) {
        this.contratoInfoList = contratoInfoList;
    }
}
