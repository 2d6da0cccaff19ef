/*
 * The constructor builds the content from two layout attributes. A centred container ImageView
 * stays empty until setImageBitmap is called. Over it sits a centred vertical column with the icon
 * from android:src and the label from android:text. setImageBackgroud marks the item selected and
 * switches the label colour between blue_text_white and gray_logout.
 */
package com.torronia.sanitas.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronia.sanitas.R;

/**
 * One item of a Carousel: a container image with the item's icon (android:src) and label
 * (android:text) on it.
 */
public class CarouselItem extends FrameLayout {

	/**
	 * The order matters: getDrawable(0) reads src and getText(1) reads text by their index in this
	 * array.
	 */
	private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

	private ImageView container;
	private TextView label;

	public CarouselItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		container = new ImageView(context);
		// Added first, so it is drawn under the icon and label added next.
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(a.getDrawable(0));
		content.addView(icon);
		label = new TextView(context);
		label.setText(a.getText(1));
		label.setGravity(Gravity.CENTER);
		label.setTextColor(getResources().getColor(R.color.gray_logout));
		content.addView(label);
		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Recycled only after both attributes have been read; the TypedArray must not be used
		// afterwards.
		a.recycle();
		// Clickable so taps on the item are handled by the item itself.
		setClickable(true);
	}

	/**
	 * The container image drawn under the icon and label.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		container.setImageBitmap(bitmap);
	}

	/**
	 * true for the item in front, whose label is highlighted.
	 */
	public void setImageBackgroud(boolean front) {
		setSelected(front);
		label.setTextColor(getResources().getColor(front ? R.color.blue_text_white : R.color.gray_logout));
	}
}
