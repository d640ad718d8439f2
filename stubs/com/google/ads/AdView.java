package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the banner ad service's view: a plain solid banner of its size in dp, blue while
 * empty and orange once an ad is loaded. loadAd makes it ready at once.
 */
public class AdView extends View {
	private final AdSize size;
	private boolean ready;

	/**
	 * Ignores adUnitId, which the real view sends with its ad requests.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
		setBackgroundColor(Color.rgb(40, 60, 160));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
	}

	public void loadAd(AdRequest request) {
		ready = true;
		setBackgroundColor(Color.rgb(240, 150, 20));
	}

	public boolean isReady() {
		return ready;
	}

	public void stopLoading() {
	}

	/** Frees the banner; the stand-in holds nothing, so it only drops the loaded ad. */
	public void destroy() {
		ready = false;
	}
}
