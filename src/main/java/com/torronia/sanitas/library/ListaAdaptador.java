/*
 * getView inflates the row layout for each new row, reuses a recycled view otherwise, and calls
 * the subclass's onEntrada with the entry at that position to fill it. Counts and items are read
 * straight from the list given to the constructor.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter of a list of entries shown with one row layout; onEntrada fills a row from its entry.
 */
public abstract class ListaAdaptador extends BaseAdapter {

	/**
	 * Held by reference, so changes to the caller's list show in the rows once the adapter is
	 * refreshed.
	 */
	private ArrayList<?> entradas;
	private int R_layout_IdView;
	private Context contexto;

	public ListaAdaptador(Context contexto, int R_layout_IdView, ArrayList<?> entradas) {
		super();
		this.contexto = contexto;
		this.entradas = entradas;
		this.R_layout_IdView = R_layout_IdView;
	}

	@Override
	public View getView(int posicion, View view, ViewGroup pariente) {
		if (view == null) {
			// Inflated with the parent to get layout params but not attached to it, because the
			// list adds the row itself.
			view = LayoutInflater.from(contexto).inflate(R_layout_IdView, pariente, false);
		}
		onEntrada(entradas.get(posicion), view);
		return view;
	}

	@Override
	public int getCount() {
		return entradas.size();
	}

	@Override
	public Object getItem(int posicion) {
		return entradas.get(posicion);
	}

	@Override
	public long getItemId(int posicion) {
		// The position doubles as the id, so ids change when entries are added or removed.
		return posicion;
	}

	/**
	 * Fills the row view with the entry.
	 */
	public abstract void onEntrada(Object entrada, View view);
}
