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
        // Starts MedicActivity with no extras. This activity stays in the back stack.
        Intent mainIntent = new Intent().setClass(SpecialtyActivity.this,MedicActivity.class);
        startActivity(mainIntent);
    }
}
