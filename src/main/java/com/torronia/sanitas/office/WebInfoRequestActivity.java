/*
 * Static information screen that shows the header's home button and hides its request button; it
 * has no views or listeners of its own.
 */
package com.torronia.sanitas.office;

import android.os.Bundle;
import android.view.View;

import com.torronia.sanitas.R;
import com.torronia.sanitas.office.util.ActivityInterface;

public class WebInfoRequestActivity extends WebHeader implements
		ActivityInterface {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_info_request_activity);
		connectHeader();
		connectViews();
		initialize();
	}

	@Override
	public void connectViews() {

	}

	@Override
	public void initialize() {
		ibWebHome.setVisibility(View.VISIBLE);
		ibWebRequest.setVisibility(View.GONE);

	}

}
