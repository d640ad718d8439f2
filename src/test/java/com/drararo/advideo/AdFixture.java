/*
 * Each test gets a fresh activity, a temporary folder holding the ad list and ad 1's files, and an
 * AdServer on the port of the manifest's advideo_server, so the library's requests reach it. await
 * pumps the main looper while background threads work. showList and show open a manager's list and
 * wait for its rows, and list, find and row read the dialog's views.
 */
package com.drararo.advideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drararo.adserver.AdServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad server stand-in on the setting's port, serving two ads: ad 1 has its icon and video there,
 * ad 2 neither. Shared by the ad tests and the example.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdFixture {
	/**
	 * Single quotes become double before writing, and %1$s is filled with the server URL, so the
	 * icon and video URLs point into the folder.
	 */
	static final String ADS = "[{'videoId':1,'title':'Gold Rush','description':'Dig deep','points':5,'duration':30,'size':1536,"
			+ "'iconUrl':'%1$s1/icon.png','videoUrl':'%1$s1/video.mp4','url':'http://advertiser.example/gold'},"
			+ "{'videoId':2,'title':'Gem Hunt','description':'Find gems','points':8,'duration':15,'size':1572864,"
			+ "'iconUrl':'%1$s2/icon.png','videoUrl':'%1$s2/video.mp4','url':'http://advertiser.example/gem'}]";

	Activity activity;
	File folder;
	AdServer server;
	int port;

	@Before
	public void startServer() throws Exception {
		activity = Robolectric.setupActivity(Activity.class);
		// Read from the same meta-data as AdUtils.sendAdRequest, so the server and the library
		// agree on the address.
		String url = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("advideo_server");
		port = Uri.parse(url).getPort();
		folder = Files.createTempDirectory("ads").toFile();
		new File(folder, "1").mkdirs();
		// Formats first and then swaps the quotes, giving valid JSON in ads.json.
		Files.write(new File(folder, "ads.json").toPath(), String.format(ADS, url).replace('\'', '"').getBytes("UTF-8"));
		// Ad 1's video is 100000 zero bytes; ad 2 gets no files.
		Files.write(new File(folder, "1/video.mp4").toPath(), new byte[100000]);
		// A 48 by 48 PNG of default black pixels.
		ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "1/icon.png"));
		server = new AdServer(folder, port);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done, for up to 10 s. */
	static void await(Callable<Boolean> done) throws Exception {
		// Fails the test when done is still false after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs main-thread posts, and the sleep gives worker threads real time to
			// progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** A new manager for the activity, its ad list shown. */
	VideoAdsManager showList() throws Exception {
		return show(new VideoAdsManager(activity));
	}

	VideoAdsManager show(VideoAdsManager manager) throws Exception {
		manager.showAdList(activity);
		// Waits until the dialog exists and the ListView has laid out at least one row.
		await(() -> manager.listDialog != null && list(manager).getChildCount() > 0);
		return manager;
	}

	static ListView list(VideoAdsManager manager) {
		return (ListView) find(manager.listDialog.getWindow().getDecorView(), ListView.class);
	}

	static View find(View view, Class type) {
		// Searches depth first and stops at the first match; a matching view is returned without
		// searching its children.
		for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return type.isInstance(view) ? view : null;
	}

	/** Title, description, points and the shown status or download label of a list row. */
	static String row(View row) {
		String text = "";
		for (int id = 10000001; id <= 10000004; id++)
			text += ((TextView) row.findViewById(id)).getText() + " | ";
		View shown = ((ViewFlipper) row.findViewById(10000007)).getCurrentView();
		// The flipper's current view is either a text view or a group whose first child holds the
		// text.
		return text + ((TextView) (shown instanceof TextView ? shown : ((ViewGroup) shown).getChildAt(0))).getText();
	}
}
