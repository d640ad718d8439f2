/*
 * Drives the ad list dialog against the fixture's ad server through AdFixture's helpers. It checks
 * row text built from each ad's fields and download state, and icons cached in the adapter with a
 * default fallback. It also checks downloads queued one at a time with a progress bar, and the
 * points badge animation. BitmapLoader is tested on its own at the end.
 */
package com.drararo.advideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.drararo.advideo.image.BitmapLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class AdListTest extends AdFixture {
	@Test
	public void listShowsEachAdWithItsIcon() throws Exception {
		AdInfo downloaded = new AdInfo();
		downloaded.videoId = 2;
		// A 10-byte file at ad 2's video path makes row 2 show its downloaded state without any
		// download; ad 1 has no file.
		AdUtils.videoFile(downloaded).getParentFile().mkdirs();
		Files.write(AdUtils.videoFile(downloaded).toPath(), new byte[10]);
		VideoAdsManager manager = showList();
		ListView list = list(manager);
		assertEquals("Gold Rush | 描述：Dig deep | 送 5分 | 时长：30 秒 ,大小： 1 K | [未下载]", row(list.getChildAt(0)));
		// Ad 2 is 1572864 bytes, and 1572864 / 1024 / 1024 = 1.5, shown with two decimals as 1.50
		// M.
		assertEquals("Gem Hunt | 描述：Find gems | 送 8分 | 时长：15 秒 ,大小： 1.50 M | [已下载,可重复播放]", row(list.getChildAt(1)));
		// Icons load in the background, so wait until ad 1's icon is cached and the default is
		// ready; ad 2 keeps the default.
		await(() -> manager.adapter.iconCache.containsKey(1) && manager.adapter.defaultIcon != null);
		assertTrue(AdUtils.hasIconFile((AdInfo) manager.mAdsInfos.get(0)));
		assertNotSame(manager.adapter.defaultIcon, icon(list.getChildAt(0)));
		assertEquals(manager.adapter.defaultIcon, icon(list.getChildAt(1)));
		// The same ads swapped: each row shows its own ad's icon, not the one shown before at its place.
		manager.adapter.setAds(Arrays.asList(manager.mAdsInfos.get(1), manager.mAdsInfos.get(0)));
		manager.adapter.notifyDataSetChanged();
		await(() -> row(list.getChildAt(0)).startsWith("Gem Hunt"));
		assertEquals(manager.adapter.defaultIcon, icon(list.getChildAt(0)));
		assertNotSame(manager.adapter.defaultIcon, icon(list.getChildAt(1)));
	}

	@Test
	public void tappedAdWaitsThenDownloadsWithProgressOrFails() throws Exception {
		final CountDownLatch rest = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			// Declares 2000 bytes but sends only 1000 until the latch opens, holding the first
			// download at 1000 / 2000 = 50%.
			exchange.sendResponseHeaders(200, 2000);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[1000]);
			out.flush();
			try {
				rest.await();
			} catch (InterruptedException e) {
			}
			out.write(new byte[1000]);
			out.close();
		});
		slow.start();
		VideoAdsManager manager = showList();
		ListView list = list(manager);
		((AdInfo) manager.mAdsInfos.get(0)).videoUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/video.mp4";
		// Both ads are tapped; the second waits while the first downloads, so only one download
		// runs at a time.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		await(() -> row(list.getChildAt(0)).endsWith("下载(50%):"));
		assertEquals(50, ((ProgressBar) list.getChildAt(0).findViewById(10000006)).getProgress());
		assertTrue(row(list.getChildAt(1)).endsWith("等待下载..."));
		// Lets the first download finish with all 2000 bytes; ad 2's turn then comes and fails,
		// leaving no video file.
		rest.countDown();
		await(() -> row(list.getChildAt(1)).endsWith("[下载失败,稍后再试]"));
		assertTrue(row(list.getChildAt(0)).endsWith("[已下载,可重复播放]"));
		assertEquals(2000, AdUtils.videoFile((AdInfo) manager.mAdsInfos.get(0)).length());
		assertTrue(!AdUtils.hasVideoFile((AdInfo) manager.mAdsInfos.get(1)));
		slow.stop(0);
	}

	@Test
	public void everyPointsBadgeFlipsThenTurnsBack() throws Exception {
		ListView list = list(showList());
		// Two seconds of main-looper time let every badge flip and turn back, so the last
		// animation on each is the return from 180 to 0 degrees, already ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int i = 0; i < 2; i++) {
			Rotate3dAnimation back = (Rotate3dAnimation) list.getChildAt(i).findViewById(10000003).getAnimation();
			assertEquals(180, back.fromDegrees, 0);
			assertEquals(0, back.toDegrees, 0);
			assertTrue(back.hasEnded());
		}
	}

	@Test
	public void bitmapLoaderLoadsAssetsOrABlankAndScalesByDensity() {
		Bitmap icon = BitmapLoader.loadBitmap(activity, "kuguo_video_res/default_video_icon.png");
		assertEquals(48, icon.getWidth());
		// A missing asset still yields a bitmap, 50 px high.
		assertEquals(50, BitmapLoader.loadBitmap(activity, "missing.png").getHeight());
		// As decoded on a 160 dpi device, which scales to 160 * 160 / 240 = 106 dpi: 48 px show as 32.
		icon.setDensity(160);
		assertEquals(32, BitmapLoader.createScaledDrawable(activity, icon).getIntrinsicWidth());
	}

	/**
	 * Returns the bitmap in a row's ImageView, so tests can compare it by identity with the
	 * adapter's default icon.
	 */
	private static Bitmap icon(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(10000000)).getDrawable()).getBitmap();
	}
}
