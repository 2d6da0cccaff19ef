/*
 * Shows the app's terms and conditions by loading their text from string resources into a
 * TextViewEx once the layout is inflated.
 */
package com.torronia.sanitas;

import android.app.Activity;
import android.os.Bundle;

import com.torronia.sanitas.library.TextViewEx;

/**
 * Clase Encargada de mostrar los terminos y condiciones de la app
 *
 */

public class TermsActivity extends Activity {
	
	/**
	 * TextView que contiene los terminos y condiciones de la app
	 */
	private TextViewEx textTerms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		// The cast requires the layout's terms_text view to be a TextViewEx; any other view type
		// throws ClassCastException here.
		textTerms = (TextViewEx) findViewById(R.id.terms_text);
		
		// Se lee del strings.xml el texto de los terminos y condiciones
		// y se le pasa al textView
		textTerms.setText(getString(R.string.terms_text), true);
	}

}
