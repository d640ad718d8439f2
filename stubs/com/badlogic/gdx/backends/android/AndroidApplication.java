package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;

/**
 * Stand-in for libGDX's Android backend, whose renderer needs native libraries. The game view is a
 * plain solid view; the listener gets create(), then render() about 60 times a second on the main
 * looper while the activity lives, and pause(), resume() and dispose() with the activity.
 */
public class AndroidApplication extends Activity {
	private ApplicationListener listener;
	private Handler frames = new Handler(Looper.getMainLooper());
	private Runnable frame = new Runnable() {
		public void run() {
			listener.render();
			frames.postDelayed(this, 16);
		}
	};

	/**
	 * Ignores useGL2 and calls create() at once here; libGDX calls it on its render thread once
	 * the GL surface exists.
	 */
	public View initializeForView(ApplicationListener listener, boolean useGL2) {
		this.listener = listener;
		View view = new View(this);
		view.setBackgroundColor(Color.rgb(60, 40, 20));
		listener.create();
		frames.post(frame);
		return view;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (listener != null)
			listener.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listener != null)
			listener.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		frames.removeCallbacks(frame);
		if (listener != null)
			listener.dispose();
	}
}
