/*
 * Turns a JSON string of contract records into ContratoInfo objects with Gson and keeps only those
 * whose getCodCia() is 10. getList rebuilds the shared infoArray field on every call and then
 * hands it to filterContracts, which reads that field, so the two methods depend on running in
 * that order.
 */
package com.torronia.sanitas.office.readers;

import com.torronia.sanitas.office.entities.ContratoInfo;
import com.torronia.sanitas.office.json.JSONReader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContractsInfoReader {
	private Gson gson = new Gson();
	private ArrayList<ContratoInfo> infoArray = new ArrayList<ContratoInfo>();
	
	private JSONReader jsonHandler;
	
	/**
	 * Accepts a JSON array of contracts or a single contract object. Empty input or a parse error
	 * gives no contracts; nothing is kept from an earlier call.
	 */
	public ArrayList<ContratoInfo> getList(String data) {
		infoArray = new ArrayList<ContratoInfo>();
		try {
			
			if (!data.equals("")) {
				Object jsonData = new JSONTokener(data).nextValue();		
				
				if (jsonData instanceof JSONArray) {
					infoArray = gson.fromJson(
							data, new TypeToken<ArrayList<ContratoInfo>>(){}.getType());
				} else if (jsonData instanceof JSONObject) {
					infoArray.add(gson.fromJson(data, ContratoInfo.class));
				}
			}

		} catch (Exception e) {
		}
		// A parse failure leaves infoArray as the empty list created above, so filtering still
		// runs and yields null.
		return filterContracts();
	}
	
	private ArrayList<ContratoInfo> filterContracts() {
		ArrayList<ContratoInfo> contractList = new ArrayList<ContratoInfo>();
		
		int size = infoArray.size();
		
		for (int i = 0; i < size; i++) {
			if (infoArray.get(i).getCodCia() == 10) {
				contractList.add(infoArray.get(i));
			}
		}
		
		// No match gives null instead of an empty list; for example, an array of two records with
		// codCia 3 and 7 returns null, so callers receive null, not an empty list.
		if (contractList.size() <= 0) {
			contractList = null;
		}
		return contractList;
	}
}
