/*
 * run is meant for one worker thread: it connects, streams into the .part file and renames it,
 * reporting each step through changed, which sets status before calling the onChange hook. The
 * progress fields are volatile, so other threads can poll them while the download runs.
 */
package com.drararo.advideo.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Copies a URL to a file. The file is written under a temporary name and renamed once whole, so it
 * never exists half written. onChange runs on this task's thread at each change.
 */
public class DownloadTask implements Runnable {
	/**
	 * Statuses in order of progress; DONE and FAILED are final.
	 */
	public static final int WAITING = 0;
	public static final int CONNECTING = 1;
	public static final int DOWNLOADING = 2;
	public static final int DONE = 3;
	public static final int FAILED = 4;

	private final String url;
	private final File file;
	private final Object tag;
	private volatile int status = WAITING;
	private volatile int downloadedSize;
	private volatile int totalSize;

	public DownloadTask(String url, File file, Object tag){
		this.url = url;
		this.file = file;
		this.tag = tag;
	}

	public Object getTag(){
		return tag;
	}

	public int getStatus(){
		return status;
	}

	public int getDownloadedSize(){
		return downloadedSize;
	}

	public int getTotalSize(){
		return totalSize;
	}

	protected void onChange(int status){
	}

	private void changed(int newStatus){
		// Status is set first, so getStatus inside onChange already gives the new value.
		status = newStatus;
		onChange(newStatus);
	}

	@Override
	public void run(){
		// For video.mp4 the temporary file is video.mp4.part.
		File temp = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		try{
			changed(CONNECTING);
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			// This is -1 when the server sends no length.
			totalSize = conn.getContentLength();
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(temp);
			try{
				changed(DOWNLOADING);
				byte[] buf = new byte[8192];
				int n;
				// With 8 KB reads, a 100000-byte body gives at least 13 more DOWNLOADING changes
				// after the first one.
				while((n = in.read(buf)) > 0){
					out.write(buf, 0, n);
					downloadedSize += n;
					changed(DOWNLOADING);
				}
			}finally{
				// Both streams close even when a read or write fails.
				out.close();
				in.close();
			}
			// A failed rename goes down the failure path, which deletes the temporary file.
			if(!temp.renameTo(file))
				throw new IOException("cannot rename " + temp);
			changed(DONE);
		}catch(IOException e){
			Log.d("advideo", "download failed: " + e);
			// Deletes any partial file, so a retry starts from zero.
			temp.delete();
			changed(FAILED);
		}finally{
			// Disconnect runs on every path.
			if(conn != null)
				conn.disconnect();
		}
	}
}
