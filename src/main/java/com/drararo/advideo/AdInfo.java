/*
 * A plain record filled by AdUtils.parseAds; videoId also names the folder that holds the ad's
 * icon and video files.
 */
package com.drararo.advideo;

/**
 * One video ad as the server lists it. videoId is also the ad's id in feedback; url is the
 * advertiser's page. Equality is identity, as the adapter matches download tasks by tag.
 */
class AdInfo {
	int videoId;
	String title;
	String description;
	int points;
	int duration;
	int size;
	String iconUrl;
	String videoUrl;
	String url;
}
