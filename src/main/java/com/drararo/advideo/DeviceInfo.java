/*
 * Builds the deviceData text of every ad request from three comma-joined values; nothing is
 * escaped here, because sendAdRequest URL-encodes it.
 */
package com.drararo.advideo;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

class DeviceInfo {
	/**
	 * Model, Android version and screen size in pixels, e.g. "Nexus,4.0.3,480x800".
	 */
	static String getDeviceData(Context context){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Build.MODEL + "," + Build.VERSION.RELEASE + "," + metrics.widthPixels + "x" + metrics.heightPixels;
	}
}
