/*
 * The view owns the VideoView, a remaining-time text fed through RemainingTimeHandler on the main
 * looper, and a PlaybackTimerThread started once the video is prepared. Playback ends in one of
 * three ways, each calling stop before the AdCallback: the video finishes, the user clicks
 * through, or the manager's dialog is cancelled. stop and getStopState share this view's monitor
 * with the timer thread, and the focus handler never restarts a stopped video.
 */
package com.drararo.advideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays one ad's downloaded video with the remaining time at the top right. A tap on the video
 * leads to the advertiser's page, after the user has confirmed it once.
 */
class VideoAdsView extends RelativeLayout {
	Context mContext;
	Activity mActivity;
	VideoView mVideoView;
	TextView mVideoRemainingTime;
	RemainingTimeHandler mHandler;
	/**
	 * True from onPrepared until stop; while it is true, an unconfirmed click asks the user first.
	 */
	boolean isPlaying;
	/**
	 * When set, the next focus change is skipped and the flag is cleared.
	 */
	boolean disableFocusChangedMoment;

	final VideoAdsManager adsManager;
	final AdInfo info;
	final AdCallback callback;
	final AdStateHolder adState;
	private boolean stopped;

	VideoAdsView(Activity activity, VideoAdsManager adsManager, AdInfo info, AdCallback callback){
		super(activity);
		mContext = activity;
		mActivity = activity;
		this.adsManager = adsManager;
		this.info = info;
		this.callback = callback;
		adState = adsManager.adState;
		// Bound to the main looper, so messages sent from the timer thread are handled on the UI
		// thread.
		mHandler = new RemainingTimeHandler(this, Looper.getMainLooper());
		setBackgroundColor(Color.BLACK);

		mVideoView = new VideoView(activity);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mVideoView, p);

		mVideoRemainingTime = new TextView(activity);
		mVideoRemainingTime.setTextColor(Color.WHITE);
		p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Added after the video, so it is drawn over it.
		addView(mVideoRemainingTime, p);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			public void onPrepared(MediaPlayer mp){
				mVideoView.start();
				isPlaying = true;
				new PlaybackTimerThread(VideoAdsView.this).start();
				callback.onStart(info);
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp){
				onVideoEnd();
			}
		});
		mVideoView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				processClickAction();
			}
		});
		// Set last, after the listeners, so preparation can't finish before onPrepared is
		// attached.
		mVideoView.setVideoPath(AdUtils.videoFile(info).getPath());
	}

	synchronized boolean getStopState(){
		return stopped;
	}

	/**
	 * Synchronized, as PlaybackTimerThread reads the state under this view's monitor.
	 */
	synchronized void stop(){
		stopped = true;
		isPlaying = false;
		mVideoView.stopPlayback();
	}

	private void onVideoEnd(){
		// Stopping first makes onWindowFocusChanged ignore the focus that the end dialog takes, so
		// the video stays stopped.
		stop();
		adsManager.feedback(info.videoId, 1);
		DialogInterface.OnClickListener complete = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				callback.onComplete();
			}
		};
		// Both the negative button and cancelling report onComplete; the positive button leads
		// through AdClickListener.
		new AlertDialog.Builder(mActivity).setMessage("广告播放完毕，去看看广告主页？")
				.setPositiveButton("去看看", new AdClickListener(this))
				.setNegativeButton("不用了", complete)
				.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog){
						callback.onComplete();
					}
				}).show();
	}

	/**
	 * While the video plays and the user has not confirmed, asks to leave the app and does nothing
	 * else; otherwise stops, reports the click and opens the advertiser's page.
	 */
	void processClickAction(){
		// Once playback has stopped or the user has confirmed, a click goes straight through.
		if(isPlaying && !adState.confirmed){
			// The dialog takes window focus, so onWindowFocusChanged pauses the video while the
			// user decides; cancel only dismisses it.
			new AlertDialog.Builder(mActivity).setMessage("将离开应用，打开广告主页，确定吗？")
					.setPositiveButton("确定", new ConfirmClickListener(this, adState))
					.setNegativeButton("取消", null).show();
			return;
		}
		// Stopping before startActivity makes the focus loss from leaving the app a no-op.
		stop();
		adsManager.feedback(info.videoId, 2);
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
		callback.onClose(info);
	}

	/**
	 * Pauses the video while the window has lost focus, to a dialog or another app, and resumes
	 * it when focus is back; the change right after a click-through is passed over.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus){
		super.onWindowFocusChanged(hasWindowFocus);
		if(disableFocusChangedMoment){
			disableFocusChangedMoment = false;
			return;
		}
		if(getStopState())
			return;
		if(hasWindowFocus)
			mVideoView.start();
		else
			mVideoView.pause();
	}
}
