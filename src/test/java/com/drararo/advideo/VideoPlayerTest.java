/*
 * Plays a downloaded ad from the list through play() and checks, via Robolectric shadows, the
 * remaining-time label and pausing in the background or on focus loss. It also checks the end
 * dialog, click-through to the advertiser with feedback, and the release of the list when play
 * ends.
 */
package com.drararo.advideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

public class VideoPlayerTest extends AdFixture {
	private VideoAdsManager manager;
	private AdListAdapter adapter;

	/** Shows the list, taps ad 1, already downloaded, and starts its 30 s video. */
	private VideoAdsView play() throws Exception {
		AdInfo ad = new AdInfo();
		ad.videoId = 1;
		AdUtils.videoFile(ad).getParentFile().mkdirs();
		Files.write(AdUtils.videoFile(ad).toPath(), new byte[10]);
		// Reuses the manager from an earlier play in the same test, so what it keeps between plays
		// carries over to the second one.
		manager = show(manager != null ? manager : new VideoAdsManager(activity));
		adapter = manager.adapter;
		ListView list = list(manager);
		list.performItemClick(list.getChildAt(0), 0, 0);
		VideoAdsView view = (VideoAdsView) ((ViewGroup) manager.playDialog.findViewById(android.R.id.content)).getChildAt(0);
		ShadowVideoView video = shadowOf(view.mVideoView);
		assertEquals(AdUtils.videoFile(ad).getPath(), video.getVideoPath());
		// The test sets a 30000 ms duration and fires onPrepared itself, since the shadow
		// VideoView never prepares on its own.
		video.setDuration(30000);
		video.getOnPreparedListener().onPrepared(null);
		return view;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertReleased() {
		// Idles the main looper so queued work runs, then checks that the manager dropped its list
		// dialog and the adapter its icon cache.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(manager.listDialog);
		assertNull(adapter.iconCache);
	}

	@Test
	public void downloadedAdPlaysCountsDownPausesInBackgroundAndCompletes() throws Exception {
		VideoAdsView view = play();
		// Starting ad 1 has written its id to download/video/config on external storage.
		assertEquals("1", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "download/video/config").toPath())));
		view.mVideoView.seekTo(12500);
		// Seeking to 12500 of 30000 ms leaves 17500 ms, which the label shows truncated as 17 s.
		await(() -> " 剩：17秒".equals(view.mVideoRemainingTime.getText().toString()));

		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
		// With the process reported as in the background, the player pauses without any other
		// event.
		await(() -> !view.mVideoView.isPlaying());
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		view.onWindowFocusChanged(true);
		assertTrue(view.mVideoView.isPlaying());
		// The focus change right after a click-through is passed over.
		view.disableFocusChangedMoment = true;
		// The flag lets one focus loss pass and is then spent, so the next loss pauses.
		view.onWindowFocusChanged(false);
		assertTrue(view.mVideoView.isPlaying());
		view.onWindowFocusChanged(false);
		assertFalse(view.mVideoView.isPlaying());

		// Completion reports feedback 1,1,1 and shows the end dialog; its negative button closes
		// it without opening any page.
		shadowOf(view.mVideoView).getOnCompletionListener().onCompletion(null);
		await(() -> server.getFeedback().contains("1,1,1"));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertReleased();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tapAsksOnceThenOpensTheAdvertiserAndCloses() throws Exception {
		VideoAdsView view = play();
		view.mVideoView.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Only the positive button opens the page: ACTION_VIEW on ad 1's url, with feedback 1,2,1.
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://advertiser.example/gold", page.getDataString());
		await(() -> server.getFeedback().contains("1,2,1"));
		assertReleased();

		// On a second play with the same manager, the tap opens the page without showing a new
		// dialog.
		view = play();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		view.mVideoView.performClick();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("http://advertiser.example/gold", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void endDialogOpensTheAdvertiser() throws Exception {
		VideoAdsView view = play();
		shadowOf(view.mVideoView).getOnCompletionListener().onCompletion(null);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://advertiser.example/gold", shadowOf(activity).getNextStartedActivity().getDataString());
		// Both the completion and the click-through are reported, two feedback records in all.
		await(() -> server.getFeedback().size() == 2);
		assertReleased();
	}

	@Test
	public void backKeyIgnoresTheAdAndTheLabelStops() throws Exception {
		VideoAdsView view = play();
		await(() -> view.mVideoRemainingTime.getText().length() > 0);
		manager.playDialog.cancel();
		assertReleased();
		assertTrue(view.getStopState());
		// A seek to 20 s would move a running label to 10 s; it still reads 30 s, so the label has
		// stopped.
		view.mVideoView.seekTo(20000);
		Thread.sleep(700);
		await(() -> true);
		assertEquals(" 剩：30秒", view.mVideoRemainingTime.getText().toString());
	}
}
