package com.torronia.sanitas;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.library.ListaAdaptador;
import com.torronia.sanitas.library.ListaPlanEntrada;
import com.torronia.sanitas.util.DbHelper;
import com.torronia.sanitas.util.Empresa;
import com.torronia.sanitas.util.Plan;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionPlanActivity extends Activity {
    private static final String TAG = "SQLException";
    private ListView lista;
    private BaseAdapter adapterList = null;
    private DbHelper mDBHelper;
    private Configuration conf;
    private String codPlan = null;
    private ImageView logoEmpresa;
    private ArrayList<String> idsPLan;
    /**
     * Static, but onCreate always replaces it with a new list, so it holds only the plans of the
     * last company shown.
     */
    static ArrayList<ListaPlanEntrada> datos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_plan);
        conf = new Configuration(this);
        lista = (ListView) findViewById(R.id.list_plan);
        logoEmpresa = (ImageView) findViewById(R.id.select_logo_empresa);
        idsPLan = new ArrayList<String>();
        datos = new ArrayList<ListaPlanEntrada>();
        Bitmap bmLogo = null;
        //obtenemos el id de la empresa seleccionada para mostrar los planes de esta.
        String idEmp = getIntent().getStringExtra("id");
        //Realizamos la selección del logo de la imagen de acuerdo al id de la empresa.
        if (idEmp.equals("10")) {
            bmLogo = BitmapFactory.decodeResource(getResources(), R.drawable.colsanitas);
            logoEmpresa.setImageResource(R.drawable.colsanitas);
        } else if (idEmp.equals("32")) {
            bmLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_dental);
            logoEmpresa.setImageResource(R.drawable.logo_dental);
        } else if (idEmp.equals("67")) {
            bmLogo = BitmapFactory.decodeResource(getResources(), R.drawable.domiciliario);
            logoEmpresa.setImageResource(R.drawable.domiciliario);
        }
        //Calculamos el margen superior del logo de acuerdo a la altura del contenedor.
        Bitmap bmContenedor = BitmapFactory.decodeResource(getResources(), R.drawable.contendorpeque);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logoEmpresa.getLayoutParams();
        // Places the logo's vertical centre at 11/24 of the container image height, using integer
        // division. For example, a 480 px container and a 100 px logo give 480*11/24 = 220, minus
        // 50, so a top margin of 170.
        int top = ((bmContenedor.getHeight() * 11) / 24) - (bmLogo.getHeight() / 2);
        lp.topMargin = top;
        logoEmpresa.setLayoutParams(lp);


        try {
            // Stays empty when the company id is not found, so every entry then has an empty
            // subtitle.
            String nameEmp = "";
            //obtenemos la información de la empresa seleccionada a traves de ormlite.
            Dao<Empresa, String> empresaDao = getHelper().getEmpresaDao();
            Empresa empresa = empresaDao.queryForId(idEmp);
            if (empresa == null) {
                Log.e("busqueda", "Ningún empresa con id = 10");
            } else {
                nameEmp = empresa.getNombre();
            }
            //Obtenemos todos los planes a traves de ormlite
            List<Plan> planes = getHelper().getPlanDao().queryForAll();
            // Runs one query per stored plan. A plan is listed only if CuadroMedicoRelacion has at
            // least one row pairing it with this company.
            for (int i = 0; i < planes.size(); i++) {
                String idPlan = planes.get(i).getId();
                //Mapa con los parámetros de la consulta.
                Map<String, String> query = new HashMap<String, String>();
                query.put("codPlan", idPlan);
                query.put("codEmpresa", idEmp);
                //Consultamos la tabla CuadroMedicoRelacion para obtener un cursor con los planes de dicha emrpesa.
                Cursor c = getHelper().getWritableDatabase()
                        .rawQuery(" SELECT * FROM CuadroMedicoRelacion WHERE codPlan = ?"
                                + " AND codEmpresa = ?", new String[]{idPlan, idEmp});
                // moveToFirst is false when the cursor is empty, so plans without a relation row
                // are skipped.
                if (c.moveToFirst()) {
                    // The plan is read again by id. If that lookup returns null, the entry is
                    // logged and left out.
                    Plan plan = getHelper().getPlanDao().queryForId(idPlan);
                    if (plan == null) {
                        Log.e("busqueda", "Ningún plan con id = " + idPlan);
                    } else {
                        //Creamos la entrada de la lista con el nombre del plan, el nombre de la empresa y el id del plan.
                        ListaPlanEntrada listaPlan = new ListaPlanEntrada(false, plan.getNombre(), nameEmp, idPlan);
                        datos.add(listaPlan);
                    }
                }
                // Closed on every iteration, whether or not the plan matched.
                c.close();
            }
        } catch (SQLException e) {
            // On SQLException the entries gathered so far are kept, and the list is still sorted
            // and shown.
            Log.e(TAG, "Error creando usuario");
        }
        //Realizamos el ordenamiento alfabetico de la lista de planes.
        datos = sortAlfa(datos);
        adapterList = new ListaAdaptador(this, R.layout.list_plan, datos) {
            @Override
            public void onEntrada(Object entrada, View view) {
                // The null checks let a row layout without either TextView still bind.
                if (entrada != null) {
                    TextView text_title = (TextView) view.findViewById(R.id.text_title);
                    if (text_title != null)
                        text_title.setText(((ListaPlanEntrada) entrada).getTitle());
                    TextView text_subTitle = (TextView) view.findViewById(R.id.text_subtitle);
                    if (text_subTitle != null)
                        text_subTitle.setText(((ListaPlanEntrada) entrada).getSubTitle());
                }
            }
        };
        lista.setAdapter(adapterList);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pariente, View view, int posicion, long id) {
                //Marcamos el plan seleccionado y continuamos.
                ListaPlanEntrada plan = (ListaPlanEntrada) pariente.getItemAtPosition(posicion);
                ((RelativeLayout) view).setBackgroundColor(getResources().getColor(R.color.green_text_white));
                plan.setmCheckBox(true);
                codPlan = plan.getId();
                adapterList.notifyDataSetChanged();
                // A tap navigates straight away. codPlan has just been set, so the toast branch of
                // btn_search is never reached from here.
                btn_search(view);
            }
        });
    }

    //Realizamos el ordenamiento alfabetico de la lista.
    private ArrayList<ListaPlanEntrada> sortAlfa(ArrayList<ListaPlanEntrada> datos) {
        Collections.sort(datos, new Comparator<ListaPlanEntrada>() {
            @Override
            public int compare(final ListaPlanEntrada object1, final ListaPlanEntrada object2) {
                return object1.getTitle().compareTo(object2.getTitle());
            }
        });
        return datos;
    }

    //Realizamos el accionar del boton siguiente.
    public void btn_search(View view) {
        if (codPlan == null) {
            Toast.makeText(this, getResources().getText(R.string.error_select_plan), Toast.LENGTH_SHORT).show();
        } else {
            //Guardamos el plan seleccionado en la configuración
            conf.setPlanId(codPlan);
            conf.setSelectedPlann(true);
            // This local shadows the Configuration field for the rest of the method.
            boolean conf = getIntent().getBooleanExtra("conf", false);
            //Realizamos la condición para enviar a MenuActivity con el apoyo del valor del extra enviado por la activity anterior
            if (conf) {
                Intent mainIntent = new Intent().setClass(SelectionPlanActivity.this, MenuActivity.class);
                // If MenuActivity is already in the task, the activities above it, this one
                // included, are closed instead of stacking another copy.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("extAlert", false);
                startActivity(mainIntent);
            } else {
                //Si es falso se realiza la misma interación para enviar a MenuActivity
                Intent mainIntent = new Intent().setClass(SelectionPlanActivity.this, MenuActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("extAlert", false);
                startActivity(mainIntent);
            }
        }
    }

    //Obtención de la base de datos a traves de ormlite.
    private DbHelper getHelper() {
        // The helper is obtained on the first call and reused after that.
        if (mDBHelper == null) {
            mDBHelper = OpenHelperManager.getHelper(this, DbHelper.class);
        }
        return mDBHelper;
    }
}
