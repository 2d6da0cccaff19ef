/*
 * ORMLite entity that stores a codEmp string and a codServicio string per row, in a table named
 * after the class.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class EmpresaServicio {

  public static final String CODEMP = "codEmp";
  public static final String CODSERVICIO = "codServicio";

  @DatabaseField(columnName = CODEMP)
  private String codEmpr;
  /**
   * Field codServ maps to column codServicio, so filters must use CODSERVICIO rather than the
   * field name.
   */
  @DatabaseField(columnName = CODSERVICIO)
  private String codServ;


  public EmpresaServicio() {
  }

  public String getCodEmpr() {
    return codEmpr;
  }

  public void setCodEmpr(String codEmpr) {
    this.codEmpr = codEmpr;
  }

  public String getCodServ() {
    return codServ;
  }

  public void setCodServ(String codServ) {
    this.codServ = codServ;
  }
}
