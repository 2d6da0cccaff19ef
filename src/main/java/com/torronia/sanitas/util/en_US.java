/*
 * Maps a one-column table holding an en_US string value; the constant gives query code that
 * column's name.
 */
package com.torronia.sanitas.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Locale marker row written on every import.
 */
@DatabaseTable
public class en_US {

	public static final String EN_US = "en_US";

	@DatabaseField(columnName = EN_US)
	private String en_US;

	public String getEn_US() {
		return en_US;
	}

	public void setEn_US(String en_US) {
		this.en_US = en_US;
	}
}
