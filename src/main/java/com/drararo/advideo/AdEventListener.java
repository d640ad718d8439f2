/*
 * Reacts to ad playback callbacks: completion, closing and ignoring each print a word and release
 * the ads manager, while a start prints and writes config value 1.
 */
package com.drararo.advideo;

class AdEventListener implements AdCallback{
	final VideoAdsManager adsManager;
	
	AdEventListener(VideoAdsManager adsManager){
		this.adsManager = adsManager;
	}

	@Override
	public void onComplete() {
		System.out.println("complete");
		adsManager.release();
	}

	@Override
	public void onClose(AdInfo adInfo) {
		System.out.println("close");
		adsManager.release();
	}

	@Override
	public void onIgnore() {
		System.out.println("igore");
		adsManager.release();
	}

	@Override
	public void onStart(AdInfo adInfo) {
		System.out.println("start");
		AdUtils.writeConfigFile(1);
	}
}
