/*
 * List adapter that shows each Solicitud as one row of R.layout.item_authorization, with the text
 * "Solicitud " followed by its authorization number. getView reuses recycled row views and keeps
 * the row's TextView in a ViewHolder stored as the view tag, so findViewById runs only when a row
 * is first inflated.
 */
package com.torronia.sanitas.office.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torronia.sanitas.R;
import com.torronia.sanitas.office.entities.Solicitud;

import java.util.List;

/*********************************************
 * Adaptador para el listado de autorizaciones 
 * de servicio
 * 
 ********************************************/

public class AuthorizationListViewAdapter extends ArrayAdapter<Solicitud> {

	private Context context;
	private int resource;
	private List<Solicitud> listRequests;

	public AuthorizationListViewAdapter(Context context,int resource, List<Solicitud> listRequests) {
		super(context, resource, listRequests);
		this.context = context;
		this.resource = resource;
		this.listRequests = listRequests;
	}

	private class ViewHolder {
		TextView tvWebAuthoNum;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Solicitud rowItem = getItem(position);
		// The context must be an Activity, since it is cast to get the LayoutInflater; any other
		// Context type throws ClassCastException.
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_authorization, parent,false);
			holder = new ViewHolder();
			holder.tvWebAuthoNum = (TextView) convertView.findViewById(R.id.tvWebAuthoNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item leaves a recycled row showing its previous text.
		if(rowItem!=null){
			holder.tvWebAuthoNum.setText("Solicitud "+rowItem.getNumeroAutorizacion());
		}

		return convertView;
	}

}
