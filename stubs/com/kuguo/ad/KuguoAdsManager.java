package com.kuguo.ad;

import android.content.Context;
import android.util.Log;

/** Stand-in for the push-ad service: it only logs that the app asked for push messages. */
public class KuguoAdsManager {
	public static void receivePushMessage(Context context) {
		Log.i("KuguoAdsManager", "receivePushMessage " + context.getPackageName());
	}
}
