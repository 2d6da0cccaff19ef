/*
 * Holds the look of one swipe-menu button. The app sets it through public setters, and only code
 * in the same package reads it back.
 */
package com.torronia.sanitas.librarySwipe;

import android.content.Context;

/**
 * One item of a SwipeMenu: a titled block of the given width on a background resource.
 */
public class SwipeMenuItem {

	private Context context;
	private int background;
	private int width;
	private String title;
	private int titleSize;
	private int titleColor;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	/**
	 * A resource id; the default 0 means the button gets no background.
	 */
	public void setBackground(int resId) {
		this.background = resId;
	}

	/**
	 * In pixels, used as the button's layout width; the menu's width is the sum of these widths.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Size in sp.
	 */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	int getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}

	String getTitle() {
		return title;
	}

	int getTitleSize() {
		return titleSize;
	}

	int getTitleColor() {
		return titleColor;
	}
}
