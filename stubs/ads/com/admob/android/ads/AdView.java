/*
 * Stand-in for the ad service's banner view (stubs/, see README). The ad service can't be had
 * here, so this view only holds the banner's place on screen: it serves no ads and tells its
 * listener so as soon as one is set.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	/** The events a banner reports to the app. */
	public interface AdListener {
		void onFailedToReceiveAd(AdView adView);

		void onNewAd();

		void onReceiveAd(AdView adView);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setListener(AdListener listener) {
		if (listener != null)
			listener.onFailedToReceiveAd(this);
	}
}
