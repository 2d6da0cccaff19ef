/*
 * List adapter for FileInfo rows in R.layout.item_file, each showing a possibly shortened file
 * name and a close button that removes that file. The listFiles field holds the same list passed
 * to ArrayAdapter, so removing from it and calling notifyDataSetChanged redraws the list without
 * the file. Row views are recycled with their TextView and ImageButton cached in a ViewHolder set
 * as the view tag.
 */
package com.torronia.sanitas.office.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torronia.sanitas.R;
import com.torronia.sanitas.office.entities.FileInfo;

import java.util.List;

/*********************************************
 * Adaptador para el listado de historia clinica
 * 
 ********************************************/

public class FileListViewAdapter extends ArrayAdapter<FileInfo> {

	private Context context;
	private int resource;
	private List<FileInfo> listFiles;

	public FileListViewAdapter(Context context,int resource, List<FileInfo> listFiles) {
		super(context, resource, listFiles);
		this.context = context;
		this.resource = resource;
		this.listFiles = listFiles;
	}

	private class ViewHolder {
		TextView tvWebFileName;
		ImageButton ibWebFileClose;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		FileInfo rowItem = getItem(position);
		// The context must be an Activity, since it is cast to reach the LayoutInflater.
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
		final int pos = position;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_file, parent,false);
			holder = new ViewHolder();
			holder.tvWebFileName = (TextView) convertView.findViewById(R.id.tvWebFileName);
			holder.ibWebFileClose = (ImageButton) convertView.findViewById(R.id.ibWebFileClose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(rowItem!=null){
			String name = rowItem.getName();
			// Names longer than 25 characters are cut to their first 22 plus "...", giving 25
			// characters; a 30-character name shows characters 0 to 21 followed by the ellipsis.
			if(rowItem.getName().length()>25)
				name = rowItem.getName().substring(0, 22)+"...";
			holder.tvWebFileName.setText(name);
			// A new listener is set on every bind, so a recycled row's button removes the item at
			// the position this row now shows, not the one it was first inflated for.
			holder.ibWebFileClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v){
					listFiles.remove(pos);
					FileListViewAdapter.this.notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}

}
