package com.google.ads;

/** Stand-in for the banner ad service's ad request; test devices change nothing here. */
public class AdRequest {
	/**
	 * Drops the id; the real request keeps it so that device is served test ads.
	 */
	public void addTestDevice(String deviceId) {
	}
}
