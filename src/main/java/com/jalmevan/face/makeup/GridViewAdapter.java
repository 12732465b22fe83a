/*
 * Supplies a GridView with one image cell per file path, decoding each file into a fresh view
 * whenever its cell is requested.
 */
package com.jalmevan.face.makeup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class GridViewAdapter extends BaseAdapter {

	private Activity activity;
	private String[] filepath;
	private String[] filename;
	private static LayoutInflater inflater = null;

	/**
	 * fpath drives getCount; fname is stored but not read by any method here.
	 */
	public GridViewAdapter(Activity a, String[] fpath, String[] fname) {
		activity = a;
		filepath = fpath;
		filename = fname;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return filepath.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the path, so callers must index the path array they
		// passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView picture;
		// convertView is ignored, so every call builds new views: a 212x212 px cell holding a
		// 200x200 px image.
		RelativeLayout cell = new RelativeLayout(activity);
		cell.setLayoutParams(new AbsListView.LayoutParams(212, 212));
		String path = filepath[position];
		// Decodes the full-size file on each call, on the calling thread; a file that cannot be
		// decoded gives null and an empty cell.
		Bitmap bmp = BitmapFactory.decodeFile(path);
		picture = new ImageView(activity);
		picture.setLayoutParams(new AbsListView.LayoutParams(200, 200));
		picture.setPadding(2, 2, 2, 2);
		picture.setImageBitmap(bmp);
		cell.addView(picture);
		return cell;
	}

}
