/*
 * Lays out its child views on an imagined wheel around selectedPosition. angle turns a child's
 * circular distance from the selection into radians. onLayout maps that angle to a horizontal
 * offset, a slight upward shift and a scale from 0.6 at the back to 1.0 in front, and
 * getChildDrawingOrder paints the children back to front. setSelection changes the selection and
 * lays out again, and notifySelection tells the selection listener once per distinct position,
 * including after each layout.
 */
package com.torronia.sanitas.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Carousel of the CarouselItems declared inside it in the layout, set on a wheel seen from the
 * front: the selected item is in front and full size, the others go round behind it, smaller. A
 * tap on an item brings it to the front and clicks it.
 */
public class Carousel extends CarouselAdapter<CarouselItem> {

	/**
	 * The last position reported to the selection listener. It starts at -1 so the first layout
	 * reports position 0.
	 */
	private int notifiedPosition = -1;

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Click listeners are set only on the children present when inflation ends; views added
		// later get none.
		for (int i = 0; i < getChildCount(); i++) {
			final int position = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					setSelection(position);
					if (onItemClickListener != null) {
						// The position is passed both as the position and as the id.
						onItemClickListener.onItemClick(Carousel.this, view, position, position);
					}
				}
			});
		}
	}

	/**
	 * Brings the item at this position to the front.
	 */
	public void setSelection(int position) {
		if (position != selectedPosition) {
			selectedPosition = position;
			requestLayout();
			invalidate();
			notifySelection();
		}
	}

	private void notifySelection() {
		// Repeats are skipped, so a new layout or a repeated position does not notify again. A
		// listener set later is told only after the next layout.
		if (notifiedPosition != selectedPosition && onItemSelectedListener != null && getChildCount() > 0) {
			notifiedPosition = selectedPosition;
			onItemSelectedListener.onItemSelected(this, getChildAt(selectedPosition), selectedPosition, selectedPosition);
		}
	}

	/**
	 * Angle of the item on the wheel, 0 for the one in front; with fewer than four items they are
	 * spread as if there were four, so none hides right behind the front one.
	 */
	private double angle(int position) {
		int n = getChildCount();
		// d is the forward distance in 0..n-1, kept non-negative by the double modulo even when
		// position is below selectedPosition. Distances past half are made negative so each item
		// sits on the nearer side. With n = 5 and the selection at 0, position 4 gives d = 4,
		// which becomes -1, an angle of -2π/5.
		int d = ((position - selectedPosition) % n + n) % n;
		// With two items, the other one gets π/2 (a quarter turn) rather than π.
		return 2 * Math.PI * (d > n / 2 ? d - n : d) / Math.max(n, 4);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			double a = angle(i);
			// depth runs from 1 in front (angle 0) to 0 directly behind (angle π).
			float depth = (float) (Math.cos(a) + 1) / 2;
			// sin spreads items across the free width. With a width of 400 and an item width of
			// 100, an item at π/2 is centred at 200 + 150 = 350, so x = 300 and it touches the
			// right edge.
			int x = (int) (width / 2 + Math.sin(a) * Math.max(width - cw, 0) / 2) - cw / 2;
			// Items further back are raised by up to a sixth of their height.
			int y = (height - ch) / 2 - (int) ((1 - depth) * ch / 6);
			child.layout(x, y, x + cw, y + ch);
			child.setScaleX(0.6f + 0.4f * depth);
			child.setScaleY(0.6f + 0.4f * depth);
		}
		// Posted rather than called directly so the listener runs after this layout pass has
		// finished.
		post(new Runnable() {
			@Override
			public void run() {
				notifySelection();
			}
		});
	}

	/**
	 * Items further back are drawn first, so the one in front covers the others.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		Integer[] order = new Integer[childCount];
		for (int k = 0; k < childCount; k++) {
			order[k] = k;
		}
		// Sorting by cosine puts the smallest depth first. Items with equal cosines keep their
		// index order because the object sort is stable.
		java.util.Arrays.sort(order, (p, q) -> Double.compare(Math.cos(angle(p)), Math.cos(angle(q))));
		return order[i];
	}
}
