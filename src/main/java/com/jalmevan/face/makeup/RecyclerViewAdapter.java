package com.jalmevan.face.makeup;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * GridViewAdapter's cells in RecyclerView form: one cell per path, showing the picture decoded
 * from it. Only filepath drives the count and the images.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

	private Activity activity;
	private String[] filepath;
	private String[] filename;

	public RecyclerViewAdapter(Activity a, String[] fpath, String[] fname) {
		activity = a;
		filepath = fpath;
		filename = fname;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView picture;

		ViewHolder(RelativeLayout cell, ImageView picture) {
			super(cell);
			this.picture = picture;
		}
	}

	@Override
	public int getItemCount() {
		return filepath.length;
	}

	/**
	 * Sizes are raw pixels, as in GridViewAdapter: a 212-pixel cell holds a 200-pixel image with
	 * 2-pixel padding.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RelativeLayout cell = new RelativeLayout(activity);
		cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 212));
		ImageView picture = new ImageView(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 200);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		picture.setLayoutParams(params);
		picture.setPadding(2, 2, 2, 2);
		cell.addView(picture);
		return new ViewHolder(cell, picture);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.picture.setImageBitmap(BitmapFactory.decodeFile(filepath[position]));
	}

}
