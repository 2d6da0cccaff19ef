/*
 * Base ViewGroup that holds the selected index and the click and selection listeners a subclass
 * such as Carousel calls. The items are simply its child views, so getCount is the child count.
 */
package com.torronia.sanitas.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Group of item views of type T of which one, the selected one, is in front. It tells its
 * listeners when an item is selected and when one is clicked.
 */
public abstract class CarouselAdapter<T extends View> extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id);

		void onNothingSelected(CarouselAdapter<?> parent);
	}

	protected OnItemClickListener onItemClickListener;
	protected OnItemSelectedListener onItemSelectedListener;
	/**
	 * Starts at 0, the first child. Subclasses change it directly, and nothing here checks it
	 * against the child count.
	 */
	protected int selectedPosition = 0;

	public CarouselAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passing null turns click reporting off; Carousel checks for null before each call.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	public int getCount() {
		return getChildCount();
	}
}
