/*
 * ORMLite entity that holds a coEsp string and a codPrest string per row; ORMLite builds instances
 * through the implicit no-argument constructor.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class EspecialidadPrestador
{
  public static final String CODESP = "coEsp";
  public static final String CODPREST = "codPrest";

  /**
   * The column is coEsp, not codEsp, so queries must use CODESP; with no id field, the same pair
   * may repeat.
   */
  @DatabaseField (columnName = CODESP)
  private String codEsp;
  @DatabaseField (columnName = CODPREST)
  private String codPrest;

  public String getCodEsp() {
    return codEsp;
  }

  public void setCodEsp(String codEsp) {
    this.codEsp = codEsp;
  }

  public String getCodPrest() {
    return codPrest;
  }

  public void setCodPrest(String codPrest) {
    this.codPrest = codPrest;
  }
}
