/*
 * A TextView with one extra setText variant that also turns inter-word justification on or off,
 * using the platform's justification mode where the running Android version has it.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can show its text justified.
 */
public class TextViewEx extends TextView {

	public TextViewEx(Context context) {
		super(context);
	}

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the text, justified between both margins when justify is true (on Android 8 and
	 * later; earlier versions align it to the left).
	 */
	public void setText(String text, boolean justify) {
		setText(text);
		// setJustificationMode exists only from API 26; below that the call is skipped, so the
		// text keeps the view's default alignment.
		if (Build.VERSION.SDK_INT >= 26) {
			setJustificationMode(justify ? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
		}
	}
}
