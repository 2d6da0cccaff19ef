/*
 * List adapter that shows each DetalleSolicitud as one row of R.layout.item_authorization, the
 * layout also used for requests, with the service description as the row text. Rows are recycled,
 * and their TextView is cached in a ViewHolder kept as the view's tag.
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
import com.torronia.sanitas.office.entities.Solicitud.DetalleSolicitud;

import java.util.List;

public class DetailAuthorizationListViewAdapter extends ArrayAdapter<DetalleSolicitud> {

	private Context context;
	private int resource;
	private List<DetalleSolicitud> listDetails;

	public DetailAuthorizationListViewAdapter(Context context,int resource, List<DetalleSolicitud> listRequests) {
		super(context, resource, listRequests);
		this.context = context;
		this.resource = resource;
		this.listDetails = listRequests;
	}

	private class ViewHolder {
		TextView tvWebAuthoNum;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		DetalleSolicitud rowItem = getItem(position);
		// The context must be an Activity, because it is cast to obtain the LayoutInflater.
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_authorization, parent,false);
			holder = new ViewHolder();
			holder.tvWebAuthoNum = (TextView) convertView.findViewById(R.id.tvWebAuthoNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(rowItem!=null){
			// Concatenating with an empty string turns a null description into the text "null"
			// instead of throwing.
			holder.tvWebAuthoNum.setText(""+rowItem.getDescripcionServicio());
		}

		return convertView;
	}

}
