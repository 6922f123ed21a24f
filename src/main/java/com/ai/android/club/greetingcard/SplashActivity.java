package com.ai.android.club.greetingcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.admob.android.ads.AdView;
import com.ai.android.club.greetingcard.ad.SimpleAdListener;
import com.ai.android.utils.ZipAndUnzip;

import java.io.File;
import java.io.InputStream;

public class SplashActivity extends FullScreenActivity{

	/**
	 * Milliseconds before MainActivity is started; the splash then finishes so Back does not
	 * return here.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 5000; // 延迟5秒

	private static final String PACKAGE_NAME = "com.ai.android.club.greetingcard";
	
	public static final String TAG = "SplashActivity"; 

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
		
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				/* Create an Intent that will start the main activity. */
				Intent mainIntent = new Intent(SplashActivity.this,MainActivity.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
		
		// Runs on this thread after the delay is posted, so the 5000 ms count starts before
		// unpacking begins.
		getFilesName();
	}

	// Unpacks the bundled templates into the app data directory if not there yet
	private void getFilesName() {
		try {

			// This app's own data directory, /data/data/<package>/.
			String tarString = Environment.getDataDirectory().getPath()
					+ "/data/" + PACKAGE_NAME + "/";

			File tarFile = new File(tarString + "template");
			
			// Only the presence of the template directory is checked, so the archive is unpacked
			// once unless that directory is removed.
			if (!tarFile.exists()) {
				InputStream template = this.getResources().getAssets()
				.open("template.zip");
				new ZipAndUnzip().unzip(template, tarString);
			}
		
		} catch (Exception e) {
			// A failed unpack is only logged; the splash still moves on.
			e.printStackTrace();
		}
	}

	protected void findComponents() {
	}

	protected void initComponents() {
	}
}
