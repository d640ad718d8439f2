/*
 * One per VideoAdsManager and shared by all its players, so a single confirmation covers every
 * later ad.
 */
package com.drararo.advideo;

/**
 * Whether the user has confirmed leaving the app for an advertiser's page, so it is asked once.
 */
class AdStateHolder {
	boolean confirmed;

	void onConfirm(){
		confirmed = true;
	}
}
