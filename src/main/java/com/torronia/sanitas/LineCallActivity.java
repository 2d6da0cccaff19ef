/*
 * Shows two phone numbers from the layout and turns each into a link that opens the dialer when
 * touched.
 */
package com.torronia.sanitas;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

public class LineCallActivity extends Activity {
	
	private TextView telBogo;
	private TextView telNal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_call);
		telBogo = (TextView)findViewById(R.id.tel_bogota);
		telNal = (TextView)findViewById(R.id.tel_nal);
		Linkify.addLinks(telBogo, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(telNal, Linkify.PHONE_NUMBERS);
	}
}
