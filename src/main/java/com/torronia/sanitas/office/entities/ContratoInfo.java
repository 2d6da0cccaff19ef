/*
 * Holds one user's contract record: identifiers, company and plan codes with their descriptions, a
 * family value and a contract-state code. It is a plain serializable bean with no logic.
 * EnvioSolicitud's Radicacion carries one instance of it in its contratoInfo field.
 */
package com.torronia.sanitas.office.entities;

import java.io.Serializable;

public class ContratoInfo implements Serializable{
    /**
     * Every int field here starts at 0 and both String fields start at null until a setter runs. A
     * reader cannot tell an unset code from a real 0, because nothing marks which fields were
     * assigned.
     */
    private int contUsr;
    private int contrato;
    private int codCia;
    /**
     * The description strings are kept apart from the numeric codes, codCia and codPlan. No setter
     * keeps a code and its description in step, so callers must set both.
     */
    private String descCia;
    private int numeroUsuario;
    private String descPlan;
    private int codPlan;
    private int familia;
    private int codEstadoContrato;

    public int getCodEstadoContrato() {
        return codEstadoContrato;
    }

    public void setCodEstadoContrato(int codEstadoContrato) {
        this.codEstadoContrato = codEstadoContrato;
    }

    public int getNumeroUsuario() {
        return numeroUsuario;
    }

    public void setNumeroUsuario(int numeroUsuario) {
        this.numeroUsuario = numeroUsuario;
    }

    public int getCodPlan() {
        return codPlan;
    }

    public void setCodPlan(int codPlan) {
        this.codPlan = codPlan;
    }

    public int getFamilia() {
        return familia;
    }

    public void setFamilia(int familia) {
        this.familia = familia;
    }

    public String getDescPlan() {
        return descPlan;
    }

    public void setDescPlan(String descPlan) {
        this.descPlan = descPlan;
    }

    public int getContrato() {
        return contrato;
    }

    public void setContrato(int contrato) {
        this.contrato = contrato;
    }

    public int getCodCia() {
        return codCia;
    }

    public void setCodCia(int codCia) {
        this.codCia = codCia;
    }

    public int getContUsr() {
        return contUsr;
    }

    public void setContUsr(int contUsr) {
        this.contUsr = contUsr;
    }

    public String getDescCia() {
        return descCia;
    }

    public void setDescCia(String descCia) {
        this.descCia = descCia;
    }


}
