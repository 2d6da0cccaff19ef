/*
 * ORMLite entity that ties three strings per row, codPlan, codCiudad and codServicio, in a table
 * named after the class; no field is an id, so identical triples may be stored more than once.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class PlanCuidadServicio {

  public static final String CODPLAN = "codPlan";
  public static final String CODCIUDAD = "codCiudad";
  public static final String CODSERVICIO = "codServicio";

  /**
   * Each field name here equals its column name, so the constants and the field names refer to the
   * same columns.
   */
  @DatabaseField(columnName = CODPLAN)
  private String codPlan;
  @DatabaseField(columnName = CODCIUDAD)
  private String codCiudad;
  @DatabaseField(columnName = CODSERVICIO)
  private String codServicio;

  public PlanCuidadServicio() {}


  public String getCodCiudad() {
    return codCiudad;
  }

  public void setCodCiudad(String codCiudad) {
    this.codCiudad = codCiudad;
  }

  public String getCodPlan() {
    return codPlan;
  }

  public void setCodPlan(String codPlan) {
    this.codPlan = codPlan;
  }

  public String getCodServicio() {
    return codServicio;
  }

  public void setCodServicio(String codServicio) {
    this.codServicio = codServicio;
  }

}
