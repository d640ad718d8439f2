/*
 * Asserts nothing: it prints the window's full-screen and no-title flags, then the view tree under
 * the content root, for someone to read.
 */
package com.dortevo.mineralvalley;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the game in its host, Robolectric: a second of frames, then what is on screen. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		MineralMineActivity activity = Robolectric.setupActivity(MineralMineActivity.class);
		// Advances the main looper's clock by one second, so frames and posted work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("full screen: " + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
				+ ", no title: " + activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		// Prints class, size, position and visibility, such as FrameLayout 480x800 at 0,0 visible,
		// and for an AdView whether an ad is loaded.
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
				+ " at " + view.getLeft() + "," + view.getTop() + (view.getVisibility() == View.VISIBLE ? " visible" : " invisible")
				+ (view instanceof AdView ? (((AdView) view).isReady() ? ", ad loaded" : ", no ad") : ""));
		// Depth first, with two more spaces of indent per level.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
