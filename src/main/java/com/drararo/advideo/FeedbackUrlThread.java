/*
 * Sends a ready-made feedback string to the ad server on a background thread, as a type 2 request
 * with the manager's properties applied. When no response stream arrives or the first byte read is
 * not zero, the string is handed to AdUtils.parseAndStoreRecords instead.
 */
package com.drararo.advideo;

import java.io.IOException;
import java.io.InputStream;

class FeedbackUrlThread extends Thread {
	final VideoAdsManager adsManager;

	final String feedbackUrl;

	FeedbackUrlThread(VideoAdsManager adsManager, String feedbackUrl) {
		this.adsManager = adsManager;
		this.feedbackUrl = feedbackUrl;
	}

	@Override
	public void run() {
		AdRequest2 request2 = new AdRequest2(adsManager.mContext);
		request2.requestType = 2;
		request2.feedbackData = feedbackUrl;
		adsManager.setProperties(request2);

		InputStream is = AdUtils.sendAdRequest(request2, adsManager.mContext);
		if (is == null) {
			AdUtils.parseAndStoreRecords(adsManager.mContext, feedbackUrl);
		} else {
			try {
				// Up to three bytes are read, but only the first decides success.
				byte[] status = new byte[3];
				if (is.read(status) > 0 && status[0] == 0) {
					AdUtils.logDebug("feedback success!");
				} else {
					AdUtils.parseAndStoreRecords(adsManager.mContext, feedbackUrl);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
