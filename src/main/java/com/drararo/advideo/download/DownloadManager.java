/*
 * addTask wraps each download in a DownloadTask whose onChange posts to the main thread, where the
 * lists are updated and the caller's Runnable runs. The instance is a static set by newInstance;
 * getInstance returns null until then.
 */
package com.drararo.advideo.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued downloads one at a time on a worker thread. The task lists change on the main thread
 * only, where the list rows read them: a finished task leaves the active list and a failed one
 * moves to the failed list.
 */
public class DownloadManager {
	private static DownloadManager instance;

	private final Handler mainHandler;
	/**
	 * A single thread runs tasks one after another, in the order they were queued.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final List activeTasks = new ArrayList();
	private final List failedTasks = new ArrayList();

	private DownloadManager(Context context){
		mainHandler = new Handler(context.getMainLooper());
	}

	public static DownloadManager getInstance(){
		return instance;
	}

	public static DownloadManager newInstance(Context context){
		instance = new DownloadManager(context);
		return instance;
	}

	/**
	 * This is the live list, not a copy; read it on the main thread only.
	 */
	public List getActiveTasks(){
		return activeTasks;
	}

	public List getFailedTasks(){
		return failedTasks;
	}

	/**
	 * Queues a download of url to file; onChange runs on the main thread after each change of the
	 * task. Call on the main thread. A new try of a tag drops its earlier failed task.
	 */
	public void addTask(String url, File file, Object tag, final Runnable onChange){
		// Goes backwards so removals don't skip entries; tags match by identity, one AdInfo per
		// ad.
		for(int i = failedTasks.size() - 1;i >= 0;i--){
			if(((DownloadTask)failedTasks.get(i)).getTag() == tag)
				failedTasks.remove(i);
		}
		DownloadTask task = new DownloadTask(url, file, tag){
			protected void onChange(final int status){
				final DownloadTask self = this;
				mainHandler.post(new Runnable(){
					public void run(){
						if(status == DONE || status == FAILED)
							activeTasks.remove(self);
						if(status == FAILED)
							failedTasks.add(self);
						// Runs after the lists have changed, so it sees the task's new place;
						// DOWNLOADING posts arrive once per chunk and leave the lists alone.
						onChange.run();
					}
				});
			}
		};
		// The task is listed before it is queued, both on the main thread, so no posted change can
		// come before the task is in the list.
		activeTasks.add(task);
		worker.execute(task);
	}
}
