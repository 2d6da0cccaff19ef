/*
 * ORMLite entity that links a codEmp string to a codPlan string per row; no field is an id, so the
 * same pair may repeat.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class EmpresaPlan {

  public static final String CODPLAN = "codPlan";
  public static final String CODEMP = "codEmp";

  /**
   * Field codEmpr is written to column codEmp, so queries must use CODEMP rather than the field
   * name.
   */
  @DatabaseField(columnName = CODEMP)
  private String codEmpr;
  @DatabaseField(columnName = CODPLAN)
  private String codPlan;

  public EmpresaPlan() {
  }

  public String getCodEmpr() {
    return codEmpr;
  }

  public void setCodEmpr(String codEmpr) {
    this.codEmpr = codEmpr;
  }

  public String getCodPlan() {
    return codPlan;
  }

  public void setCodPlan(String codPlan) {
    this.codPlan = codPlan;
  }

}
