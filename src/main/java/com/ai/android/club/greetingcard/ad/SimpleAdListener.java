/*
 * Implements the ad view's listener with empty callbacks, so ad events trigger no action.
 */
package com.ai.android.club.greetingcard.ad;

import com.admob.android.ads.AdView;

public class SimpleAdListener implements AdView.AdListener {

	@Override
	public void onFailedToReceiveAd(AdView adView) {
	}

	@Override
	public void onNewAd() {
	}

	@Override
	public void onReceiveAd(AdView adView) {
	}

}
