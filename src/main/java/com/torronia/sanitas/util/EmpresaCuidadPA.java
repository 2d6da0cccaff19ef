/*
 * Has the same two columns as EmpresaCuidad, but the table is named after this class, so its rows
 * live in a separate table.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class EmpresaCuidadPA {

  public static final String CODEMP = "codEmp";
  public static final String CODCIUDAD = "codCiudad";

  /**
   * Field codEmpr is stored as column codEmp; with no id field, duplicate rows are possible.
   */
  @DatabaseField(columnName = CODEMP)
  private String codEmpr;
  @DatabaseField(columnName = CODCIUDAD)
  private String codCiudad;

  public EmpresaCuidadPA() {}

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
