/*
 * ORMLite entity that pairs a codPlan string with a coEsp string in each row of a table named
 * after the class.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class PlanEspecialidad {

  public static final String CODPLAN = "codPlan";
  public static final String CODESP = "coEsp";

  @DatabaseField (columnName = CODPLAN)
  private String codPlan;
  /**
   * Field codEsp is stored in column coEsp, so queries need CODESP; with no id field, a pair can
   * repeat.
   */
  @DatabaseField (columnName = CODESP)
  private String codEsp;


  public PlanEspecialidad() {
  }

  public String getCodEsp() {
    return codEsp;
  }

  public void setCodEsp(String codEsp) {
    this.codEsp = codEsp;
  }

  public String getCodPlan() {
    return codPlan;
  }

  public void setCodPlan(String codPlan) {
    this.codPlan = codPlan;
  }
}
