/*
 * ORMLite entity that pairs a codEmpresa string with a codEspecialidad string in each row of a
 * table named after the class.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class EmpresaEspecialidad {

  public static final String CODEMPRESA = "codEmpresa";
  public static final String CODESP = "codEspecialidad";

  @DatabaseField (columnName = CODEMPRESA)
  private String codEmpresa;
  @DatabaseField (columnName = CODESP)
  private String codEspecialidad;

  public EmpresaEspecialidad() {
  }

  /**
   * getCodEsp and setCodEsp read and write codEspecialidad, which is stored in column
   * codEspecialidad through CODESP, not in a column named codEsp.
   */
  public String getCodEsp() {
    return codEspecialidad;
  }

  public void setCodEsp(String codEsp) {
    this.codEspecialidad = codEsp;
  }

  public String getCodEmpresa() {
    return codEmpresa;
  }

  public void setCodEmpresa(String codEmpresa) {
    this.codEmpresa = codEmpresa;
  }

}
