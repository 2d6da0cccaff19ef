/*
 * Every constructor calls init, which loads font/Roboto-Regular.ttf from the assets and sets it as
 * the typeface.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's regular font (assets/font/Roboto-Regular.ttf).
 */
public class RobotoRegular extends TextView {

	public RobotoRegular(Context context) {
		super(context);
		init();
	}

	public RobotoRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RobotoRegular(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Skipped in the layout editor's preview. Outside it, each view loads the font file again
		// through createFromAsset.
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Regular.ttf"));
		}
	}
}
