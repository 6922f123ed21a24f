package com.ai.android.club.greetingcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of FileInfoActivity's folder list: a folder icon and the folder's name. The labels "b1"
 * and "b2" are the rows that lead back to the root and up one level.
 */
public class FileAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> items;
	private List<String> paths;

	public FileAdapter(Context context, List<String> items, List<String> paths) {
		mInflater = LayoutInflater.from(context);
		this.items = items;
		this.paths = paths;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return paths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_row, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView text = (TextView) convertView.findViewById(R.id.text);
		icon.setImageResource(R.drawable.folder);

		String item = items.get(position);
		if ("b1".equals(item)) {
			text.setText("返回根目录");
		} else if ("b2".equals(item)) {
			text.setText("返回上一级");
		} else {
			text.setText(item);
		}
		return convertView;
	}
}
