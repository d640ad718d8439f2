/*
 * AdUtils.sendAdRequest encodes it field by field into a form body; VideoAdsManager.setProperties
 * fills deviceData before sending.
 */
package com.drararo.advideo;

import android.content.Context;

/**
 * One request to the ad server: requestType 1 asks for the ad list, 2 reports feedback. The app's
 * package name is sent as its id.
 */
class AdRequest2 {
	int requestType;
	String appId;
	String deviceData = "";
	String adId = "";
	String feedbackData = "";
	byte feedbackType;

	AdRequest2(Context context){
		appId = context.getPackageName();
	}
}
