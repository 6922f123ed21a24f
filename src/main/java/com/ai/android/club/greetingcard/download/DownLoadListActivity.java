/*
 * Shows a landscape list of card templates passed in the launching intent, lets the user pick
 * cards per template in a detail screen, and downloads and unpacks the chosen ones. At start a
 * worker thread fetches a preview archive for the "prev" ids and unpacks it, then posts PREPARE so
 * the handler fills the list. Choices come back through onActivityResult into mSelects and the
 * selected map. The yes button asks for confirmation, then a download thread posts the union of
 * chosen ids, streams the zip to storage and reports progress to messageHandler. On FINISH the
 * handler opens the UNZIP dialog, whose thread unpacks the archive and reports the ids to the
 * server.
 */
package com.ai.android.club.greetingcard.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.android.club.greetingcard.MainActivity;
import com.ai.android.club.greetingcard.R;
import com.ai.android.club.greetingcard.util.TemplateUtil;
import com.ai.android.club.greetingcard.util.ZipUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class DownLoadListActivity extends ListActivity {

	/**
	 * Absolute directory the adapter decodes preview images from; getTemplatePrev unpacks the
	 * preview archive under the same /sdcard root.
	 */
	private static final String PREVROOTPATH = "/sdcard/prev/";

	/**
	 * These constants serve both as showDialog ids and as Message.what codes for messageHandler,
	 * so PREPARE, for example, names both the dialog and the message that dismisses it.
	 */
	private static final int PREPARE = 0x104;
	private static final int START = 0x105;
	private static final int UNZIPFINISH = 0x106;
	private static final int RETRY = 0x107;
	private static final int LOADING = 0x108;
	private static final int FINISH = 0x109;
	private static final int SHOWALERT = 0x110;
	private static final int DOWNLOAD = 0x111;
	private static final int UNZIP = 0x112;

	/**
	 * Bytes written so far in the current download; the download thread adds to it and the handler
	 * shows it divided by 1024.
	 */
	private int intCount = 0;
	/**
	 * Content-Length of the last zip response in bytes; it is -1 when the server sends none, which
	 * gives a progress maximum of 0 after division by 1024.
	 */
	private int sumCount = 0;
	/**
	 * Total of all mSelects entries, recomputed at each yes click and used in both confirmation
	 * texts.
	 */
	private int cards = 0;

	private ProgressDialog downloadDialog = null;
	private AlertDialog alertDialog = null;
	private ProgressDialog unzipDialog = null;
	private ProgressDialog prepareDialog = null;

	private String[] mIndexs;
	private String[] mIds;
	private String[] mNames;

	private String[] mThemes;
	private String[] mSums;
	/**
	 * Per-row count of chosen cards as decimal strings, in mIds order; onActivityResult overwrites
	 * the entry of the returning row.
	 */
	private String[] mSelects;
	private ArrayList mPrevIds;

	private TextView btn_yes = null;
	private TextView btn_no = null;

	/**
	 * Row index string mapped to the card ids chosen for that row; each result from the detail
	 * screen replaces the row's whole set.
	 */
	private HashMap<String, Set<Long>> selected = new HashMap<String, Set<Long>>();
	/** The thread of the running or last download: cancel interrupts it, not the UI thread. */
	private Thread downloadThread = null;
	/**
	 * Keyed by template id; each value is handed unchanged to the detail screen as the "list"
	 * extra.
	 */
	private HashMap subMap = new HashMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.downloadlist);
		initActivity();
		// Every showDialog call runs onPrepareDialog, which is where the preview thread is
		// started.
		showDialog(PREPARE);
	}

	private void getTemplatePrev() {
		try {
			URL url = new URL(getString(R.string.host_url) + "getTemplatePrevUpImage/");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);

			con.setUseCaches(false);
			con.setReadTimeout(10000);
			con.setRequestProperty("Accept-Language", "zh-cn");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// A non-numeric preview id throws inside getPrevIds; the outer catch handles it like a
			// network failure.
			String params = "id=" + getPrevIds().toString();
			con.connect();
			DataOutputStream dataout = new DataOutputStream(con.getOutputStream());
			dataout.write(params.getBytes("UTF-8"));
			dataout.flush();
			dataout.close();

			InputStream in = con.getInputStream();
			// Relative path resolved against the process working directory; the unzip call reads
			// the same file back as ./sdcard/prev.zip.
			File fileOut = new File("sdcard", "prev.zip");
			FileOutputStream out = new FileOutputStream(fileOut);
			BufferedOutputStream buffer = new BufferedOutputStream(out);
			int numread = 0;
			byte[] bytes = new byte[1024];
			while ((numread = in.read(bytes)) != -1) {
				buffer.write(bytes, 0, numread);
			}
			buffer.flush();
			buffer.close();
			out.close();
			in.close();
			con.disconnect();

			// only unpack the previews when the download succeeded
			try {
				// An unpack failure is ignored, so the list is still shown with whatever preview
				// images exist.
				ZipUtil.unzip("./sdcard/prev.zip", "/sdcard");
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Posted after both try blocks, so PREPARE reaches the handler on success or failure and
		// the prepare dialog is always dismissed.
		Message m = new Message();
		m.what = PREPARE;
		messageHandler.sendMessage(m);
	}

	/**
	 * Each entry is parsed through its string form to a Long; the HashSet drops duplicates without
	 * keeping order, so ["3","7","3"] becomes {3,7}, added as one element of the array.
	 */
	private JSONArray getPrevIds() {
		JSONArray array = new JSONArray();
		HashSet<Long> ids = new HashSet<Long>();
		for (Object str : mPrevIds) {
			ids.add(Long.valueOf(String.valueOf(str)));
		}
		array.put(ids);
		return array;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The refresh code is returned as the result code so the caller can reload templates;
			// returning true consumes the key.
			setResult(MainActivity.REQUEST_CODE_REFRESH_TEMPLATE);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initActivity() {
		// The intent must carry a "data" HashMap; without it dataInfo is null and the next line
		// throws. getView reads every array at each position below mIds.length.
		HashMap dataInfo = (HashMap) getIntent().getSerializableExtra("data");
		subMap = (HashMap) dataInfo.get("sub");
		mIndexs = (String[]) dataInfo.get("indexs");
		mIds = (String[]) dataInfo.get("ids");
		mNames = (String[]) dataInfo.get("names");
		mThemes = (String[]) dataInfo.get("themes");
		mSums = (String[]) dataInfo.get("sums");
		mSelects = (String[]) dataInfo.get("selects");
		mPrevIds = (ArrayList) dataInfo.get("prev");
		btn_yes = (TextView) findViewById(R.id.downloadlist_btn_yes);
		btn_yes.setOnClickListener(download);

		btn_no = (TextView) findViewById(R.id.downloadlist_btn_no);
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getListView().removeAllViewsInLayout();
				btn_no.setTextColor(Color.YELLOW);
				setResult(MainActivity.REQUEST_CODE_REFRESH_TEMPLATE);
				finish();
			}
		});
	}

	/**
	 * Sums the per-row counts: {"2","0","3"} gives cards 5 and shows the confirmation, while all
	 * zeros only shows a toast and resets the button colour. A non-numeric entry makes
	 * Integer.valueOf throw.
	 */
	private View.OnClickListener download = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			btn_yes.setTextColor(Color.YELLOW);

			int count = mSelects.length;
			cards = 0;
			for (int i = 0; i < count; i++) {
				cards += Integer.valueOf(mSelects[i]);
			}

			if (cards == 0) {
				Toast.makeText(DownLoadListActivity.this, getText(R.string.download_info_nocards), Toast.LENGTH_SHORT).show();
				btn_yes.setTextColor(Color.WHITE);
			} else {
				showDialog(SHOWALERT);
			}
		}
	};

	private String getDownLoadInfoA() {
		return String.format(getString(R.string.download_info_part1_a), cards);
	}

	private String getDownLoadInfoB() {
		// Integer division happens before widening, so sumCount 5000 gives 4 and the text shows
		// "4.0"; partial kilobytes are dropped.
		float size = (sumCount / 1024);
		return String.format(getString(R.string.download_info_part1_b), cards, size + "");
	}

	/**
	 * The Activity creates each dialog id only once and reuses it on later shows, so anything that
	 * must change per show is set in onPrepareDialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PREPARE:
			prepareDialog = new ProgressDialog(this);
			prepareDialog.setTitle(R.string.dialog_title);
			prepareDialog.setMessage(getString(R.string.prepare_info));
			prepareDialog.setIndeterminate(true);
			prepareDialog.setCancelable(true);
			dialog = prepareDialog;
			break;
		case SHOWALERT:
			// The message set here is refreshed in onPrepareDialog, because cards can change
			// between shows.
			alertDialog = new AlertDialog.Builder(DownLoadListActivity.this).setTitle(R.string.dialog_title)
					.setMessage(getDownLoadInfoA() + getString(R.string.download_info_part2_a))
					.setPositiveButton(R.string.download_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							showDialog(DOWNLOAD);
						}
					}).setNegativeButton(R.string.download_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							btn_yes.setTextColor(Color.WHITE);
							dialog.cancel();
						}
					}).create();
			dialog = alertDialog;
			break;
		case DOWNLOAD:
			downloadDialog = new ProgressDialog(DownLoadListActivity.this);
			downloadDialog.setTitle(R.string.dialog_title);
			downloadDialog.setMessage(getString(R.string.download_info_part2_b));
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Interrupting the download thread ends its read loop at the next check, so no FINISH
			// is posted and nothing is unpacked.
			downloadDialog.setButton(getText(R.string.download_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					downloadThread.interrupt();
					btn_yes.setTextColor(Color.WHITE);
					dialog.cancel();
				}
			});
			dialog = downloadDialog;
			break;
		case UNZIP:
			unzipDialog = new ProgressDialog(DownLoadListActivity.this);
			unzipDialog.setTitle(R.string.dialog_title);
			unzipDialog.setMessage(getString(R.string.unzip_info));
			unzipDialog.setIndeterminate(true);
			unzipDialog.setCancelable(true);
			dialog = unzipDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Runs before each show of a dialog, so every show of PREPARE, DOWNLOAD or UNZIP starts a new
	 * worker thread.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case PREPARE:
			Thread th = new Thread(new Runnable() {
				public void run() {
					getTemplatePrev();
				}
			});
			th.start();
			break;
		case DOWNLOAD:
			intCount = 0;
			// This maximum still holds the previous download's length in bytes; the START message
			// replaces it with a kilobyte value once the response arrives.
			downloadDialog.setMax(sumCount);
			downloadDialog.setIndeterminate(false);
			downloadDialog.setProgress(0);
			// A fresh thread is made for each download, so the field always refers to the latest
			// one, the one cancel and the handler interrupt.
			downloadThread = new Thread(new Runnable() {
				public void run() {
					download();
				}
			});
			downloadThread.start();
			break;
		case SHOWALERT:
			alertDialog.setMessage(getDownLoadInfoA() + getString(R.string.download_info_part2_a));
			break;
		case UNZIP:
			new Thread(new Runnable() {
				public void run() {
					unzip();
				}
			}).start();
		default:
			break;
		}
	}

	/**
	 * Only RESULT_OK is handled; the index extra serves both as a position in mSelects and as the
	 * key in selected, so index "2" with result 4 sets mSelects[2] to "4".
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			int result = data.getIntExtra("result", 0);
			String index = data.getStringExtra("index");
			mSelects[new Integer(index)] = result + "";
			Object[] selectArray = (Object[]) data.getSerializableExtra("select");
			HashSet<Long> select = new HashSet<Long>();
			// The Object[] extra is copied into a Long[] and then into a new set that replaces the
			// row's earlier choices.
			select.addAll(Arrays.asList(Arrays.asList(selectArray).toArray(new Long[0])));
			selected.put(index, select);
			// A new adapter rebinds every row so the changed count is shown.
			setListAdapter(new DownLoadAdapter(this));
			break;
		default:
			break;
		}
	}

	/**
	 * Merges the choices of all rows, so {1,2} and {2,5} become {1,2,5}; with no choices the array
	 * holds one empty set.
	 */
	private JSONArray getDownLoadIds() {
		JSONArray array = new JSONArray();
		ArrayList<Set<Long>> list = new ArrayList(selected.values());
		HashSet<Long> ids = new HashSet<Long>();
		for (Set<Long> set : list) {
			ids.addAll(set);
		}
		array.put(ids);
		return array;
	}

	/**
	 * Runs on downloadThread; returns true only when the whole body was written without
	 * interruption.
	 */
	private boolean download() {
		try {
			URL url = new URL(getString(R.string.host_url) + "zipFile/");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);

			con.setUseCaches(false);
			con.setReadTimeout(10000);
			con.setRequestProperty("Accept-Language", "zh-cn");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String params = "id=" + getDownLoadIds().toString();
			con.connect();
			DataOutputStream dataout = new DataOutputStream(con.getOutputStream());
			dataout.write(params.getBytes("UTF-8"));
			dataout.flush();
			dataout.close();

			InputStream in = con.getInputStream();

			Message m;
			// An answer that isn't HTTP is a failed download, which the user may start again.
			if (con.getResponseCode() == -1) {
				m = new Message();
				m.what = RETRY;
				messageHandler.sendMessage(m);
				return false;
			}

			// HttpURLConnection reports -1 here when the length is unknown.
			sumCount = con.getContentLength();
			m = new Message();
			m.what = START;
			messageHandler.sendMessage(m);

			File fileOut = new File("sdcard", "templateT.zip");
			FileOutputStream out = new FileOutputStream(fileOut);

			BufferedOutputStream buffer = new BufferedOutputStream(out);
			int numread = 0;
			byte[] bytes = new byte[1024];

			// Cancel interrupts this thread: the rest is not read, and nothing is unpacked.
			while ((numread = in.read(bytes)) != -1 && !Thread.currentThread().isInterrupted()) {
				buffer.write(bytes, 0, numread);
				// Each chunk adds to intCount and posts LOADING, so the bar advances once per read
				// of up to 1024 bytes.
				intCount = intCount + numread;
				Message m1 = new Message();
				m1.what = LOADING;
				messageHandler.sendMessage(m1);
			}

			buffer.flush();
			buffer.close();
			out.close();
			in.close();
			con.disconnect();
			// A cancelled run returns without FINISH, so the UNZIP dialog never opens.
			if (Thread.currentThread().isInterrupted())
				return false;
		} catch (Exception e) {
			// A failed or broken download is not unpacked.
			e.printStackTrace();
			messageHandler.sendEmptyMessage(RETRY);
			return false;
		}

		Message m = new Message();
		m.what = FINISH;
		messageHandler.sendMessage(m);

		return true;
	}

	private void unzip() {
		// An empty configured path means none is set, and the archive goes under the data
		// directory plus TEMPLATE_UNZIP_PATH.
		String path = TemplateUtil.getCfgTemplatePath(DownLoadListActivity.this);
		if ("".equals(path)) {
			path = Environment.getDataDirectory().getAbsolutePath() + MainActivity.TEMPLATE_UNZIP_PATH;
		}
		try {
			ZipUtil.unzip("./sdcard/templateT.zip", path);
		} catch (Exception e) {
			// The handler shows the error on the UI thread; the ids are not reported as saved.
			messageHandler.sendEmptyMessage(RETRY);
			return;
		}
		// Network I/O stays off the UI thread, so the ids are reported here.
		saveTemplateIds();
		Message m = new Message();
		m.what = UNZIPFINISH;
		messageHandler.sendMessage(m);
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs on the main
	 * looper; the worker threads change dialogs and views only through it.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PREPARE:
				if (prepareDialog != null) {
					prepareDialog.cancel();
				}
				setListAdapter(new DownLoadAdapter(DownLoadListActivity.this));
				break;
			case START:
				intCount = 0;
				// Progress is counted in kilobytes: sumCount 2097152 gives a maximum of 2048,
				// matched by intCount/1024 in LOADING.
				downloadDialog.setMax(sumCount / 1024);
				downloadDialog.setProgress(0);
				downloadDialog.setIndeterminate(false);
				// A message with what 0 matches no case and reaches the default branch.
				messageHandler.sendEmptyMessageDelayed(0, 100);
				downloadDialog.setMessage(getDownLoadInfoB());
				break;
			case RETRY:
				// The download or its unpacking failed; the user may start it again.
				downloadDialog.cancel();
				downloadThread.interrupt();
				if (unzipDialog != null) {
					unzipDialog.cancel();
				}
				btn_yes.setTextColor(Color.WHITE);
				Toast.makeText(DownLoadListActivity.this, getText(R.string.template_download_error), Toast.LENGTH_LONG).show();
				break;
			case LOADING:
				// Once cancel has interrupted the thread, late LOADING messages leave the bar
				// unchanged.
				if (!downloadThread.isInterrupted()) {
					downloadDialog.setProgress(intCount / 1024);
				}
				break;
			case FINISH:
				downloadDialog.cancel();
				downloadThread.interrupt();
				// Showing UNZIP runs onPrepareDialog, which starts the unzip thread.
				showDialog(UNZIP);
				break;
			case UNZIPFINISH:
				btn_yes.setTextColor(Color.WHITE);
				if (unzipDialog != null) {
					unzipDialog.cancel();
				}
				Toast.makeText(DownLoadListActivity.this, getText(R.string.template_download_ok), Toast.LENGTH_LONG).show();
				downloadThread.interrupt();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the unzip thread; the status code is read and discarded and every exception is
	 * ignored, so UNZIPFINISH follows whether or not the report went through.
	 */
	private void saveTemplateIds() {
		String url = getString(R.string.host_url) + "saveTemplateIds/";
		HttpPost request = new HttpPost(url);
		try {
			// If the encoding is rejected, the request is sent without the form body.
			request.setEntity(new UrlEncodedFormEntity(getSaveInfo(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			response.getStatusLine().getStatusCode();
		} catch (Exception e) {
		}
	}

	private String getPhoneNum() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The TelephonyManager device id is what is sent in the phoneNum field.
		return tm.getDeviceId();
	}

	private ArrayList<NameValuePair> getSaveInfo() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ids", getDownLoadIds().toString()));
		params.add(new BasicNameValuePair("phoneNum", getPhoneNum()));
		return params;
	}

	/**
	 * The row's id and index come from the ViewHolder tag set in getView; select is null when the
	 * row has no earlier choices, and the request code 0 is not checked on return.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ViewHolder holder = (ViewHolder) v.getTag();
		String hid = holder.id;
		String index = holder.index;

		HashMap sub = (HashMap) subMap.get(hid);
		Set<Long> select = selected.get(index);
		Intent intent = new Intent(this, DownLoadDetailActivity.class);
		intent.putExtra("list", sub);
		intent.putExtra("id", hid);
		intent.putExtra("index", index);
		intent.putExtra("select", select == null ? null : select.toArray());
		startActivityForResult(intent, 0);
	}

	private class ViewHolder {
		String id;
		String index;
		TextView name;
		ImageView theme;
		TextView sum;
		TextView select;
	}

	private class DownLoadAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DownLoadAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * One row per entry of mIds; the other arrays are read at the same positions.
		 */
		public int getCount() {
			return mIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.downloadlist_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.downloadlist_item_name);
				holder.theme = (ImageView) convertView.findViewById(R.id.downloadlist_item_theme);
				holder.sum = (TextView) convertView.findViewById(R.id.downloadlist_item_sum);
				holder.select = (TextView) convertView.findViewById(R.id.downloadlist_item_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// bind the row data for both fresh and recycled views
			holder.index = mIndexs[position];
			holder.id = mIds[position];
			holder.name.setText(mNames[position]);
			// decodeFile returns null when the preview file is missing or unreadable, which leaves
			// the image empty.
			holder.theme.setImageBitmap(BitmapFactory.decodeFile(PREVROOTPATH + mThemes[position]));
			holder.theme.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.sum.setText(getText(R.string.downloadlist_title_sum) + mSums[position]);
			holder.select.setText(getText(R.string.downloadlist_title_selected) + mSelects[position]);
			return convertView;
		}
	}
}
