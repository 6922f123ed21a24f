package com.ai.android.club.greetingcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.admob.android.ads.AdView;
import com.ai.android.club.greetingcard.ad.SimpleAdListener;
import com.ai.android.club.greetingcard.util.FileUtil;
import com.ai.android.utils.ZipAndUnzip;

import java.io.File;
import java.io.InputStream;

public class SplashActivity extends FullScreenActivity{

	/**
	 * Milliseconds before MainActivity is started; the splash then finishes so Back does not
	 * return here.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 5000; // 延迟5秒

	private static final String PACKAGE_NAME = "com.ai.android.club.greetingcard";
	
	public static final String TAG = "SplashActivity"; 

	/** Holds the pending start of MainActivity, which is dropped when the splash is left early. */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		AdView adview = (AdView)findViewById(R.id.adview);
		
		adview.setAlwaysDrawnWithCacheEnabled(true);
		SimpleAdListener listener = new SimpleAdListener();
		adview.setListener(listener);
		/* New Handler to start the main activity 
		 * and close this Splash-Screen after some seconds.*/
		
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				/* Create an Intent that will start the main activity. */
				Intent mainIntent = new Intent(SplashActivity.this,MainActivity.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
		
		// Runs on this thread after the delay is posted, so the 5000 ms count starts before
		// unpacking begins.
		unzipTemplates();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// Unpacks the bundled templates into the app data directory if not there yet
	private void unzipTemplates() {
		// This app's own data directory, /data/data/<package>/.
		String targetPath = Environment.getDataDirectory().getPath()
				+ "/data/" + PACKAGE_NAME + "/";

		File templateFolder = new File(targetPath + "template");
		try {
			
			// Only the presence of the template directory is checked, so the archive is unpacked
			// once unless that directory is removed.
			if (!templateFolder.exists()) {
				InputStream template = this.getResources().getAssets()
				.open("template.zip");
				new ZipAndUnzip().unzip(template, targetPath);
			}
		
		} catch (Exception e) {
			// A failed unpack is logged and what it left is removed, so the next start unpacks
			// again; the splash still moves on.
			e.printStackTrace();
			FileUtil.deleteFolder(templateFolder);
		}
	}

	protected void findComponents() {
	}

	protected void initComponents() {
	}
}
