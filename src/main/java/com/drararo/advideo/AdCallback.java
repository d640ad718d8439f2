/*
 * VideoAdsView and the play dialog's cancel listener call these as playback starts, finishes,
 * clicks through or is cancelled.
 */
package com.drararo.advideo;

/**
 * What the player reports of an ad: it started, it was watched to the end, the user left for the
 * advertiser's page, or the user dismissed it.
 */
interface AdCallback {
	void onStart(AdInfo adInfo);
	void onComplete();
	void onClose(AdInfo adInfo);
	void onIgnore();
}
