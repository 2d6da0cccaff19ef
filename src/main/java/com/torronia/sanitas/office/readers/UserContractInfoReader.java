/*
 * Builds a UsuarioContrato from the "afiliado" array read through JSONReader. The first affiliate
 * fills the user through Gson, every affiliate is checked for required fields, and its nested plan
 * and product values are copied into flat keys. The rewritten array is then passed to
 * ContractsInfoReader to produce the user's contract list. On a read of "error" or any exception,
 * the method returns whatever the usuarioContrato field holds at that point: the blank one from
 * the constructor, a partly filled new one, or the one from a previous call.
 */
package com.torronia.sanitas.office.readers;

import android.content.Context;
import android.util.Log;

import com.torronia.sanitas.R;
import com.torronia.sanitas.office.entities.UsuarioContrato;
import com.torronia.sanitas.office.json.JSONReader;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserContractInfoReader {
	
	private JSONReader jsonReader;
	private Context context;
	private Gson gson;
	private UsuarioContrato usuarioContrato;
	
	public UserContractInfoReader(Context context) {
		this.context = context;	
		this.gson = new Gson();
		this.usuarioContrato = new UsuarioContrato();
	}
	
	public UsuarioContrato getItem(String info) {
		
		try {
			jsonReader = new JSONReader(context);
			String data = jsonReader.readData(info);
			
			if (!data.equals("error")) {
				Object jsonData = new JSONTokener(data).nextValue();

				// A non-object top value makes this cast throw, and an empty afiliado array makes
				// getJSONObject(0) throw; both end in the catch.
				usuarioContrato = gson.fromJson(((JSONObject) jsonData).getJSONArray("afiliado").getJSONObject(0).toString(),	UsuarioContrato.class);
				
				JSONObject obj = (JSONObject) jsonData;
				// The result is discarded; the call only makes a missing "mensaje" key throw.
				obj.getString("mensaje");
				
				JSONArray afiliado = obj.getJSONArray("afiliado");
				// Set before the loop and changed to "true" only when some affiliate's product
				// code equals the R.string.empr resource.
				usuarioContrato.setIndicadorContratoshabilitados("flase");
				for (int i = 0; i < afiliado.length(); i++) {
					JSONObject afi = afiliado.getJSONObject(i);
					// Campos obligatorios: getString lanza excepcion si faltan
					afi.getString("numeroUsuario");
					afi.getString("familia");
					afi.getString("nombre");
					afi.getString("genero");
					afi.getString("edad");
					afi.getString("contrato");
					    
					String id = afi.getJSONObject("identificacion").getString("numIdentificacion");
					String tipoId = afi.getJSONObject("identificacion").getString("tipoIdentificacion");
					
					String codigoProd = afi.getJSONObject("producto").getString("codigo");
					String descripcionProd = afi.getJSONObject("producto").getString("descripcion");
					    
					String codigoPlan = afi.getJSONObject("plan").getString("codigo");
					String descripcionPlan = afi.getJSONObject("plan").getString("descripcion");
					
					if (codigoProd.equals(context.getString(R.string.empr)))
					{
						usuarioContrato.setIndicadorContratoshabilitados("true");
					}
					    
					// The flat codPlan, descPlan, codCia and descCia keys let Gson map each
					// element to ContratoInfo in ContractsInfoReader, whose filter compares
					// getCodCia(), taken here from the product code, with 10.
					afi.put("codPlan", codigoPlan);
					afi.put("descPlan", descripcionPlan);
					    
					afi.put("codCia", codigoProd);
					afi.put("descCia", descripcionProd);
					
					// The identification is the first afiliado's, the one the user was built from.
					if (i == 0) {
						usuarioContrato.setId(id);
						usuarioContrato.setTipoIdentificacion(tipoId);
					}
				}
				String dataContracts = afiliado.toString();
				
				// ContractsInfoReader returns null when no affiliate's product code maps to codCia
				// 10, so the contract list can be set to null.
				usuarioContrato.setContratoInfoList(new ContractsInfoReader().getList(dataContracts));
				
			}

		} catch (Exception e) {
			Log.e("JsonError", e.toString());
		}
		
		return usuarioContrato;
	}
}
