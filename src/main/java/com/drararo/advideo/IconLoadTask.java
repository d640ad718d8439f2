/*
 * One task per bound row: doInBackground downloads and decodes the icon off the main thread, and
 * onPostExecute caches it and shows it on the main thread.
 */
package com.drararo.advideo;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.drararo.advideo.download.DownloadTask;

import java.io.File;

/**
 * Downloads an ad's icon to its icon file and shows it in the row's thumbnail, caching it under its
 * video's id; when it can't, the thumbnail keeps the default icon that bindView gave it. A recycled
 * thumbnail shows only the icon of the last task made for it.
 */
class IconLoadTask extends AsyncTask {
	final AdListAdapter adapter;
	final AdInfo info;
	final ImageView thumbnail;

	IconLoadTask(AdListAdapter adapter, int pos, AdInfo info, ImageView thumbnail){
		this.adapter = adapter;
		this.info = info;
		this.thumbnail = thumbnail;
		// A later task for the same recycled thumbnail overwrites this tag, which is how
		// onPostExecute knows it has lost the row.
		thumbnail.setTag(this);
	}

	@Override
	protected Object doInBackground(Object... params) {
		File icon = AdUtils.iconFile(info);
		// Runs the download inline on this background thread and outside DownloadManager, so icons
		// never enter its active or failed lists and onChange does nothing.
		DownloadTask task = new DownloadTask(info.iconUrl, icon, info);
		task.run();
		if(task.getStatus() != DownloadTask.DONE)
			return null;
		return AdUtils.loadBitmap(adapter.context, icon.getPath(), false);
	}

	@Override
	protected void onPostExecute(Object result) {
		Bitmap bmp = (Bitmap)result;
		if(bmp == null)
			return;
		if(adapter.iconCache != null)
			adapter.iconCache.put(info.videoId, bmp);
		if(thumbnail.getTag() == this)
			thumbnail.setImageBitmap(bmp);
	}
}
