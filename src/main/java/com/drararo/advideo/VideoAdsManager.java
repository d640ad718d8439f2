/*
 * The constructor starts AdsInfoLoader and hands any stored feedback text to a FeedbackUrlThread.
 * showAdList waits for the loader on its own thread and builds the list dialog on the UI thread. A
 * tapped row either plays its downloaded video in a full-screen dialog or queues its download, and
 * the list is redrawn on each change. release dismisses both dialogs and frees the adapter.
 */
package com.drararo.advideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drararo.advideo.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's entry: made by the host app, it loads the ad list and resends stored feedback;
 * showAdList shows the ads, and a tapped ad is downloaded or played.
 */
public class VideoAdsManager {
	Context mContext;
	/**
	 * Read only after loader has finished; null is shown as an empty list.
	 */
	List mAdsInfos;

	final AdStateHolder adState = new AdStateHolder();
	final AdsInfoLoader loader;
	AdListAdapter adapter;
	Dialog listDialog;
	Dialog playDialog;

	public VideoAdsManager(Context context){
		mContext = context;
		loader = new AdsInfoLoader(this);
		loader.start();
		// Taking the records clears them from storage, so the feedback thread holds their only
		// copy.
		String records = AdUtils.takeRecords(context);
		if(records.length() > 0)
			new FeedbackUrlThread(this, records).start();
	}

	void setProperties(AdRequest2 request){
		request.deviceData = DeviceInfo.getDeviceData(mContext);
	}

	/**
	 * Shows the loaded ads in a dialog once the loader is done; it waits off the main thread.
	 */
	public void showAdList(final Activity activity){
		new Thread(){
			public void run(){
				try{
					// If the wait is interrupted, the list shows whatever the loader had by then.
					loader.join();
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				activity.runOnUiThread(new Runnable(){
					public void run(){
						showListDialog(activity);
					}
				});
			}
		}.start();
	}

	private void showListDialog(final Activity activity){
		final AdListAdapter shown = new AdListAdapter(activity);
		shown.setAds(mAdsInfos != null ? mAdsInfos : new ArrayList());
		// Kept so that release can recycle it.
		adapter = shown;
		ListView list = new ListView(activity);
		list.setAdapter(shown);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView parent, View view, int pos, long id){
				AdInfo info = (AdInfo)shown.getItem(pos);
				// The video file exists only once a download has finished, because DownloadTask
				// renames it into place whole.
				if(AdUtils.hasVideoFile(info)){
					play(activity, info);
				}else{
					// Needs DownloadManager.newInstance to have run first, or getInstance returns
					// null.
					DownloadManager.getInstance().addTask(info.videoUrl, AdUtils.videoFile(info), info, new Runnable(){
						public void run(){
							shown.notifyDataSetChanged();
						}
					});
				}
			}
		});
		listDialog = new AlertDialog.Builder(activity).setTitle("视频广告").setView(list).create();
		listDialog.setOnShowListener(new DialogInterface.OnShowListener(){
			public void onShow(DialogInterface dialog){
				// The flips start only once the dialog is on screen.
				shown.playFlipAnimations();
			}
		});
		listDialog.show();
	}

	private void play(Activity activity, AdInfo info){
		final VideoAdsView view = new VideoAdsView(activity, this, info, new AdEventListener(this));
		playDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		playDialog.setContentView(view);
		playDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			// Cancelling the dialog stops playback, and the ad counts as ignored.
			public void onCancel(DialogInterface dialog){
				view.stop();
				view.callback.onIgnore();
			}
		});
		playDialog.show();
	}

	/**
	 * Reports feedback of an ad: type 1 it was watched to the end, 2 it was clicked.
	 */
	void feedback(int adId, int type){
		new FeedbackThread(this, adId, type).start();
	}

	void release(){
		if(playDialog != null)
			playDialog.dismiss();
		if(listDialog != null)
			listDialog.dismiss();
		if(adapter != null)
			adapter.recycle();
		// Each field is nulled after use, so a second call does nothing.
		playDialog = null;
		listDialog = null;
		adapter = null;
	}
}
