/*
 * Checks the ad list that a new VideoAdsManager fetches on its loader thread, and how feedback is
 * delivered. Feedback is sent at once while the server answers; otherwise it is counted in the
 * advideo_records preferences and sent, then cleared, by a later manager.
 */
package com.drararo.advideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.drararo.adserver.AdServer;

import org.junit.Test;

public class AdLoadingTest extends AdFixture {
	@Test
	public void newManagerLoadsTheAdList() throws Exception {
		VideoAdsManager manager = new VideoAdsManager(activity);
		manager.loader.join();
		assertEquals(2, manager.mAdsInfos.size());
		AdInfo ad = (AdInfo) manager.mAdsInfos.get(1);
		assertEquals(2, ad.videoId);
		assertEquals("Gem Hunt", ad.title);
		assertEquals(1572864, ad.size);
		assertEquals("http://advertiser.example/gem", ad.url);
	}

	@Test
	public void withTheServerDownNoAdsAreLoaded() throws Exception {
		server.stop();
		VideoAdsManager manager = new VideoAdsManager(activity);
		manager.loader.join();
		// A failed fetch leaves the list null, not empty.
		assertNull(manager.mAdsInfos);
	}

	@Test
	public void feedbackIsReportedOrStoredAndResentByTheNextManager() throws Exception {
		VideoAdsManager manager = new VideoAdsManager(activity);
		manager.feedback(1, 1);
		await(() -> server.getFeedback().contains("1,1,1"));

		server.stop();
		final SharedPreferences records = activity.getSharedPreferences("advideo_records", 0);
		manager.feedback(2, 2);
		manager.feedback(2, 2);
		// Two identical reports made while the server is down count up to 2 under the key 2,2, and
		// are sent later as 2,2,2.
		await(() -> records.getInt("2,2", 0) == 2);
		new VideoAdsManager(activity);
		// A manager started while the server is still down leaves the count as it is.
		await(() -> records.getInt("2,2", 0) == 2);

		server = new AdServer(folder, port);
		new VideoAdsManager(activity);
		await(() -> server.getFeedback().contains("2,2,2"));
		assertTrue(records.getAll().isEmpty());
	}
}
