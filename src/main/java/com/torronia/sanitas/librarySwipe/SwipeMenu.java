/*
 * A per-view-type container of menu items. The swipe list creates one, lets the creator fill it,
 * then reads its items in order to build the row's buttons.
 */
package com.torronia.sanitas.librarySwipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row shows when it is swiped sideways; one menu is built per view type of the list.
 */
public class SwipeMenu {

	private Context context;
	private int viewType;
	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context, int viewType) {
		this.context = context;
		this.viewType = viewType;
	}

	public int getViewType() {
		return viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	/**
	 * Returns the list itself, not a copy, so items added through it join the menu.
	 */
	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}

	public Context getContext() {
		return context;
	}
}
