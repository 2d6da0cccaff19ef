/*
 * A bean filled in two steps. Fields that have only getters come from deserialization; id,
 * identification type, the contracts indicator and the contract list are set afterwards through
 * setters.
 */
package com.torronia.sanitas.office.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Member of the virtual office with the contracts that a filing request can name. Gson fills the
 * personal data from the member's "afiliado" entry; the reader adds the identification and the
 * contracts.
 */
public class UsuarioContrato implements Serializable {

    /**
     * A primitive, so it reads 0 when the entry carries no such value.
     */
    private int numeroUsuario;
    private String nombre;
    private String genero;
    private String edad;
    private String id;
    private String tipoIdentificacion;
    /**
     * Written only; nothing in this class reads it.
     */
    private String indicadorContratoshabilitados;
    /**
     * Null until setContratoInfoList is called.
     */
    private List<ContratoInfo> contratoInfoList;

    public int getNumeroUsuario() {
        return numeroUsuario;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTipoIdentificacion() {
        return tipoIdentificacion;
    }

    public void setTipoIdentificacion(String tipoIdentificacion) {
        this.tipoIdentificacion = tipoIdentificacion;
    }

    public void setIndicadorContratoshabilitados(String indicadorContratoshabilitados) {
        this.indicadorContratoshabilitados = indicadorContratoshabilitados;
    }

    public List<ContratoInfo> getContratoInfoList() {
        return contratoInfoList;
    }

    public void setContratoInfoList(List<ContratoInfo> contratoInfoList) {
        this.contratoInfoList = contratoInfoList;
    }
}
