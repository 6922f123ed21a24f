/*
 * Shows the same about_us layout as the cardbox about screen, in full screen and landscape, but
 * with an HTML team description that ends in a web link, and closes when the back label is tapped.
 */
package com.ai.android.club.greetingcard;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.ai.android.club.greetingcard.ad.SimpleAdListener;

public class AboutUsActivity extends Activity {
	private TextView about_us=null;
	/**
	 * Reuses the cancel-button id from the shared layout as its back control.
	 */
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
		setContentView(R.layout.about_us);
		AdView adview =(AdView)findViewById(R.id.adview);
		adview.setAlwaysDrawnWithCacheEnabled(true);
		adview.setListener(new SimpleAdListener());
		about_us=(TextView)findViewById(R.id.cardsetting_about_us);
		// The anchor element becomes a URL span whose text and target are the same address.
		about_us.setText(Html.fromHtml("<br></br>&nbsp;&nbsp;&nbsp;&nbsp;DemoWorks是一个专注于iphone&gphone软件开发的团队。<br></br>&nbsp;&nbsp;&nbsp;&nbsp;我们专业而富有创造力，" +
				"既开发企业级移动互联网项目，也维护自有作品。<br></br>&nbsp;&nbsp;&nbsp;&nbsp;如果您想获得更多信息，<br></br>&nbsp;&nbsp;&nbsp;&nbsp;请访问我们的站点：" +
				"<a href=\"http://demoworks.example/\">http://demoworks.example/</a>"));
		// Without LinkMovementMethod the URL span is drawn but taps on it do nothing; this lets a
		// tap open the link.
		about_us.setMovementMethod(LinkMovementMethod.getInstance());
		btn_back=(TextView)findViewById(R.id.cardsetting_btn_no);
		btn_back.setOnClickListener(btn_click);
	}
	
	private OnClickListener btn_click=new OnClickListener() {
		
		public void onClick(View v) {
			// Finishing returns to whatever activity started this one.
			AboutUsActivity.this.finish();
		}
	};

}
