/*
 * Fetches the ad list on its own thread with a type 1 request carrying device data, and stores the
 * parsed list in the manager's mAdsInfos.
 */
package com.drararo.advideo;

import java.io.InputStream;

class AdsInfoLoader extends Thread {
	final VideoAdsManager adsManager;
	
	AdsInfoLoader(VideoAdsManager adsManager){
		this.adsManager = adsManager;
	}

	@Override
	public void run(){
		int fail = 0;
		
		do{
			AdRequest2 request2 = new AdRequest2(adsManager.mContext);
			request2.requestType = 1;
			request2.deviceData = DeviceInfo.getDeviceData(adsManager.mContext);
			InputStream is = AdUtils.sendAdRequest(request2, adsManager.mContext);
			if(is != null){
				adsManager.mAdsInfos = AdUtils.parseAds(adsManager.mContext, is);
				if(adsManager.mAdsInfos != null && adsManager.mAdsInfos.size() > 0){
					break;
				}
			}
		}while(++fail != 3);
	}
}
