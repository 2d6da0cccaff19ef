/*
 * After every layout, measures the text at the current size and steps down one pixel at a time. It
 * stops when every word fits the inner width and the wrapped text takes no more than getMaxLines
 * lines, or when it reaches about 6 sp. The smaller size is then applied, which starts a new
 * layout.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until it fits its width in at most its maximum number of lines,
 * without breaking a word.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 6;

	public AutoResizeTextView(Context context) {
		super(context);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Views that have no size yet or no text are skipped, since there is nothing to measure.
		if (width <= 0 || getText().length() == 0) {
			return;
		}
		// 6 sp in pixels; at a scaledDensity of 2 this is 12 px. The loop stops once size is at or
		// below this floor.
		float min = MIN_TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity;
		float size = getTextSize();
		while (size > min && !fits(size, width)) {
			size -= 1;
		}
		// Only a changed size is applied, so text that already fits does not trigger another
		// layout. The size only shrinks here and never grows back for shorter text.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@SuppressWarnings("deprecation")
	private boolean fits(float size, int width) {
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		// StaticLayout would break any single word wider than the line, so such a size fails at
		// once.
		for (String word : getText().toString().split("\\s+")) {
			if (paint.measureText(word) > width) {
				return false;
			}
		}
		// The line count TextView would get when wrapping this text at this size and width.
		StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
		return layout.getLineCount() <= getMaxLines();
	}
}
