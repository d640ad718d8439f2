/*
 * Sends one feedback report for an ad on a background thread, with request type 2 and the
 * manager's properties applied. The report carries the ad id, the feedback type and a text triple
 * of id, type and count 1. When no response stream arrives or its first byte is not zero, the
 * report is counted locally through AdUtils.accumulateRecord with count 1.
 */
package com.drararo.advideo;

import java.io.IOException;
import java.io.InputStream;

class FeedbackThread extends Thread {
	final VideoAdsManager adsManager;
	final int feedbackType;
	final int adId;
	
	FeedbackThread(VideoAdsManager adsManager, int adId, int feedbackType){
		this.adsManager = adsManager;
		this.adId = adId;
		this.feedbackType = feedbackType;
	}

	@Override
	public void run(){
		AdRequest2 request2 = new AdRequest2(adsManager.mContext);
		request2.requestType = 2;
		request2.adId = adId + "";
		// Cast to byte, so only types from -128 to 127 pass through unchanged.
		request2.feedbackType = (byte)feedbackType;
		// Example: ad 42 with type 3 gives "42,3,1".
		request2.feedbackData = adId +","+feedbackType +",1";
		adsManager.setProperties(request2);
		
		InputStream is = AdUtils.sendAdRequest(request2, adsManager.mContext);
		if(is == null){
			AdUtils.accumulateRecord(adsManager.mContext, adId, feedbackType, 1);
		}else{
			try{
				byte[] status = new byte[1024];
				// A read of no bytes, or a first byte other than zero, counts as failure.
				if(is.read(status) > 0 && status[0] == 0){ 
					AdUtils.logDebug("feedback success!");
				}
				else{
					AdUtils.accumulateRecord(adsManager.mContext, adId, feedbackType, 1);
				}
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
