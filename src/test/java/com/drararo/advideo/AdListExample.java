/*
 * Opens the ad list on the fixture's activity, waits until both ads have rows, then prints each
 * row's text.
 */
package com.drararo.advideo;

import org.junit.Test;

/** The library as a host app uses it, against the ad server stand-in: the ad list and its rows. */
public class AdListExample extends AdFixture {
	@Test
	public void run() throws Exception {
		VideoAdsManager manager = new VideoAdsManager(activity);
		manager.showAdList(activity);
		await(() -> manager.listDialog != null && list(manager).getChildCount() == 2);
		for (int i = 0; i < 2; i++)
			System.out.println(row(list(manager).getChildAt(i)));
	}
}
