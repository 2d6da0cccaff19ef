/*
 * Extends ListView so each row can slide left to uncover a row of buttons. setAdapter wraps the
 * app's adapter in MenuAdapter, which puts every row view into a RowLayout that holds the content
 * and, to its right, a menu filled once by the SwipeMenuCreator. onTouchEvent follows one row per
 * gesture, scrolls it sideways while the finger moves, and on release snaps it fully open or
 * closed. At most one row is remembered as open. Clicks on menu buttons reach
 * OnMenuItemClickListener with the row's position and menu.
 */
package com.torronia.sanitas.librarySwipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * ListView whose rows, swiped to the left, slide aside to show the menu that the creator built
 * for the row's view type. A swipe back, or a touch on another row, closes it.
 */
public class SwipeMenuListView extends ListView {

	/**
	 * Return true to leave the row open after the click; returning false closes it.
	 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;

	/**
	 * The touch-down point and the touched row's scroll at that moment; each move is measured
	 * against them.
	 */
	private float downX, downY;
	private int startOffset;
	private boolean swiping;
	private int touchPosition;
	/**
	 * touchRow is the row under the current gesture; openRow is the row left open by the last
	 * swipe, and it is closed by the next touch elsewhere.
	 */
	private RowLayout touchRow, openRow;
	private final int touchSlop;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.onSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Wrapping makes every row a RowLayout; a null adapter is passed on unwrapped.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				// Outside any row, pointToPosition gives INVALID_POSITION, getChildAt then returns
				// null and touchRow stays null, so no swipe can start.
				touchPosition = pointToPosition((int) downX, (int) downY);
				View child = getChildAt(touchPosition - getFirstVisiblePosition());
				touchRow = child instanceof RowLayout ? (RowLayout) child : null;
				// Touching any other row, or empty space, closes the open row at once, without
				// animation.
				if (openRow != null && openRow != touchRow) {
					openRow.scrollTo(0, 0);
					openRow = null;
				}
				startOffset = touchRow == null ? 0 : touchRow.getScrollX();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// A swipe needs a row with a non-empty menu and a sideways move that passes the
				// touch slop and is larger than the vertical move; otherwise the list scrolls as
				// usual.
				if (!swiping && touchRow != null && touchRow.menuWidth() > 0
						&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
					if (onSwipeListener != null) {
						onSwipeListener.onSwipeStart(touchPosition);
					}
					// The list gets a cancel so it drops its own press and scroll tracking for
					// this gesture.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					// Moving the finger left gives a negative dx, so the row's scroll grows,
					// clamped to 0..menuWidth. Example: with a 200 px menu and the row closed, dx
					// -150 gives 150; with the row open at 200, dx +50 gives 150.
					int offset = (int) Math.max(0, Math.min(touchRow.menuWidth(), startOffset - dx));
					touchRow.scrollTo(offset, 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// More than half revealed opens the row. With a 200 px menu, scroll 150 snaps
					// open to 200, while scroll 100 snaps closed to 0.
					boolean open = touchRow.getScrollX() > touchRow.menuWidth() / 2;
					touchRow.scrollTo(open ? touchRow.menuWidth() : 0, 0);
					openRow = open ? touchRow : null;
					if (onSwipeListener != null) {
						onSwipeListener.onSwipeEnd(touchPosition);
					}
					// The release is not passed to ListView, so ending a swipe never counts as an
					// item click.
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A row: the adapter's view, as wide as the list, with the menu laid out to its right.
	 */
	class RowLayout extends ViewGroup {

		View content;
		LinearLayout menuView;
		SwipeMenu menu;
		int position;

		RowLayout(Context context) {
			super(context);
		}

		int menuWidth() {
			// The measured width, which is the sum of the buttons' widths. It is 0 before the
			// first measure or when there is no creator, and 0 blocks swiping.
			return menuView == null ? 0 : menuView.getMeasuredWidth();
		}

		void bind(View newContent, int newPosition, int viewType) {
			position = newPosition;
			// The wrapped adapter may hand back the view it was given; only a different view is
			// swapped in, at index 0, so the menu stays after it.
			if (content != newContent) {
				if (content != null) {
					removeView(content);
				}
				content = newContent;
				addView(content, 0);
			}
			// The menu is built only once per RowLayout. ListView recycles rows by view type, so a
			// reused row keeps the menu of its own type.
			if (menuView == null && menuCreator != null) {
				menu = new SwipeMenu(getContext(), viewType);
				menuCreator.create(menu);
				menuView = new LinearLayout(getContext());
				List<SwipeMenuItem> items = menu.getMenuItems();
				for (int i = 0; i < items.size(); i++) {
					menuView.addView(itemView(items.get(i), i));
				}
				addView(menuView);
			}
			// A recycled row may have been left open; binding always shows it closed.
			scrollTo(0, 0);
		}

		private View itemView(SwipeMenuItem item, final int index) {
			TextView view = new TextView(getContext());
			// Width comes from the item; height fills the menu, which is measured to the row's
			// height.
			view.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			view.setGravity(Gravity.CENTER);
			view.setText(item.getTitle());
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			view.setTextColor(item.getTitleColor());
			// A background of 0 is left unset.
			if (item.getBackground() != 0) {
				view.setBackgroundResource(item.getBackground());
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is read at click time, so it names the row's current binding, not
					// the binding at the time the button was made.
					if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
						scrollTo(0, 0);
					}
				}
			});
			return view;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The content is as wide as the list and as tall as it wants to be; that height
			// becomes the row's height.
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = content.getMeasuredHeight();
			if (menuView != null) {
				// The menu's width is left unspecified so it takes the sum of its buttons' widths,
				// while its height matches the content.
				menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			// The row reports only the list width. The menu lies beyond it and shows only when
			// scrollX moves the row.
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			content.layout(0, 0, r - l, b - t);
			if (menuView != null) {
				// The menu starts at the row's right edge, so scrollTo(menuWidth) brings it
				// exactly into view.
				menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
			}
		}
	}

	/**
	 * Wraps the app's adapter so that each row comes inside a RowLayout.
	 */
	private class MenuAdapter implements ListAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(getContext());
			// The inner adapter gets the previously wrapped view as its convertView, so it can
			// reuse its own views.
			row.bind(adapter.getView(position, row.content, parent), position, adapter.getItemViewType(position));
			return row;
		}

		/**
		 * Everything else is forwarded unchanged, so the list sees the wrapped adapter's count,
		 * ids and view types.
		 */
		@Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
		@Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
		@Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
		@Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
		@Override public int getCount() { return adapter.getCount(); }
		@Override public Object getItem(int position) { return adapter.getItem(position); }
		@Override public long getItemId(int position) { return adapter.getItemId(position); }
		@Override public boolean hasStableIds() { return adapter.hasStableIds(); }
		@Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
		@Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
		@Override public boolean isEmpty() { return adapter.isEmpty(); }
	}
}
