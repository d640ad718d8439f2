/*
 * Holds one slot's video id, position, title and url; defaults are -1 and empty strings.
 */
package com.drararo.advideo;

class AdSlotInfo {
	int videoId;
	int position;
	
	String title;
	String url;
	
	AdSlotInfo(){
		videoId = -1;
		position = -1;
		
		title = "";
		url = "";
	}
}
