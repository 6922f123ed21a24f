/*
 * Shows a fixed about screen in full screen and landscape, with the screen kept on. It loads the
 * about_us layout, starts an ad view with a listener, fills the text view from an HTML string, and
 * closes itself when the back label is tapped. The ad view and text view are looked up only after
 * setContentView, since findViewById searches the content set there.
 */
package com.ai.android.club.greetingcard;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.ai.android.club.greetingcard.ad.SimpleAdListener;

public class AboutCardboxActivity extends Activity {
	/**
	 * Text view for the HTML body; assigned in onCreate and null before it.
	 */
	private TextView about_us=null;
	private TextView btn_back=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置横屏
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must follow requestWindowFeature, which the platform rejects once content has been
		// added.
		setContentView(R.layout.about_us);
		AdView adview =(AdView)findViewById(R.id.adview);
		// Asks the ad view group to draw its children from their drawing caches.
		adview.setAlwaysDrawnWithCacheEnabled(true);
		adview.setListener(new SimpleAdListener());
		about_us=(TextView)findViewById(R.id.cardsetting_about_us);
		// Html.fromHtml turns each <br></br> pair into a line break and each run of four &nbsp;
		// into an indent at the start of a paragraph.
		about_us.setText(Html.fromHtml("<br></br>&nbsp;&nbsp;&nbsp;&nbsp;\u9410\ue0a2\u5d311.1\u93c0\ue21b\u5bd4\u6fb6\u6c2d\u7b2d\u95ac\u64b3\u578e\u6d5c\ue0a1\u7d98\u9428\u52ea\u7d94\u935d\u4f75\ufffd\ufffdbr></br>&nbsp;&nbsp;&nbsp;&nbsp;\u95c4\u3084\u7c21\u9369\u70d8\u6e70\u9428\u52eb\u50f5\u6dc7\u00b0\ufffd\u4f80\u5056\u6d60\u8dfa\u5f42\u95ab\u4f77\u4e92\u6fb6\u6835\u7d1d\u6769\u6a3a\u5f72\u6d60\u30e9\ufffd\u6c33\u7e43\u7ed7\ue0ff\u7b01\u93c2\u572d\u305e\u6d5c\u3083\ufffd\u4f78\u4e95\u9357\u6c33\u848b\u6d60\u8dfa\u5f42\u752f\u51a8\u57cc\u7f03\u6220\u7cb6\u6d93\u5a41\u7b0c\u6d60\u6826\u6c49\u9352\u55d5\u97e9,\u9356\u546e\u5aed\u6d63\u55d5\u7b09\u95c4\u612a\u7c2c\u6d5c\u8f70\u6c49\u7f03\u6219\ufffd\u4f7d\u7734\u9421\uff47\u7d89\u9286\u4f78\u7d11\u8e47\ufffd1\u9286\u4f79\u67ca\u5a34\ue044\u4e95\u9357\u6c31\u74d1\u7f03\u6220\u73ef\u9428\u52ec\u589c\u93c8\u8679\u5897\u7039\u3221\u57db\u7ed4\ue218\ufffd\ufffdbr></br>&nbsp;&nbsp;&nbsp;&nbsp;\u6e1a\u5b2a\ue6e7\u951b\u5c7d\ue6e7\u93cb\u6ec4\u504d\u93af\u51b2\u578e\u6d5c\ue0a1\u7d94\u935d\u4f78\u57cc\u93ae\u3127\u6b91\u6d5c\u8f70\u6c49\u7f03\u621c\u5bcc\u6924\u5178\u8151\u951b\u5c7d\u5f67\u95c7\ufffd\u7455\u4f78\u6e6a\u93b5\u5b2b\u6e80\u6d93\ue15e\u7568\u7441\u546c\u7c21\u6d5c\u8f70\u6c49\u7f03\u621e\u589c\u93c8\u8679\u5897\u7039\u3221\u57db\u7ed4\ue218\ufffd\ufffd"));
		// A TextView, not a Button, serves as the back control; any view can take a click
		// listener.
		btn_back=(TextView)findViewById(R.id.cardsetting_btn_no);
		btn_back.setOnClickListener(btn_click);
	}
	
	/**
	 * Built by the field initializer when the activity is constructed, so it is already non-null
	 * when onCreate registers it.
	 */
	private OnClickListener btn_click=new OnClickListener() {
		
		public void onClick(View v) {
			AboutCardboxActivity.this.finish();
		}
	};

}
