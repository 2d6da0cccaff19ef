/*
 * Shows authorization requests handed over in the launching Intent. onCreate wires the shared
 * header, binds this screen's views, then initialize reads the "solicitudes" list and an optional
 * "message" from the extras. The first request is shown at once; tapping the selector opens a
 * dialog to pick another request, and tapping the description opens a dialog over the current
 * request's service details. showAuth stores the chosen request's detail list in
 * detallesSolicitud, which showDialogDetails later indexes, and showDetail fills the description,
 * state, validity, provider and observation sections, hiding each one whose data is null or blank.
 */
package com.torronia.sanitas.office;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torronia.sanitas.R;
import com.torronia.sanitas.office.entities.Solicitud;
import com.torronia.sanitas.office.util.ActivityInterface;
import com.torronia.sanitas.office.util.AuthorizationListViewAdapter;
import com.torronia.sanitas.office.util.DetailAuthorizationListViewAdapter;

import java.util.ArrayList;

public class WebAuthorizationsActivity extends WebHeader implements ActivityInterface{


    private LinearLayout ly_dir_c,ly_dir_a,ly_dir_b,ly_dir_d;
    private LinearLayout lyWebAuthSelector, lyWebAuthDetail,lyWebAuthValidity;
    private TextView tvWebAuthSel, tvWebAuthDesc,tvWebAuthNo,tvWebAuthState,tvWebAuthValidity,tvWebAuthInfo;
    private TextView tvWebAuthNameO,tvWebAuthPhoO,tvWebAuthNameP,tvWebAuthPhoP,tv_informacionad,tv_dirigidoa;
    /**
     * Extras of the launching Intent, read once in initialize.
     */
    private Bundle bundle;
    /**
     * Requests from the "solicitudes" extra; positions in the selection dialog are indices into
     * this list.
     */
    private ArrayList<Solicitud> solicitudes;
    /**
     * Detail list of the last request whose first detail showAuth could read; showDialogDetails
     * builds its rows from it and maps the clicked position back into it.
     */
    private ArrayList<Solicitud.DetalleSolicitud> detallesSolicitud;
    private ListView lvWebListAuth;
    private ImageView iv_linea_dirigidoa,iv_linea_informacionad;

    /**
     * Text of the "message" extra, or empty when the extra is absent.
     */
    private String message = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before connectHeader and connectViews look up views, and
        // initialize uses views from both (ibWebHome comes from the header), so this order must
        // hold.
        setContentView(R.layout.web_authorizations_activity);
        connectHeader();
        connectViews();
        initialize();
    }

    @Override
    public void connectViews() {
        tvWebAuthSel   = (TextView)findViewById(R.id.tvWebAuthSel);
        tvWebAuthDesc = (TextView)findViewById(R.id.tvWebAuthDesc);
        tvWebAuthNameO = (TextView)findViewById(R.id.tvWebAuthNameO);
        tvWebAuthPhoO = (TextView)findViewById(R.id.tvWebAuthPhoO);
        tvWebAuthNameP = (TextView)findViewById(R.id.tvWebAuthNameP);
        tvWebAuthPhoP = (TextView)findViewById(R.id.tvWebAuthPhoP);
        tvWebAuthInfo = (TextView)findViewById(R.id.tvWebAuthInfo);
        tvWebAuthState = (TextView)findViewById(R.id.tvWebAuthState);
        lyWebAuthDetail = (LinearLayout)findViewById(R.id.lyWebAuthDetail);
        tvWebAuthNo = (TextView)findViewById(R.id.tvWebAuthNo);
        lyWebAuthSelector = (LinearLayout)findViewById(R.id.lyWebAuthSelector);
        tvWebAuthValidity = (TextView)findViewById(R.id.tvWebAuthValidity);
        lyWebAuthValidity = (LinearLayout) findViewById(R.id.lyWebAuthValidity);
        ly_dir_a = (LinearLayout)findViewById(R.id.ly_dir_a);
        ly_dir_b = (LinearLayout)findViewById(R.id.ly_dir_b);
        ly_dir_c = (LinearLayout)findViewById(R.id.ly_dir_c);
        ly_dir_d = (LinearLayout)findViewById(R.id.ly_dir_d);

        iv_linea_dirigidoa = (ImageView)findViewById(R.id.iv_linea_dirigidoa);
        tv_dirigidoa = (TextView)findViewById(R.id.tv_dirigidoa);
        iv_linea_informacionad = (ImageView)findViewById(R.id.iv_linea_informacionad);
        tv_informacionad = (TextView)findViewById(R.id.tv_informacionad);
    }

    @Override
    public void initialize() {
        // The launching Intent must carry extras, because bundle is used without a null check.
        bundle = getIntent().getExtras();
        // The message is shown and the selector and detail are hidden, but execution continues, so
        // a non-empty request list below makes showAuth set lyWebAuthDetail visible again.
        if(bundle.containsKey("message")) {
            tvWebAuthNo.setVisibility(View.VISIBLE);
            message = bundle.getString("message");
            tvWebAuthNo.setText(message);
            lyWebAuthSelector.setVisibility(View.GONE);
            lyWebAuthDetail.setVisibility(View.GONE);
        }
        // The "solicitudes" extra must be present, since size() is called on it right after.
        solicitudes = (ArrayList<Solicitud>) bundle.getSerializable("solicitudes");
        // The home button is made visible here rather than in connectHeader.
        ibWebHome.setVisibility(View.VISIBLE);

        // With an empty list no listeners are attached, so the selector, description and phone
        // fields do nothing when tapped.
        if (solicitudes.size() > 0) {
            // Uses the same "Solicitud <number>" label as a pick from the selection dialog.
            tvWebAuthSel.setText("Solicitud "+solicitudes.get(0).getNumeroAutorizacion());
            showAuth(solicitudes.get(0));
            tvWebAuthSel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogAuth();
                }
            });
            tvWebAuthDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogDetails();
                }
            });

            // Both phone listeners read the TextView at click time, so they dial whatever
            // showDetail last wrote there.
            tvWebAuthPhoO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callPhone(tvWebAuthPhoO.getText().toString());
                }
            });
            tvWebAuthPhoP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callPhone(tvWebAuthPhoP.getText().toString());
                }
            });
        }
    }

    /**
     * ACTION_CALL starts the call directly, which needs the CALL_PHONE permission, unlike the dial
     * screen the header opens; for example "555" becomes the Uri "tel:555".
     */
    private void callPhone(String num) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+num));
        startActivity(intent);
    }

    private void showDialogAuth(){
        // The adapter is given solicitudes itself, so the clicked index i selects the same request
        // in the list.
        AuthorizationListViewAdapter authAdapter = new AuthorizationListViewAdapter(this, R.layout.dialog_auth, solicitudes);
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setAdapter( authAdapter, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int i) {
                // A pick updates the label and reruns showAuth, which replaces detallesSolicitud
                // with the new request's details.
                tvWebAuthSel.setText("Solicitud "+solicitudes.get(i).getNumeroAutorizacion());
                showAuth(solicitudes.get(i));
            }
        }).setTitle("Seleccione la autorizaci\u00f3n").show();
    }

    private void showDialogDetails(){
        // Depends on showAuth having set detallesSolicitud; the description that opens this dialog
        // is shown only after a detail was displayed.
        DetailAuthorizationListViewAdapter authAdapter = new DetailAuthorizationListViewAdapter(this, R.layout.dialog_auth, detallesSolicitud);
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setAdapter( authAdapter, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Only the detail area is redrawn; the request label stays as it was.
                showDetail( detallesSolicitud.get(i) );
            }
        }).setTitle("Seleccione el servicio").show();
    }

    /**
     * First decides whether the description is shown, then tries to display the request's first
     * detail.
     */
    private void showAuth(Solicitud authorization){

        lyWebAuthDetail.setVisibility(View.VISIBLE);

        // A null detail list hides the description; an empty one also hides the whole detail area;
        // a first detail with no service description hides only the description.
        if (authorization.getDetalleSolicitud()!=null) {
            if ( authorization.getDetalleSolicitud().size()>0 ) {
                if ( authorization.getDetalleSolicitud().get(0).getDescripcionServicio() == null ) {
                    tvWebAuthDesc.setVisibility(View.GONE);
                }
                else {
                    tvWebAuthDesc.setVisibility(View.VISIBLE);
                }
            }
            else {
                tvWebAuthDesc.setVisibility(View.GONE);
                hideDetail();
            }
        }
        else {
            tvWebAuthDesc.setVisibility(View.GONE);
        }


        // get(0) throws on a null or empty detail list, and the catch below hides the detail area;
        // for example an empty list raises IndexOutOfBoundsException and ends in hideDetail.
        try {

            if ( authorization.getDetalleSolicitud().get(0)!=null ) {
                // detallesSolicitud is replaced only after the first detail was read without
                // error.
                detallesSolicitud = authorization.getDetalleSolicitud();
                showDetail( detallesSolicitud.get(0) );
            }
        }catch (Exception e){
            Log.d("DetalleSolicitud", e.getLocalizedMessage());
            lyWebAuthDetail.setVisibility( View.GONE );
            hideDetail();
        }

    }

    private void hideDetail(){
        lyWebAuthDetail.setVisibility( View.GONE );
        tvWebAuthDesc.setVisibility( View.GONE );
        tvWebAuthState.setVisibility( View.GONE );
        lyWebAuthValidity.setVisibility( View.GONE );
    }

    /**
     * Shows one service detail; a null detail only makes the container visible and leaves the
     * other fields as they were.
     */
    private void showDetail(Solicitud.DetalleSolicitud solicitudDetail){

        lyWebAuthDetail.setVisibility( View.VISIBLE );
        if ( solicitudDetail!=null ) {
            try {
                // Fields are made visible before their text is set; if a step throws, the
                // container is hidden, but text already written stays.
                tvWebAuthDesc.setVisibility( View.VISIBLE );
                tvWebAuthState.setVisibility( View.VISIBLE );
                lyWebAuthValidity.setVisibility( View.VISIBLE );
                tvWebAuthDesc.setText( solicitudDetail.getDescripcionServicio() );
                tvWebAuthState.setText( solicitudDetail.getEstado() );

                // Both helpers set the visibility of every view they own on every path, so
                // provider or observation data from a previously shown detail does not stay on
                // screen.
                validarDirigidoA(solicitudDetail);
                validarInformacionAdicional(solicitudDetail);

            } catch (Exception e) {
                Log.d("showDetail", e.getLocalizedMessage());
                lyWebAuthDetail.setVisibility(View.GONE);
            }
        }

        // Validity is handled outside the try, so it is decided even when an earlier step threw,
        // and it overrides the VISIBLE set above when there is no date.
        if ( solicitudDetail!=null ) {
            if ( solicitudDetail.getFechaVigencia()!=null ) {
                lyWebAuthValidity.setVisibility(View.VISIBLE);
                tvWebAuthValidity.setText( solicitudDetail.getFechaVigencia() );
            }
            else {
                lyWebAuthValidity.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Each of the four provider rows is shown only when its value is non-null and not blank after
     * trim; the "dirigido a" heading and its line are shown when at least one row is shown.
     */
    private void validarDirigidoA(Solicitud.DetalleSolicitud solicitudDetail) {

        // Set to true by any row that is shown; with only the institution phone "123" filled, just
        // ly_dir_d appears and the flag turns the heading on.
        boolean estadoSeccion          = false;
        Solicitud.DetalleSolicitud.Prestador prestador = solicitudDetail.getPrestador();
        if ( prestador!=null ) {

            if ( prestador.getNombreInstitucion()!=null ) {
                // Trimming means a whitespace-only value such as "  " hides the row; the text
                // shown is the untrimmed value.
                if ( !"".equals(prestador.getNombreInstitucion().trim()) ) {
                    ly_dir_c.setVisibility(View.VISIBLE);
                    tvWebAuthNameO.setText( prestador.getNombreInstitucion() );
                    estadoSeccion = true;
                }
                else {
                    ly_dir_c.setVisibility(View.GONE);
                }
            }
            else {
                ly_dir_c.setVisibility(View.GONE);
            }

            if ( prestador.getTelefonoInstitucion()!=null ) {
                if ( !"".equals(prestador.getTelefonoInstitucion().trim()) ) {
                    ly_dir_d.setVisibility(View.VISIBLE);
                    tvWebAuthPhoO.setText( prestador.getTelefonoInstitucion() );
                    estadoSeccion = true;
                }
                else {
                    ly_dir_d.setVisibility(View.GONE);
                }
            }
            else {
                ly_dir_d.setVisibility(View.GONE);
            }

            if ( prestador.getNombrePrestadorPractica()!=null ) {
                if ( !"".equals(prestador.getNombrePrestadorPractica().trim()) ) {
                    ly_dir_a.setVisibility(View.VISIBLE);
                    tvWebAuthNameP.setText( prestador.getNombrePrestadorPractica() );
                    estadoSeccion = true;
                }
                else {
                    ly_dir_a.setVisibility(View.GONE);
                }
            }
            else {
                ly_dir_a.setVisibility(View.GONE);
            }

            if ( prestador.getTelefonoPrestadorPractica()!=null ) {
                if ( !"".equals(prestador.getTelefonoPrestadorPractica().trim()) ) {
                    ly_dir_b.setVisibility(View.VISIBLE);
                    tvWebAuthPhoP.setText( prestador.getTelefonoPrestadorPractica() );
                    estadoSeccion = true;
                }
                else {
                    ly_dir_b.setVisibility(View.GONE);
                }
            }
            else {
                ly_dir_b.setVisibility(View.GONE);
            }

        }
        else {
            ly_dir_c.setVisibility(View.GONE);
            ly_dir_a.setVisibility(View.GONE);
            ly_dir_b.setVisibility(View.GONE);
            ly_dir_d.setVisibility(View.GONE);
        }

        if ( estadoSeccion ) {
            tv_dirigidoa.setVisibility(View.VISIBLE);
            iv_linea_dirigidoa.setVisibility(View.VISIBLE);
        }
        else {
            tv_dirigidoa.setVisibility(View.GONE);
            iv_linea_dirigidoa.setVisibility(View.GONE);
        }
    }

    private void validarInformacionAdicional(Solicitud.DetalleSolicitud solicitudDetail){

        // Everything starts hidden, so a previous detail's observation disappears unless this one
        // has its own.
        tv_informacionad.setVisibility(View.GONE);
        iv_linea_informacionad.setVisibility(View.GONE);
        tvWebAuthInfo.setVisibility(View.GONE);

        // Both the observation object and its text must be non-null, and the text must not be
        // blank after trim, before the section is shown.
        if ( solicitudDetail.getObservacion()!=null ) {
            if ( solicitudDetail.getObservacion().getObservacion()!=null ) {
                if ( !"".equals(solicitudDetail.getObservacion().getObservacion().trim()) ) {
                    tvWebAuthInfo.setText(solicitudDetail.getObservacion().getObservacion());
                    tv_informacionad.setVisibility(View.VISIBLE);
                    iv_linea_informacionad.setVisibility(View.VISIBLE);
                    tvWebAuthInfo.setVisibility(View.VISIBLE);
                }
            }
        }


    }
}
