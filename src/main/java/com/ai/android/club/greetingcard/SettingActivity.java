/*
 * Settings screen built in code: about pages, the card save and template folders with summaries
 * read from the database, an auto update checkbox, and an "update now" row. Tapping that row shows
 * a progress dialog and starts a background thread that checks the network, posts the device id to
 * the server's check/ address, and parses the JSON reply into dataInfo. The thread reports one of
 * three outcomes through messageHandler, which runs on the UI thread. The handler then cancels the
 * progress dialog and shows a toast or the new-template prompt. Accepting the prompt opens
 * DownLoadListActivity with dataInfo.
 */
package com.ai.android.club.greetingcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ai.android.club.greetingcard.db.DBAdapter;
import com.ai.android.club.greetingcard.download.DownLoadListActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends PreferenceActivity {

	/**
	 * Message and dialog ids are kept apart from MainActivity.DIALOG_NEW_TEMPLATE used below, so
	 * onCreateDialog and the handler never mix them up.
	 */
	private static final int NOUPDATE = 1026;
	private static final int ERROR = 1027;
	/**
	 * LOADING is used only as a dialog id; NOUPDATE, ERROR and SHOWUPDATE are used only as handler
	 * message codes.
	 */
	private static final int LOADING = 1028;
	private static final int SHOWUPDATE = 1029;
	
	/**
	 * Set on the worker thread by analyzeJson and read right after on that same thread to choose
	 * SHOWUPDATE or NOUPDATE.
	 */
	private boolean showUpdate = false;
	/**
	 * Filled by analyzeJson on the worker thread and later read on the UI thread when the user
	 * accepts the prompt. Its keys are replaced on each successful check.
	 */
	private HashMap dataInfo = new HashMap();
	
	/**
	 * Assigned in onCreateDialog the first time LOADING is shown; the handler cancels it, so
	 * showDialog(LOADING) must run before any result message arrives.
	 */
	private ProgressDialog LoadingDialog = null;

	/**
	 * Extra key set only on the template path row's intent; the card save row opens the same
	 * FileInfoActivity without it.
	 */
	public static final String TEMP_SET = "template_setting";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features and flags are set before super.onCreate and before setPreferenceScreen
		// adds content, because requestWindowFeature must come before any content exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
				
		super.onCreate(savedInstanceState);
		setPreferenceScreen(createPreferenceHierarchy());
	}
	
	@Override
	protected void onResume() {
		// The tree is rebuilt on every resume so the two folder summaries, read fresh from the
		// database, reflect anything changed in FileInfoActivity.
		setPreferenceScreen(createPreferenceHierarchy());
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The caller reloads its templates whenever this screen is left with Back.
			this.setResult(MainActivity.REQUEST_CODE_REFRESH_TEMPLATE);
			this.finish();
			// Returning true consumes Back, so the default handling does not run as well.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Builds a new root each call with three categories: three rows that launch about activities,
	 * two folder rows that launch FileInfoActivity, and the update checkbox plus the "update now"
	 * row.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		// Inline preferences
		PreferenceCategory launchPrefCat = new PreferenceCategory(this);
		launchPrefCat.setTitle(R.string.about);
		root.addPreference(launchPrefCat);
		{
			PreferenceScreen intentPref = getPreferenceManager()
					.createPreferenceScreen(this);

			intentPref.setIntent(new Intent(this, AboutUsActivity.class));
			intentPref.setTitle(R.string.about_us);

			launchPrefCat.addPreference(intentPref);
		}

		{
			PreferenceScreen intentPref_cardbox = getPreferenceManager()
					.createPreferenceScreen(this);

			intentPref_cardbox.setIntent(new Intent(this,
					AboutCardboxActivity.class));
			intentPref_cardbox.setTitle(R.string.about_cardbox);

			launchPrefCat.addPreference(intentPref_cardbox);
		}
		{
			PreferenceScreen intentPref_more = getPreferenceManager()
					.createPreferenceScreen(this);

			intentPref_more.setIntent(new Intent(this,
					MoreProductActivity.class));
			intentPref_more.setTitle(R.string.about_more);

			launchPrefCat.addPreference(intentPref_more);
		}

		// Dialog based preferences
		PreferenceCategory dialogBasedPrefCat = new PreferenceCategory(this);
		dialogBasedPrefCat.setTitle(R.string.base);
		root.addPreference(dialogBasedPrefCat);
		{
			PreferenceScreen intentPref_saveCard = getPreferenceManager()
					.createPreferenceScreen(this);
			intentPref_saveCard.setIntent(new Intent(this,
					FileInfoActivity.class));
			intentPref_saveCard.setTitle(R.string.base_savecard);
			// Shows the stored card save path, or nothing when the database has none.
			intentPref_saveCard.setSummary(getCfgCardSavePath());

			dialogBasedPrefCat.addPreference(intentPref_saveCard);
		}
		{
			PreferenceScreen intentPref_template = getPreferenceManager()
					.createPreferenceScreen(this);

			intentPref_template
					.setIntent(new Intent(this, FileInfoActivity.class)
							.putExtra(TEMP_SET, "temp_setting"));

			intentPref_template.setTitle(R.string.base_template);
			intentPref_template.setSummary(getCfgTemplatePath());

			dialogBasedPrefCat.addPreference(intentPref_template);
		}

		// Attribute based preferences
		PreferenceCategory prefAttrsCat = new PreferenceCategory(this);
		prefAttrsCat.setTitle(R.string.auto_update);
		root.addPreference(prefAttrsCat);
		{

			CheckBoxPreference updateMode = new CheckBoxPreference(this);
			updateMode.setKey("auto_update");
			updateMode.setPersistent(true);
			// Persistent with key "auto_update", so its state lives in the preference manager's
			// shared preferences and survives the rebuild in onResume; it is checked until first
			// changed.
			updateMode.setDefaultValue(true);
			updateMode.setTitle(R.string.update_mode);
			updateMode.setSummary(R.string.update_mode_introduce);

			prefAttrsCat.addPreference(updateMode);
		}
		{

			PreferenceScreen intentPref_updateNow = getPreferenceManager()
					.createPreferenceScreen(this);

			// This row has no intent; clicking it only runs the update listener.
			intentPref_updateNow
					.setOnPreferenceClickListener(update);

			intentPref_updateNow.setTitle(R.string.update_now);
			intentPref_updateNow.setSummary(R.string.update_now_introduce);

			prefAttrsCat.addPreference(intentPref_updateNow);
		}

		return root;
	}
	
	private String getCfgCardSavePath(){
		DBAdapter db = new DBAdapter(this);
		String cfg = db.getConfigValue();
		if(cfg == null)
			cfg = "";
		return cfg;
	}
	
	private String getCfgTemplatePath(){
		DBAdapter db = new DBAdapter(this);
		String cfg = db.getTemplatePath();
		if(cfg == null)
			cfg = "";
		return cfg;
	}

    private Preference.OnPreferenceClickListener update = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The dialog is shown before the thread starts, so LoadingDialog exists before the
            // handler can cancel it.
            showDialog(LOADING);
			// Network I/O runs off the UI thread; the results come back only as messages to
			// messageHandler.
			Thread checkThread = new Thread() {
				public void run() {
					checkForUpdate();
				}
			};
            checkThread.start();

            // Returning false leaves the click unconsumed, but the row has no intent, so nothing
            // else follows.
            return false;
        }
    };	
	
    private void checkForUpdate(){
    	// With no active, available network, no request is made and ERROR is reported at once.
    	boolean networkinfo = checkNetworkInfo();
    	if(networkinfo){
    	   	doCheck();
    	}else{
    	   	Message msg = new Message();    		
    		msg.what = ERROR;
    		messageHandler.sendMessage(msg);
    	}
    }
    
    private boolean checkNetworkInfo()
    {
       ConnectivityManager conMan = (ConnectivityManager) getSystemService (CONNECTIVITY_SERVICE);

       NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
       if (networkInfo != null && networkInfo.isAvailable()) {
          	return true;
       }else{
	          return false;
       }
    }
    
    private void doCheck(){
    	//创建HttpPost对象... 
    	String URL = getString(R.string.host_url)+"check/";
	    HttpPost httpPost = new HttpPost(URL); 
		  
		//设置参数...
		HttpParams httpParameters = new BasicHttpParams(); 
		//设置连接超时和 Socket 超时...
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000); 
		// Waits up to 15 s to connect and 20 s between reads, after which execute throws and the
		// catch below reports ERROR.
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		httpPost.setParams(httpParameters); 
		try {
			// The body is a single form field, phoneNum, holding the value from getPhoneNum.
			ArrayList<NameValuePair> params = getLocalInfo();
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
           	Message msg = new Message();    		
    		msg.what = ERROR;
    		messageHandler.sendMessage(msg);
		} 
		
		try {
			// Any exception from the request, the body read, the JSON parsing or analyzeJson ends
			// in the catch below as ERROR. A reply without a "result" array also lands there,
			// because jsonArray stays null.
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				
				String strResult = EntityUtils.toString(response.getEntity());
				JSONObject json = new JSONObject(strResult);
				analyzeJson(json);
				
				// showUpdate is true exactly when the "result" array had at least one entry.
				if(showUpdate){
					Message msg = new Message();
	   	    		msg.what = SHOWUPDATE;
	   	    		messageHandler.sendMessage(msg);  
				}else{
					Message msg = new Message();
	   	    		msg.what = NOUPDATE;
	   	    		messageHandler.sendMessage(msg); 
				}
			} else {
	           	Message msg = new Message();    		
	    		msg.what = ERROR;
	    		messageHandler.sendMessage(msg);
			}
		}catch (Exception e) {    
	           	Message msg = new Message();    		
	    		msg.what = ERROR;
	    		messageHandler.sendMessage(msg);
        } 
    }

	private ArrayList<NameValuePair> getLocalInfo(){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneNum", getPhoneNum()));		
		return params;
	}
	
	private String getPhoneNum(){
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Returns the telephony device id, which is sent under the name "phoneNum".
		return tm.getDeviceId();
	}
	
	private HashMap analyzeJson(JSONObject json){
		// Reset first so a previous check's result cannot carry over.
		showUpdate = false;
		JSONArray jsonArray = null;
		try {
			jsonArray = json.getJSONArray("result");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// If "result" was missing, jsonArray is still null here, and the exception this throws is
		// caught in doCheck.
		int jsonlength = jsonArray.length();
		if(jsonlength>0)
			showUpdate = true;
		
		String[] indexs = new String[jsonArray.length()];
		String[] ids = new String[jsonArray.length()];
		String[] names = new String[jsonArray.length()];
		String[] themes = new String[jsonArray.length()];
		String[] sums = new String[jsonArray.length()];
		String[] selects = new String[jsonArray.length()];
		
		ArrayList prevIds = new ArrayList();
		HashMap sub = new HashMap();
		
		// Example: two categories, one with 3 templates and one with 1, give indexs ["0","1"],
		// sums ["3","1"], selects ["0","0"] and 4 ids in prevIds. An entry missing a field is
		// skipped by the catch, leaving its slots null or partly filled.
		for (int i = 0; i < jsonlength; i++) {
			try {
				JSONObject object = (JSONObject) jsonArray.get(i); 
				String name = object.getString("category_name");
				String id = object.getString("category_id"); 
				String theme = object.getString("category_theme");
				
				indexs[i] = String.valueOf(i);
				ids[i] = id;
				names[i] = name;
				themes[i] = theme;
				
				JSONArray subArray = object.getJSONArray("templates");
				// The template count is stored as a string, like every other per-category value.
				sums[i] = String.valueOf(subArray.length());
				selects[i] = "0";
				
				String[] subids = new String[subArray.length()];
				String[] suburls = new String[subArray.length()];
				
				for(int j = 0;j<subArray.length();j++){
					JSONObject subobject = (JSONObject) subArray.get(j);
					String temp_id = subobject.getString("template_id");
					String url = subobject.getString("preview_url");
					
					subids[j] = temp_id;
					suburls[j] = url;
					// prevIds collects every template id across all categories in reply order.
					prevIds.add(temp_id);
				}
				Map map = new HashMap();
				map.put("id", subids);
				map.put("url", suburls);
				
				// Keyed by category id, so a repeated id replaces the earlier category's template
				// map.
				sub.put(id, map);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The eight keys are overwritten on each run; DownLoadListActivity receives this map under
		// the extra "data".
		dataInfo.put("indexs", indexs);
		dataInfo.put("ids", ids);
		dataInfo.put("names", names);
		dataInfo.put("themes", themes);
		dataInfo.put("sums", sums);
		dataInfo.put("selects", selects);
		dataInfo.put("sub", sub);
		dataInfo.put("prev", prevIds);
		
		return dataInfo;
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so its messages run there
	 * even though the check thread sends them.
	 */
	private Handler messageHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	
	    	switch(msg.what){
	    	case NOUPDATE:
	    		// Each outcome first closes the progress dialog before the toast or prompt
	    		// appears.
	    		LoadingDialog.cancel();
		    	try {
					Thread.sleep(500);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
		    	Toast.makeText(SettingActivity.this, getText(R.string.update_no), Toast.LENGTH_LONG).show();		    	
	    		break;
	    	case ERROR:
	    		LoadingDialog.cancel();
		    	try {
					Thread.sleep(500);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
		    	Toast.makeText(SettingActivity.this, getText(R.string.update_error), Toast.LENGTH_LONG).show();		    	
	    		break;
	    	case SHOWUPDATE:
	    		
	    		LoadingDialog.cancel();
	    		
				// The "new templates" prompt is built in onCreateDialog. A screen the user has
				// already left gets no prompt: it has no window to show it in.
				if (!isFinishing())
					showDialog(MainActivity.DIALOG_NEW_TEMPLATE);
	    		break;
	    	default:
	    		break;
	    	}	    			    	
	      }
	};
	
	
	/** Create Dialog */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    	case LOADING:
		    	LoadingDialog = new ProgressDialog(this);
		    	LoadingDialog.setTitle(R.string.dialog_title);
		    	LoadingDialog.setMessage(getString(R.string.update_now_dialoag));
		    	LoadingDialog.setIndeterminate(true);
		    	LoadingDialog.setCancelable(true);
		    	
		    	dialog = LoadingDialog;	    		
	    		break;
	        // Yes opens the download list with the current dataInfo; No just cancels the prompt.
	        case MainActivity.DIALOG_NEW_TEMPLATE:
	        	dialog = new AlertDialog.Builder(SettingActivity.this)
	        			.setTitle(R.string.dialog_title)
	        			.setMessage(R.string.have_new_template)
	        			.setPositiveButton(R.string.have_new_template_yes, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton) {

								showDownLoadListActivity();
								
							}
	        			})
	        			
	        			.setNegativeButton(R.string.have_new_template_no, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton) {
								
			                    dialog.cancel();
							}
	        			}).create();
	            break;
	        default:
	        	// Any other id falls back to the platform's handling.
	        	dialog = super.onCreateDialog(id);
	    }

	    return dialog;
	}
	
	private void showDownLoadListActivity() {
			// HashMap is Serializable, so dataInfo goes in as a Serializable extra with request
			// code 0.
			startActivityForResult(new Intent(this, DownLoadListActivity.class).putExtra("data", dataInfo), 0);
	}
	
}
