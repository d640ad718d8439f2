/*
 * Robolectric tests of MineralMineActivity driven by the shadow main looper. They cover the layout
 * of the full-screen game with the banner over it, the banner's life from show to delete, and the
 * rule that a visibility change waits until an ad is loaded. Each test idles the looper before
 * asserting, so posted work has run.
 */
package com.dortevo.mineralvalley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MineralMineActivityTest {
	/**
	 * One shadow of the main looper serves all tests; idleFor moves its clock so delayed messages
	 * run.
	 */
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());

	@Test
	public void opensFullScreenGameWithBannerOverItAtTopLeft() {
		MineralMineActivity activity = Robolectric.setupActivity(MineralMineActivity.class);
		main.idle();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Child 0 is the game's view and child 1 the ad layout, drawn over it.
		assertEquals(2, activity.layout.getChildCount());
		assertSame(activity.adLayout, activity.layout.getChildAt(1));
		assertSame(activity.adView, activity.adLayout.getChildAt(0));
		// Left and top both zero put the banner at the top left corner.
		assertEquals(0, activity.adView.getLeft() + activity.adView.getTop());
		assertEquals(activity.layout.getWidth(), activity.layout.getChildAt(0).getWidth());
		assertFalse(ShadowLog.getLogsForTag("KuguoAdsManager").isEmpty());
	}

	@Test
	public void gameShowsBannerHidesItOnNextFrameAndDeletesItAtTheEnd() {
		ActivityController controller = Robolectric.buildActivity(MineralMineActivity.class).setup();
		MineralMineActivity activity = (MineralMineActivity) controller.get();
		main.idle();
		assertTrue(activity.adView.isReady());
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		activity.showAds(false);
		main.idle();
		// Hiding is not immediate; it applies after 16 ms on the looper clock.
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		main.idleFor(Duration.ofMillis(16));
		assertEquals(View.INVISIBLE, activity.adView.getVisibility());
		controller.pause().stop().destroy();
		main.idle();
		assertEquals(0, activity.adLayout.getChildCount());
	}

	@Test
	public void noAdBeforeLoadAdsAndVisibilityWaitsForTheAd() {
		MineralMineActivity activity = (MineralMineActivity) Robolectric.buildActivity(MineralMineActivity.class).create().get();
		// Clears queued message 5 before idling, then checks that without loadAds no ad becomes
		// ready within 100 ms.
		activity.handler.removeMessages(5);
		activity.showAds(false);
		main.idleFor(Duration.ofMillis(100));
		assertFalse(activity.adView.isReady());
		// The hide requested before loading has not taken effect.
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		activity.loadAds();
		main.idleFor(Duration.ofMillis(16));
		assertTrue(activity.adView.isReady());
		// After loading and one 16 ms step, the ad is ready and the earlier hide has been applied.
		assertEquals(View.INVISIBLE, activity.adView.getVisibility());
	}
}
