/*
 * Shows downloaded preview images in a fullscreen landscape grid and lets the user toggle which
 * ones are selected, then returns that selection to the caller. onCreate reads parallel id and url
 * arrays from the launching intent, along with an optional earlier selection and an index. The
 * selected set of ids is shared by the cell click handler, the select-all and invert buttons, and
 * the adapter. A tap restyles its own cell directly, while select-all and invert rebuild the
 * adapter so every cell is redrawn from the set.
 */
package com.ai.android.club.greetingcard.download;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.android.club.greetingcard.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载的详细页面
 * 
 */
public class DownLoadDetailActivity extends Activity {

	/**
	 * Each preview file is this directory joined with the matching url entry, so mUrls holds paths
	 * relative to it.
	 */
	private static final String PREVROOTPATH = "/sdcard/prev/";
	private GridView grid;// 网格
	/**
	 * Parallel arrays: mIds[i] and mUrls[i] describe the same cell, and the adapter reads both at
	 * every position below mIds.length.
	 */
	private String[] mIds, mUrls;
	/**
	 * Taken from the launching intent and handed back unchanged in the result.
	 */
	private String mIndex;
	/**
	 * Being a set, adding an id twice keeps one entry; ids "3" and "5" with 5 chosen give {5}.
	 */
	private Set<Long> selected = new HashSet<Long>();

	private TextView all = null;
	private TextView anti = null;

	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			grid.removeAllViewsInLayout();
			all.setTextColor(Color.WHITE);
			anti.setTextColor(Color.WHITE);

			Intent data = new Intent();
			// toArray yields an Object[] of Long values, the form onCreate accepts back as the
			// "select" extra.
			data.putExtra("select", (Serializable) selected.toArray());
			data.putExtra("result", selected.size());
			data.putExtra("index", mIndex);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	};

	private View.OnClickListener allListener = new View.OnClickListener() {
		public void onClick(View v) {
			all.setTextColor(Color.YELLOW);
			anti.setTextColor(Color.WHITE);
			// Ids that are already selected stay once, since the set ignores duplicates.
			int idcount = mIds.length;
			for (int i = 0; i < idcount; i++) {
				selected.add(Long.valueOf(mIds[i]));
			}
			// A fresh adapter makes getView redraw every cell from the updated set.
			grid.setAdapter(new AppsAdapter());
		}
	};

	private View.OnClickListener antiListener = new View.OnClickListener() {
		public void onClick(View v) {
			anti.setTextColor(Color.YELLOW);
			all.setTextColor(Color.WHITE);
			int idcount = mIds.length;
			for (int i = 0; i < idcount; i++) {
				// Flips each id, so ids 1, 2, 3 with {2} selected become {1, 3}.
				Long id = Long.valueOf(mIds[i]);
				if (selected.contains(id))
					selected.remove(id);
				else
					selected.add(id);
			}
			grid.setAdapter(new AppsAdapter());
		}
	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View imageView,
				int position, long id) {
			ImageView image = (ImageView) imageView;
			// The tag is the cell's id string set by getView, and it is parsed to Long to match
			// the set's entries.
			String hid = String.valueOf(image.getTag());
			android.view.animation.Animation a = AnimationUtils.loadAnimation(
					DownLoadDetailActivity.this, R.anim.wave_scale);
			image.setAnimation(a);
			// Deselecting restores black and full opacity, while selecting sets white and alpha
			// 100 of 255.
			if (selected.contains(new Long(hid))) {
				selected.remove(new Long(hid));
				image.setBackgroundColor(Color.BLACK);
				image.setAlpha(255);
			} else {
				image.setBackgroundColor(Color.WHITE);
				image.setAlpha(100);
				selected.add(new Long(hid));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.downloadlist_detail);
		// The "list" extra must be a map holding "id" and "url" string arrays.
		HashMap<String, String[]> map = (HashMap<String, String[]>) getIntent()
				.getSerializableExtra("list");
		mIds = map.get("id");
		mUrls = map.get("url");
		mIndex = getIntent().getStringExtra("index");
		if (getIntent().getSerializableExtra("select") != null) {
			Object[] s = (Object[]) getIntent().getSerializableExtra("select");
			// Every element of the earlier selection must be a Long for the copy into Long[] to
			// succeed.
			selected.addAll(Arrays.asList(Arrays.asList(s).toArray(new Long[0])));
		}

		grid = (GridView) findViewById(R.id.downloadlist_detail_grid);
		 grid.setOnItemClickListener(listener);
		grid.setAdapter(new AppsAdapter());

		TextView ok = (TextView) findViewById(R.id.downloadlist_detail_ok);
		all = (TextView) findViewById(R.id.downloadlist_detail_selectall);
		anti = (TextView) findViewById(R.id.downloadlist_detail_antiselection);

		ok.setOnClickListener(backListener);
		all.setOnClickListener(allListener);
		anti.setOnClickListener(antiListener);
	}

	class AppsAdapter extends BaseAdapter {

		/**
		 * One cell per id.
		 */
		public final int getCount() {
			return mIds.length;
		}

		public final Object getItem(int position) {
			// Position serves as item and id, because the real id travels in the view tag.
			return position;
		}

		public final long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = null;
			if (convertView == null) {
				iv = new ImageView(DownLoadDetailActivity.this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setAdjustViewBounds(false);
				// Fixed 70 by 80 pixel cells.
				iv.setLayoutParams(new AbsListView.LayoutParams(70, 80));
			} else {
				iv = (ImageView) convertView;
			}
			// A recycled view must show the id, preview and selection of this position
			iv.setTag(mIds[position]);
			// decodeFile returns null for a missing or unreadable file, which leaves the cell
			// without an image.
			iv.setImageBitmap(BitmapFactory.decodeFile(PREVROOTPATH
					+ mUrls[position]));

			if (selected.contains(Long.valueOf(mIds[position]))) {
				iv.setBackgroundColor(Color.WHITE);
				iv.setAlpha(100);
				// Selected cells replay the wave_scale animation whenever they are drawn.
				android.view.animation.Animation a = AnimationUtils
						.loadAnimation(DownLoadDetailActivity.this,
								R.anim.wave_scale);
				iv.setAnimation(a);

			} else {
				// as onItemClick leaves an unselected cell, also when it was recycled from a selected one
				iv.setBackgroundColor(Color.BLACK);
				iv.setAlpha(255);
			}
			return iv;
		}
	}

}
