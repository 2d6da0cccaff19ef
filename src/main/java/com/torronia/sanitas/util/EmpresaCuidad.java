/*
 * ORMLite entity: each row of its class-named table holds one codEmp string and one codCiudad
 * string.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class EmpresaCuidad {

  public static final String CODEMP = "codEmp";
  public static final String CODCIUDAD = "codCiudad";

  /**
   * Field codEmpr maps to column codEmp, so queries must use CODEMP; with no id field, the same
   * pair can be stored twice.
   */
  @DatabaseField(columnName = CODEMP)
  private String codEmpr;
  @DatabaseField(columnName = CODCIUDAD)
  private String codCiudad;

  public EmpresaCuidad() {}

  public String getCodEmpr() {
    return codEmpr;
  }

  public void setCodEmpr(String codEmp) {
    this.codEmpr = codEmp;
  }

  public String getCodCiudad() {
    return codCiudad;
  }

  public void setCodCiudad(String codCiudad) {
    this.codCiudad = codCiudad;
  }

}
