/*
 * Supplies the intro pages to a ViewFlow. Each position maps to one drawable in PAGES, so the page
 * count is the length of that array.
 */
package com.pelvevia.goal.lib.viewflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvevia.goal.R;

/**
 * The first-run intro's pages.
 */
public class MyViewAdapter extends BaseAdapter {
	/**
	 * The array order is the page order, and each extra drawable adds one page.
	 */
	private static final int[] PAGES = { R.drawable.intro_page1, R.drawable.intro_page2 };

	private final Context mContext;

	public MyViewAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object getItem(int position) {
		return PAGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call and convertView is not reused.
		ImageView view = new ImageView(mContext);
		view.setImageResource(PAGES[position]);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return view;
	}
}
