/*
 * Runs a two-step request screen: the user picks a contract, enters contact details, then gives
 * two provider names and attaches images before the request is posted as JSON and the returned
 * number is shown. Three panels (contact, attachments, result) are switched by visibility, and the
 * back, forward and home buttons choose their action from whichever panel is showing. The forward
 * button starts SendRadication, whose background pass calls generateRadication; that method stores
 * the raw reply in the field result, which onPostExecute then parses. Images come back through
 * onActivityResult, are resized and stored as base64 in listFiles, which feeds both the file list
 * view and the request's attachment array.
 */
package com.torronia.sanitas.office;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torronia.sanitas.R;
import com.torronia.sanitas.library.Token;
import com.torronia.sanitas.library.UrlWS;
import com.torronia.sanitas.office.entities.ContratoInfo;
import com.torronia.sanitas.office.entities.EnvioSolicitud;
import com.torronia.sanitas.office.entities.FileInfo;
import com.torronia.sanitas.office.entities.RespuestaRadicado;
import com.torronia.sanitas.office.entities.UsuarioContrato;
import com.torronia.sanitas.office.entities.UsuarioContratoRadicacion;
import com.torronia.sanitas.office.json.JSONReader;
import com.torronia.sanitas.office.json.JSONSender;
import com.torronia.sanitas.office.util.ActivityInterface;
import com.torronia.sanitas.office.util.FileListViewAdapter;
import com.torronia.sanitas.office.util.ImageManager;
import com.torronia.sanitas.office.util.Validator;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel state lives only in view visibility, so handlers decide what to do by checking which
 * layout is visible rather than reading a separate step field.
 */
public class WebRequestContactActivity extends WebHeader implements ActivityInterface{
	
	/**
	 * result is written by generateRadication on the background thread and read by onPostExecute
	 * on the UI thread; message holds the text from the "message" extra.
	 */
	private  String message="",result;
	/**
	 * Last non-empty text of each input. Validation blanks a rejected field so its hint shows, and
	 * the focus listeners put this saved text back when the field is focused again.
	 */
	private String tmpCel,tmpEmail,tmpPhone,tmpMedOld,tmpMedNew;
	private  ImageButton ibWebForward,ibWebBack,ibWebHomeR,ibWebAttach;
	private  LinearLayout lyWebReqCon,lyWebReqConSel,lyWebReqAtt,lyWebReqRes,lyWebReqConAll;
	private TextView tvWebReqSel,txWebReqResponse,txWebReqDate,tvWebReqNoAttach,tvWebReqNoCont;
	private EditText etWebReqCel,etWebReqPhone,etWebReqMail,etWebReqMedold,etWebReqMednew;
	private ListView lvWebFiles;
    private FileListViewAdapter fileListViewAdapter;
    private JSONSender jsonSender;
    private ProgressDialog progressDialog;
    private EnvioSolicitud.GenerarRadicacion generarRadicacion;
    private List<FileInfo> listFiles;
    private ArrayList<String> listContratos;
    private  Bundle bundle;
    private UsuarioContrato usuarioContrato;
    /**
     * Index into both contratoInfoList and listContratos, which share one order; it starts at 0 to
     * match the label shown first.
     */
    private int currentContract=0;
    private RespuestaRadicado radicado;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// connectViews must run before initialize, because initialize reads and wires every view
		// it binds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_request_con_activity);		
		connectHeader();		
		connectViews();
		initialize();
        Log.e("STATE","Created");
	}
	public void connectViews() {		
		tvWebReqSel=(TextView)findViewById(R.id.tvWebReqSel);
		txWebReqResponse=(TextView)findViewById(R.id.txWebReqResponse);
		txWebReqDate=(TextView)findViewById(R.id.txWebReqDate);		
		etWebReqCel=(EditText)findViewById(R.id.etWebReqCel);
		etWebReqPhone=(EditText)findViewById(R.id.etWebReqPhone);
		etWebReqMail=(EditText)findViewById(R.id.etWebReqMail);
		etWebReqMedold=(EditText)findViewById(R.id.etWebReqMedold);
		etWebReqMednew=(EditText)findViewById(R.id.etWebReqMednew);
		ibWebBack=(ImageButton)findViewById(R.id.ibWebBack);	
		ibWebForward=(ImageButton)findViewById(R.id.ibWebForward);
		lyWebReqCon=(LinearLayout)findViewById(R.id.lyWebReqCon);
		lyWebReqConSel=(LinearLayout)findViewById(R.id.lyWebReqConSel);
		lyWebReqAtt=(LinearLayout)findViewById(R.id.lyWebReqAtt);
		ibWebAttach=(ImageButton)findViewById(R.id.ibWebAttach);
		lyWebReqRes=(LinearLayout)findViewById(R.id.lyWebReqRes);		
		ibWebHomeR=(ImageButton)findViewById(R.id.ibWebHomeR);
		lvWebFiles=(ListView)findViewById(R.id.lvWebFiles);
		tvWebReqNoAttach=(TextView)findViewById(R.id.tvWebReqNoAttach);
		tvWebReqNoCont=(TextView)findViewById(R.id.tvWebReqNoCont);
		lyWebReqConAll=(LinearLayout)findViewById(R.id.lyWebReqConAll);
	}
	public void initialize() {
		// The launching intent must carry extras with either a "message" string or a serialized
		// "usuarioContrato".
		bundle=getIntent().getExtras();
		// With a message, the form is hidden and the message shown instead; an empty
		// UsuarioContrato keeps later calls on it from dereferencing null.
		if(bundle.containsKey("message")){
			message=bundle.getString("message");
			tvWebReqNoCont.setVisibility(View.VISIBLE);
			tvWebReqNoCont.setText(message);
			lyWebReqConAll.setVisibility(View.GONE);
			message=bundle.getString("message");
			usuarioContrato = new UsuarioContrato();
		}else{
		 usuarioContrato=(UsuarioContrato)bundle.getSerializable("usuarioContrato"); 
		}		
		listFiles= new ArrayList<>();		
		ibWebHome.setVisibility(View.VISIBLE);
		// Labels are built only when a contract list exists, in the same order as that list, so a
		// dialog index maps straight back to a contract.
		if(usuarioContrato.getContratoInfoList()!=null){
		 listContratos= new ArrayList<>();
		  for(ContratoInfo contract : usuarioContrato.getContratoInfoList()){				
				String nameContract="";				
				 // Only a company name longer than four characters adds a prefix. "SALUD" with
				 // plan "P1", contract "77", family "2" and user "1" gives "SALU-P1-77-2-1"; a
				 // name of four characters or fewer leaves the prefix empty, giving "-P1-77-2-1".
				 if(contract.getDescCia().length() > 4){
				     nameContract=contract.getDescCia().substring(0, 4);}
				     nameContract=nameContract + "-" +contract.getDescPlan();
				     nameContract=nameContract + "-" +contract.getContUsr();
				     nameContract=nameContract + "-" +contract.getFamilia() + "-" + contract.getNumeroUsuario();
				     listContratos.add(nameContract);     
		  }	
		  if(listContratos.size()>0){
		    tvWebReqSel.setText(listContratos.get(0));
		  }
		}		
		tvWebReqSel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				showDialogContracts();
			}
		});		
        // From the attachment panel, back returns to the contact panel; from any other panel it
        // closes the screen.
        ibWebBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if(lyWebReqAtt.getVisibility()==View.VISIBLE){
					 lyWebReqCon.setVisibility(View.VISIBLE);
					 lyWebReqAtt.setVisibility(View.GONE);
				 }else{
			     finish();}
			}
		});            
        ibWebHomeR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
        // On the result panel, home just closes this screen; elsewhere it opens WebHomeActivity
        // and leaves this one on the stack.
        ibWebHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if(lyWebReqRes.getVisibility()==View.VISIBLE){
					 finish();
				 }else{
				 Intent intentHome= new Intent(WebRequestContactActivity.this, WebHomeActivity.class);
				 startActivity(intentHome);}
				Log.e("STATE","buttonREq");
			}
		});        
        // The first valid press moves from contact to attachments. Later presses check the contact
        // fields again, then the attachment panel and the network, before showing progress and
        // starting the upload.
        ibWebForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validateForm()){
				 if(lyWebReqCon.getVisibility()==View.VISIBLE){
			     lyWebReqCon.setVisibility(View.GONE);
				 lyWebReqAtt.setVisibility(View.VISIBLE);
				 }else{			
				 if(validateAttach()){
				 if(Validator.isNetworkOnline(WebRequestContactActivity.this, true)){
				 progressDialog=ProgressDialog.show(WebRequestContactActivity.this, "", getResources().getString(R.string.w_login_enter));
				 new SendRadication().execute("");}}}
				}
			}
		});        
        ibWebAttach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Attachments are capped at three; at that count the press does nothing.
				if(listFiles.size()<3){
				Dialog alertDialog = createAttachDialog();
				alertDialog.show();}
			}
		});        
        tmpCel="";tmpEmail="";tmpPhone="";tmpMedOld="";tmpMedNew="";
        // Each field clears its error background on any focus change. Gaining focus reloads the
        // saved text; losing focus saves only non-empty text, so emptying a field and leaving it
        // keeps the old value for the next focus.
        etWebReqCel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				etWebReqCel.setBackgroundResource(R.drawable.web_campo);
				if(hasFocus){
					etWebReqCel.setText(tmpCel);
				}else{
				if(!"".equals(etWebReqCel.getText().toString())){
				tmpCel=etWebReqCel.getText().toString();}
				}
			}
        });
        etWebReqPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				etWebReqPhone.setBackgroundResource(R.drawable.web_campo);
				if(hasFocus){
					etWebReqPhone.setText(tmpPhone);
				}else{
				if(!"".equals(etWebReqPhone.getText().toString())){
					tmpPhone=etWebReqPhone.getText().toString();
				}}
			}
        });
        etWebReqMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				etWebReqMail.setBackgroundResource(R.drawable.web_campo);
				if(hasFocus){
					etWebReqMail.setText(tmpEmail);
				}else{
				if(!"".equals(etWebReqMail.getText().toString())){
				  	tmpEmail=etWebReqMail.getText().toString();}
				}
			}
        });
        etWebReqMedold.setOnFocusChangeListener(new View.OnFocusChangeListener() {    		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				etWebReqMedold.setBackgroundResource(R.drawable.web_campo);
				if(hasFocus){
					etWebReqMedold.setText(tmpMedOld);
				}else{
				if(!"".equals(etWebReqMedold.getText().toString())){
					tmpMedOld=etWebReqMedold.getText().toString();
				}}
			}
        });
        etWebReqMednew.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				etWebReqMednew.setBackgroundResource(R.drawable.web_campo);
				if(hasFocus){
					etWebReqMednew.setText(tmpMedNew);
				}else{
				if(!"".equals(etWebReqMednew.getText().toString())){
					tmpMedNew=etWebReqMednew.getText().toString();
				}}
			}
        });
	}
	
	/**
	 * All checks run without an early return, so every bad field is marked in one pass. Cell, when
	 * given, needs at least 10 characters; landline is optional but needs 7 if given; e-mail, when
	 * given, must pass Validator. Empty cell or e-mail alone never fails the form here; the pair
	 * check at the end decides that.
	 */
	private boolean validateForm(){
		boolean stateForm=true;			
		if("".equals(etWebReqCel.getText().toString())){
		 // The field is empty here, so this clears the saved cell value.
		 tmpCel=etWebReqCel.getText().toString();	
		 etWebReqCel.setText("");
		 etWebReqCel.setHint(getResources().getString(R.string.w_req_con_cel_req));
		 etWebReqCel.clearFocus();			
		 // Only the colour depends on the e-mail: an empty cell is shown red only when the e-mail
		 // is not usable either.
		 if(!Validator.isEmailValid(etWebReqMail.getText().toString().trim())){
		 etWebReqCel.setBackgroundResource(R.drawable.web_campo_error);
		 }else{etWebReqCel.setBackgroundResource(R.drawable.web_campo);}			
		}else{			
			// Length is the only test, so "300-12-3456" (11 characters) passes and "300123" (6) is
			// blanked and fails.
			if(etWebReqCel.getText().toString().length()<10){
				tmpCel=etWebReqCel.getText().toString();
				etWebReqCel.setText("");
				etWebReqCel.setHint(getResources().getString(R.string.w_req_con_cel_error));
				etWebReqCel.clearFocus();
				etWebReqCel.setBackgroundResource(R.drawable.web_campo_error);				
				stateForm=false;						
			}else{ 
				etWebReqCel.setBackgroundResource(R.drawable.web_campo);
			}
		}			
		if("".equals(etWebReqPhone.getText().toString())){			
			etWebReqPhone.setBackgroundResource(R.drawable.web_campo);
		}else{if(etWebReqPhone.getText().toString().length()<7){
			 tmpPhone=etWebReqPhone.getText().toString();
			 etWebReqPhone.setText("");
			 etWebReqPhone.setHint(getResources().getString(R.string.w_req_con_phone_error));
			 etWebReqPhone.clearFocus();
			 etWebReqPhone.setBackgroundResource(R.drawable.web_campo_error);
			 stateForm=false;		
		}else{etWebReqPhone.setBackgroundResource(R.drawable.web_campo);}			
		}			
		// The e-mail is trimmed first, so only spaces counts as empty.
		if("".equals(etWebReqMail.getText().toString().trim())){
		 tmpEmail=etWebReqMail.getText().toString();
		 etWebReqMail.setText("");
		 etWebReqMail.setHint(getResources().getString(R.string.w_req_con_mail_req));
		 etWebReqMail.clearFocus();
		 // Here the empty e-mail is marked red only when the cell number is also too short.
		 if(etWebReqCel.getText().toString().length()<10){
			 etWebReqMail.setBackgroundResource(R.drawable.web_campo_error);
		 }else{etWebReqMail.setBackgroundResource(R.drawable.web_campo);}
		}else{
			if(!Validator.isEmailValid(etWebReqMail.getText().toString().trim())){
		    tmpEmail=etWebReqMail.getText().toString();
		    etWebReqMail.setText("");
		    etWebReqMail.setHint(getResources().getString(R.string.w_req_con_mail_error));
		    etWebReqMail.clearFocus();
		    etWebReqMail.setBackgroundResource(R.drawable.web_campo_error);
		    stateForm=false;}
			else{etWebReqMail.setBackgroundResource(R.drawable.web_campo);}
		}		
		if(stateForm){
			// at least a valid cell phone or a valid e-mail is required
			if(etWebReqCel.getText().toString().length()<10 && !Validator.isEmailValid(etWebReqMail.getText().toString().trim())){
			 stateForm=false;
			}else{
			 // Clears red marks left by the empty-field checks once one contact method is usable.
			 etWebReqCel.setBackgroundResource(R.drawable.web_campo);
			 etWebReqPhone.setBackgroundResource(R.drawable.web_campo);
			 etWebReqMail.setBackgroundResource(R.drawable.web_campo);
			 stateForm=true;
			}
		}
		return stateForm;		
	}
	
	/**
	 * Both provider fields are required after trimming, and at least one file must be attached. As
	 * in validateForm, every failing check is flagged before returning.
	 */
	private boolean validateAttach(){
		boolean stateForm=true;		
		if("".equals(etWebReqMedold.getText().toString().trim())){
		 tmpMedOld=etWebReqMedold.getText().toString();
		 etWebReqMedold.setText("");
		 etWebReqMedold.setHint(getResources().getString(R.string.w_req_att_med_req));
		 etWebReqMedold.clearFocus();
		 etWebReqMedold.setBackgroundResource(R.drawable.web_campo_error);
		 stateForm=false;
		}else{etWebReqMedold.setBackgroundResource(R.drawable.web_campo);}
		if("".equals(etWebReqMednew.getText().toString().trim())){
		 tmpMedNew=etWebReqMednew.getText().toString();
		 etWebReqMednew.setText("");
		 etWebReqMednew.setHint(getResources().getString(R.string.w_req_att_med_req));
		 etWebReqMednew.clearFocus();
		 etWebReqMednew.setBackgroundResource(R.drawable.web_campo_error);
		 stateForm=false;
		}else{etWebReqMednew.setBackgroundResource(R.drawable.web_campo);}		
		if(listFiles.size()<1){
		 tvWebReqNoAttach.setVisibility(View.VISIBLE);
		 stateForm=false;
		}else{
		 tvWebReqNoAttach.setVisibility(View.GONE);
		}
		return stateForm;
		
	}	
	
	private String getRadicationUrl(){
		return ApplicationHelper.URL_MAIN+"afiliado/smautoriza/v1.0.0/radicacion";
	}
	
	/**
	 * The chosen index is stored in currentContract and used later to pick the contract sent in
	 * the request.
	 */
	private void showDialogContracts(){
		CharSequence[] cs = listContratos.toArray(new CharSequence[listContratos.size()]);
	        AlertDialog.Builder builder = new AlertDialog.Builder(WebRequestContactActivity.this);
	      builder.setTitle("Seleccione el contrato")
	        .setItems(cs, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	currentContract=which;
	        	tvWebReqSel.setText(listContratos.get(which));	        		        	
	        }
	     });
	        builder.show();		
	}
	
	/**
	 * Called from SendRadication's background pass. It fills the EnvioSolicitud object graph, then
	 * writes the request body by hand and stores the service reply in result.
	 */
	private void generateRadication(){
		jsonSender=new JSONSender(WebRequestContactActivity.this);		
		EnvioSolicitud envioSolicitud = new EnvioSolicitud();
		generarRadicacion = envioSolicitud.new GenerarRadicacion();
		// Radicacion and CuadroMedico are inner classes, so each needs its enclosing instance,
		// created just above.
		EnvioSolicitud.GenerarRadicacion.Radicacion radicacion = Objects.requireNonNull(generarRadicacion).new Radicacion();	
		
		UsuarioContratoRadicacion userCR=new UsuarioContratoRadicacion().getUsuario(usuarioContrato);
		userCR.seteMail(etWebReqMail.getText().toString());
		userCR.setTelefonoCelular(etWebReqCel.getText().toString());
		userCR.setTelefonoFijo(etWebReqPhone.getText().toString());
		// userCR always carries the first contract; the contract fields in the body come from
		// radicacion, which uses the selected index.
		userCR.setContratoInfoList(usuarioContrato.getContratoInfoList().get(0));		
		
		// The request date is today's, written as a four-digit year, then month and day, joined by
		// hyphens.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		radicacion.setFechaRadicacion(format.format(new Date()));				
		EnvioSolicitud.GenerarRadicacion.Radicacion.CuadroMedico cuadroMedico= radicacion.new CuadroMedico();
		// The old-provider field becomes otroPrestOrdena and the new-provider field
		// observacionAfiliado; in the body these appear as prestadorRemite and prestadorPractica.
		radicacion.setOtroPrestOrdena(etWebReqMedold.getText().toString());
		radicacion.setObservacionAfiliado(etWebReqMednew.getText().toString());

		// The login is the user name stored for the current user by ApplicationHelper.
		radicacion.setLogin(((ApplicationHelper)getApplication()).getUser(WebRequestContactActivity.this).getUserDTO().getUserName());
        radicacion.setNumPersona(usuarioContrato.getNumeroUsuario());
		radicacion.setCuadroMedico(cuadroMedico);
		radicacion.setContratoInfo(usuarioContrato.getContratoInfoList().get(currentContract));
		radicacion.setFileList(listFiles);
		generarRadicacion.setRadicacion(radicacion);
		generarRadicacion.setUsuario(userCR);	
		envioSolicitud.setGenerarRadicacion(generarRadicacion);	
		// The body sent is jData, built by hand from the same objects.
		JSONObject jData = new JSONObject();
		JSONObject plan= new JSONObject();
		JSONObject prod= new JSONObject();
		JSONObject persona= new JSONObject();
		JSONObject tidentificacion = new JSONObject();
		JSONArray adjunto = new JSONArray();
		JSONObject adj = new JSONObject();
		try {
		// Plan and product codes are taken from the selected contract.
		plan.put("Codigo", radicacion.getContratoInfo().getCodPlan());
		prod.put("Codigo", radicacion.getContratoInfo().getCodCia());
		tidentificacion.put("numIdentificacion", userCR.getId());
		tidentificacion.put("tipoIdentificacion", userCR.getTipoId());

        persona.put("producto",prod);
        persona.put("plan",plan);
		persona.put("contrato", radicacion.getContratoInfo().getContrato());
		persona.put("familia", radicacion.getContratoInfo().getFamilia());
		persona.put("numeroUsuario", radicacion.getContratoInfo().getNumeroUsuario());
		persona.put("nombre", userCR.getNombre());
		persona.put("tidentificacion", tidentificacion);
		persona.put("genero", userCR.getGenero());
		persona.put("edad", userCR.getEdad());
		jData.put("persona", persona);
		jData.put("prestadorRemite", radicacion.getOtroPrestOrdena());
		jData.put("prestadorPractica", radicacion.getObservacionAfiliado());
		jData.put("login", radicacion.getLogin());
		// rol, origen and estadoRadicacion are fixed values for every request from this screen.
		jData.put("rol", "Usuario");
		jData.put("numeroCelularAfiliado", userCR.getTelefonoCelular());
		jData.put("numeroFijoAfiliado", userCR.getTelefonoFijo());
		jData.put("emailAfiliado", userCR.geteMail());
		jData.put("origen", "Movil");
		jData.put("estadoRadicacion", "3");
		
		// Each attachment has an empty ruta, its name, its last four characters as the extension
		// ("12345.jpg" gives ".jpg") and its base64 content. Names must be at least four
		// characters long.
		for(int i=0;i<listFiles.size();i++){
			String nameImage=listFiles.get(i).getName();
			int sizeNameImage=nameImage.length();
			adj= new JSONObject();	      
		    adj.put("ruta", "");
		    adj.put("nombre", nameImage);
		    adj.put("extension", nameImage.substring(sizeNameImage-4, sizeNameImage));
		    adj.put("contenido", listFiles.get(i).getFileIn());
		    adjunto.put(adj);		
		}
		jData.put("adjunto", adjunto);
		
		} catch (JSONException e) {
			e.printStackTrace();
		} 		
		// The reply goes to the field result so onPostExecute can read it after the background
		// pass ends.
		result = jsonSender.sendInfo(getRadicationUrl(), jData.toString());
		// refresh the token and resend once if the service rejects it
		if(result.contains("Token Inactive")|| result.contains("Unauthorized")){
		new Token(WebRequestContactActivity.this).getTokenRefreshSync();
		result = jsonSender.sendInfo(getRadicationUrl(), jData.toString());
		}
	}
	
	/**
	 * Started with a single argument, so the loop body runs once. It first reads a fixed file URL,
	 * refreshing the token once if the reply is refused. A reply containing "Authentication" sets
	 * twoStepAuthentication before the request is sent.
	 */
	private class SendRadication extends AsyncTask<String, Integer, String> {
		/**
		 * Set on the background thread and read in onPostExecute once doInBackground has returned.
		 */
		boolean twoStepAuthentication = false;
	@Override
	protected String doInBackground(String... urlParams) {
		int count = urlParams.length;
		String resulta="";
		// The reply from this fixed URL is only searched for marker substrings and is not stored.
		String urlPrue = UrlWS.url+"obtenerArchivo/nombreArchivo/2/empresa/10";		
		for (int i = 0; i < count; i++) {			
			resulta = new JSONReader(WebRequestContactActivity.this).readData(urlPrue);		
			 if(resulta.contains("Token Inactive")|| resulta.contains("Unauthorized")){
					Token t = new Token(WebRequestContactActivity.this);
					t.getTokenRefreshSync();					
					resulta = new JSONReader(WebRequestContactActivity.this).readData(urlPrue);
			 }
			 
		        if(resulta.contains("Authentication")){
		        twoStepAuthentication=true;	
		        }	
			// The request itself is sent here, off the main thread; its reply lands in result, not
			// in resulta.
			generateRadication();
			if (isCancelled())
				return "Loaded";
		}
		return "Loaded";
	}

	@Override
	protected void onPostExecute(String resulta) {
		// Closes the progress dialog opened by the forward button.
		progressDialog.dismiss();		
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm a");		
		 // The parameter is only "Loaded"; the reply parsed here is the field result. An empty
		 // reply parses to null and takes the else branch.
		 radicado=new Gson().fromJson(result, RespuestaRadicado.class);	 			 
		 if(radicado!=null){
			 if(radicado.getRadicado()!=null){
			 // The string resource holds the placeholder "XXX", which is replaced by the request
			 // number, so number 4521 shows in its place.
			 txWebReqResponse.setText(getResources().getString(R.string.w_req_con_result).replace("XXX", ""+radicado.getRadicado().getNumeroRadicacion()));
			 // The date shown is the device clock at display time, on a 12-hour clock with an
			 // AM/PM marker.
			 txWebReqDate.setText(getResources().getString(R.string.w_req_rad_date)+format.format(new Date()));
			 ibWebHomeR.setVisibility(View.VISIBLE);
			 // Switches to the result panel and hides back and forward, so the home button is then
			 // the way out and it simply finishes.
			 lyWebReqRes.setVisibility(View.VISIBLE);
			 lyWebReqConSel.setVisibility(View.GONE);
			 lyWebReqAtt.setVisibility(View.GONE);
			 ibWebBack.setVisibility(View.GONE);
			 ibWebForward.setVisibility(View.GONE);
			 }else{Toast.makeText(WebRequestContactActivity.this, getResources().getString(R.string.w_req_rad_error), Toast.LENGTH_LONG).show();}
		 }else{
		    // A browser is opened only when no reply could be parsed and the earlier read found
		    // "Authentication".
		    if(twoStepAuthentication){
		      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
		      startActivity(browserIntent);
		    }else{
			Toast.makeText(WebRequestContactActivity.this, getResources().getString(R.string.w_req_rad_error), Toast.LENGTH_LONG).show();}
		 }		 
	}
	}

	/**
	 * Request codes passed to startActivityForResult in createAttachDialog and matched in
	 * onActivityResult.
	 */
	private static final int CODE_CAMERA=100;
	private static final int SELECT_IMAGE_FILE=300;
	/**
	 * Name of the camera's output file, chosen when the camera is launched and used to find the
	 * photo on return.
	 */
	private String photoName;	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 try{
		 String newPath="";
		 int rotation=0;
		 File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ClinicPhotos");
		 if (!imageStorageDir.exists()) {
			 imageStorageDir.mkdirs();
		 }
		 File file = new File(imageStorageDir + File.separator + photoName);
		 // A result other than RESULT_OK, such as a cancelled capture, leaves the list unchanged
		 // and shows nothing.
		 if (resultCode==RESULT_OK) {
			 if(requestCode==CODE_CAMERA){
			   if(file.exists()){
				newPath=file.getAbsolutePath();
				rotation=90;
			   }
	         }else if(requestCode == SELECT_IMAGE_FILE){
			   Uri selectedImageUri = data.getData();
			   newPath = ImageManager.getRealPathFromURI(selectedImageUri, WebRequestContactActivity.this);
			 }
	        // An empty path means the camera file was missing or no path was resolved, so an error
	        // toast is shown.
	        if(!"".equals(newPath)){
	          try{
	        	    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
				    Bitmap out = ImageManager.getScaledBitmap(800, 800, newPath, rotation);
				    // Every image is written to the same image.jpg, overwriting the last one; that
				    // is enough because each image is kept as base64 in listFiles.
				    File resizedFile = new File(imageStorageDir, "image.jpg");
				    OutputStream fOut = new BufferedOutputStream(new FileOutputStream(resizedFile));
				    try {
				    // Quality is on a 0 to 100 scale, so 30 trades detail for a smaller upload.
				    out.compress(Bitmap.CompressFormat.JPEG, 30, fOut);
				    fOut.flush();
				    } finally {
				    // The stream is closed in finally so a failed compress does not leave the file
				    // open.
				    fOut.close();
				    }
				    out.recycle();
				    // Removes the full-size camera file once the resized copy exists.
				    if(file.exists()){
				   	file.delete();
				    }
				    Bitmap bm = BitmapFactory.decodeFile(resizedFile.getAbsolutePath(), btmapOptions);
			        // The shown name is the last segment of the source path, so
			        // "/a/ClinicPhotos/12345.jpg" gives "12345.jpg". The length is the resized copy's.
			        addFile(bm,newPath.substring(newPath.lastIndexOf("/")+1), (int)resizedFile.length());
			    }catch(Exception e){			    	
			    	Toast.makeText(WebRequestContactActivity.this, getResources().getString(R.string.w_req_att_ima_error), Toast.LENGTH_LONG).show();
			   }
	        }else{
			 Toast.makeText(WebRequestContactActivity.this, getResources().getString(R.string.w_req_att_ima_error), Toast.LENGTH_LONG).show();
		  }		 	 
	     }
	 }catch(Exception e){
		// Any failure outside the inner handler, including directory or URI errors, shows the
		// error dialog instead of a toast.
		showLoadImageError();
	}		
}
	private void showLoadImageError(){    	    	 
	    	AlertDialog.Builder builder = new AlertDialog.Builder(WebRequestContactActivity.this);
	    	builder.setTitle(getResources().getString(R.string.w_req_att_ima_error_t));
	        builder.setMessage(getResources().getString(R.string.w_req_att_ima_error));
	    	// The close button has no listener, so it only dismisses the dialog.
	    	builder.setPositiveButton(getResources().getString(R.string.w_error_red_close), null);	    	 
	    	builder.create();
	    	builder.show();
	  }	
	/**
	 * Stores the name, the base64 form of the bitmap and the byte length, then rebuilds the
	 * adapter over the whole list so the view shows the new entry. The same list later supplies
	 * the attachment array of the request and the three-file cap.
	 */
	private void addFile(Bitmap bitmap, String name, int length) {
		 FileInfo fileInfo= new FileInfo();		 
         fileInfo.setName(name);
         fileInfo.setFileIn(ImageManager.encodeTobase64(bitmap));
         fileInfo.setLength(length);
         listFiles.add(fileInfo);  
         fileListViewAdapter = new FileListViewAdapter(WebRequestContactActivity.this, 1, listFiles);
         lvWebFiles.setAdapter(fileListViewAdapter);
         fileListViewAdapter.notifyDataSetChanged();
         tvWebReqNoAttach.setVisibility(View.GONE);
    }
    /**
     * Option 0 opens the camera with its output directed into the ClinicPhotos folder under a name
     * made of a millisecond count plus ".jpg"; any other option opens an image picker.
     */
    private Dialog createAttachDialog(){   
    	 CharSequence[] options = getResources().getTextArray(R.array.list_attach_options);   	
	        AlertDialog.Builder builder = new AlertDialog.Builder(WebRequestContactActivity.this);
	      builder.setTitle("Opciones")
	        .setItems(options, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {	        	
	        	 if (which==0){
	        		 Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	        		 File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ClinicPhotos");
	        		 if (!imageStorageDir.exists()) {
	        	     imageStorageDir.mkdirs();
	        		 }
	        		 photoName=String.valueOf(System.currentTimeMillis()) + ".jpg";
	                 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageStorageDir + File.separator + photoName)));
	           		 startActivityForResult(intent, CODE_CAMERA);
	           	 }else{
	           		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	           		intent.setType("image/*");
	           		startActivityForResult(Intent.createChooser(intent, "Select File"),SELECT_IMAGE_FILE);
	           	 }	        	
	        }
	     });
	        return builder.create();	    	
	}	
	
	/**
	 * Same as the back button, except that outside the attachment and result panels it opens
	 * WebHomeActivity rather than closing the screen.
	 */
	@Override
	public void onBackPressed() {	
		if(lyWebReqAtt.getVisibility()==View.VISIBLE){
		 lyWebReqCon.setVisibility(View.VISIBLE);
		 lyWebReqAtt.setVisibility(View.GONE);
		}else{			
		 if(lyWebReqRes.getVisibility()==View.VISIBLE){
		 finish();
		 }else{
		 Intent intentLogin= new Intent(this, WebHomeActivity.class);
		 startActivity(intentLogin);}
		}
	}	
	@Override
	protected void onNewIntent(Intent intent) {		
		super.onNewIntent(intent);		
		setIntent(intent);		
     if(lyWebReqConAll.getVisibility()==View.VISIBLE){
      lyWebReqCon.setVisibility(View.VISIBLE);
      lyWebReqAtt.setVisibility(View.GONE);
     }
     Log.e("STATE","Startd");
    }
	@Override
	protected void onRestart() {
	   super.onRestart();		
	}	
	@Override
	public void onDestroy() {
	   Log.i("STATE", "onDestroy()");
	   super.onDestroy();
	}	
}
