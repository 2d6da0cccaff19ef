/*
 * Holds the values a plan row shows. Only checked can change after construction, through
 * setmCheckBox; the title, subtitle and id stay fixed.
 */
package com.torronia.sanitas.library;

/**
 * Row of the plan list: plan name, company name and plan id, and whether it is chosen.
 */
public class ListaPlanEntrada {

	private boolean checked;
	private String title;
	private String subTitle;
	private String id;

	public ListaPlanEntrada(boolean checked, String title, String subTitle, String id) {
		this.checked = checked;
		this.title = title;
		this.subTitle = subTitle;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getId() {
		return id;
	}

	public void setmCheckBox(boolean checked) {
		this.checked = checked;
	}
}
