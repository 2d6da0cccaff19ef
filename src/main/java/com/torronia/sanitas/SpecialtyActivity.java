package com.torronia.sanitas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SpecialtyActivity extends Activity {
//Actividad para la selección de las especialidades
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialty);
    }

    //Se llama a la siguiente actividad (MedicActivity)
    public void btn_next(View view){
        // Hands MedicActivity the provider's profile (biografia, user, pass, urlFoto) received
        // from YoPrestadorActivity. This activity stays in the back stack.
        Intent mainIntent = new Intent().setClass(SpecialtyActivity.this,MedicActivity.class);
        mainIntent.putExtras(getIntent());
        startActivity(mainIntent);
    }
}
