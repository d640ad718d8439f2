/*
 * Joins the two halves of a badge flip: the listener sits on the forward animation of view, and
 * only its end matters, when it hands the same view to adapter.playReverseFlip; repeats and starts
 * are ignored.
 */
package com.drararo.advideo;

import android.view.View;
import android.view.animation.Animation;

/**
 * Turns a flipped badge back once its flip ends.
 */
class FlipAnimationListener implements Animation.AnimationListener {
	final AdListAdapter adapter;
	final View view;

	FlipAnimationListener(AdListAdapter adapter, View view){
		this.adapter = adapter;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		adapter.playReverseFlip(view);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
