/*
 * Backs a list of log files. Each row shows a FileInfo's Name in the log_item layout, and
 * getFilePath returns the matching Path for the same position. The list is held by reference, so
 * it reflects whatever the caller later puts into it.
 */
package com.dalbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LorroVio.E3.R;
import com.dalbevan.model.FileInfo;

import java.util.ArrayList;

/**
 * 日志文件列表
 */
public class LogAdapter extends BaseAdapter {

	private ArrayList<FileInfo> files;
	private Context context;

	public LogAdapter(ArrayList<FileInfo> files, Context context) {
		this.files = files;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getFilePath(int position) {
		return files.get(position).Path;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// An old row view passed back by the list is reused, and only its text is reset.
			convertView = LayoutInflater.from(context).inflate(R.layout.log_item, null);
		}
		((TextView) convertView.findViewById(R.id.log_suggest)).setText(files.get(position).Name);
		return convertView;
	}
}
