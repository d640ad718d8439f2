/*
 * Static helpers for the ad library: where each ad's icon and video live on external storage, the
 * HTTP form request to the ad server, parsing of its JSON reply, and a feedback store in
 * SharedPreferences. Feedback counts accumulate under keys of the form adId,type and are drained
 * as text by takeRecords, whose format parseAndStoreRecords reads back. accumulateRecord and
 * takeRecords lock the class, so no count can be added between the read and the clear.
 */
package com.drararo.advideo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.drararo.advideo.image.BitmapLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AdUtils {
	private static final String RECORDS = "advideo_records";

	static void logDebug(String msg){
		Log.d("advideo", msg);
	}

	/**
	 * Rounds to the nearest pixel: 7 dip at density 1.5 is 10.5, and adding 0.5 gives 11.
	 */
	static int dipToPx(Context context, int dip){
		return (int)(dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Each ad's files live in <external storage>/download/video/<videoId>/.
	 */
	static File iconFile(AdInfo info){
		return new File(Environment.getExternalStorageDirectory() + "/download/video/" + info.videoId + "/icon.png");
	}

	static File videoFile(AdInfo info){
		return new File(Environment.getExternalStorageDirectory() + "/download/video/" + info.videoId + "/video.mp4");
	}

	static boolean hasIconFile(AdInfo info){
		return iconFile(info).exists();
	}

	static boolean hasVideoFile(AdInfo info){
		return videoFile(info).exists();
	}

	/**
	 * With fromAssets, path is handed to BitmapLoader; otherwise it is a file path, and
	 * BitmapFactory returns null when it can't decode the file.
	 */
	static Bitmap loadBitmap(Context context, String path, boolean fromAssets){
		if(fromAssets)
			return BitmapLoader.loadBitmap(context, path);
		return BitmapFactory.decodeFile(path);
	}

	static void writeConfigFile(int value){
		// Overwrites the config file beside the ad folders with the number as text; write errors
		// are only printed.
		File file = new File(Environment.getExternalStorageDirectory() + "/download/video/config");
		file.getParentFile().mkdirs();
		try{
			FileWriter out = new FileWriter(file);
			out.write(String.valueOf(value));
			out.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Posts the request form-encoded to the manifest's advideo_server and returns the response, or
	 * null when there is none.
	 */
	static InputStream sendAdRequest(AdRequest2 request, Context context){
		try{
			// A missing meta-data bundle or key fails here or at new URL and lands in the catch,
			// giving null like any network error.
			String server = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("advideo_server");
			// Strings are URL-encoded; the two numbers go in as they are.
			String body = "appId=" + URLEncoder.encode(request.appId, "UTF-8")
					+ "&requestType=" + request.requestType
					+ "&deviceData=" + URLEncoder.encode(request.deviceData, "UTF-8")
					+ "&adId=" + URLEncoder.encode(request.adId, "UTF-8")
					+ "&feedbackType=" + request.feedbackType
					+ "&feedbackData=" + URLEncoder.encode(request.feedbackData, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection)new URL(server).openConnection();
			// Connecting and each read may take up to 10 s before failing.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws here for an error status, so the caller gets either a body
			// or null; the caller closes the stream, and parseAds does so once it reads to the
			// end.
			return conn.getInputStream();
		}catch(Exception e){
			logDebug("ad request failed: " + e);
			return null;
		}
	}

	/**
	 * Reads a JSON array of ads; null when the stream is not one.
	 */
	static List parseAds(Context context, InputStream is){
		try{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = is.read(buf)) > 0)
				bytes.write(buf, 0, n);
			is.close();
			JSONArray array = new JSONArray(bytes.toString("UTF-8"));
			List ads = new ArrayList();
			for(int i = 0;i < array.length();i++){
				JSONObject o = array.getJSONObject(i);
				AdInfo info = new AdInfo();
				// videoId is required, so one ad without it makes the whole list null; the other
				// fields fall back to defaults when missing.
				info.videoId = o.getInt("videoId");
				info.title = o.optString("title");
				info.description = o.optString("description");
				info.points = o.optInt("points");
				info.duration = o.optInt("duration");
				info.size = o.optInt("size");
				info.iconUrl = o.optString("iconUrl");
				info.videoUrl = o.optString("videoUrl");
				info.url = o.optString("url");
				ads.add(info);
			}
			return ads;
		}catch(Exception e){
			logDebug("bad ad list: " + e);
			return null;
		}
	}

	/**
	 * Adds count to the stored, not yet reported, record of (adId, type).
	 */
	static synchronized void accumulateRecord(Context context, int adId, int type, int count){
		SharedPreferences records = context.getSharedPreferences(RECORDS, Context.MODE_PRIVATE);
		// Ad 7 with type 2 is stored under key 7,2; adding 2 to a stored 3 gives 5.
		String key = adId + "," + type;
		// commit writes before returning, so the count is stored when this method ends.
		records.edit().putInt(key, records.getInt(key, 0) + count).commit();
	}

	/**
	 * Stores each record of "adId,type,count;adId,type,count".
	 */
	static void parseAndStoreRecords(Context context, String records){
		String[] items = records.split(";");
		for(int i = 0;i < items.length;i++){
			// Items without exactly three fields are skipped; a field that isn't a number throws
			// NumberFormatException, leaving earlier items stored.
			String[] fields = items[i].split(",");
			if(fields.length == 3)
				accumulateRecord(context, Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
		}
	}

	/**
	 * Takes the stored records out as "adId,type,count;adId,type,count", empty when there are none.
	 */
	static synchronized String takeRecords(Context context){
		SharedPreferences records = context.getSharedPreferences(RECORDS, Context.MODE_PRIVATE);
		StringBuilder text = new StringBuilder();
		Iterator ite = records.getAll().entrySet().iterator();
		while(ite.hasNext()){
			Map.Entry e = (Map.Entry)ite.next();
			if(text.length() > 0)
				text.append(';');
			// Key 7,2 with value 5 becomes 7,2,5, the item format parseAndStoreRecords reads.
			text.append(e.getKey()).append(',').append(e.getValue());
		}
		// After the clear, the records exist only in the returned text; parseAndStoreRecords can
		// put them back.
		records.edit().clear().commit();
		return text.toString();
	}

	static boolean isAppOnTop(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List processes = am.getRunningAppProcesses();
		for(int i = 0;processes != null && i < processes.size();i++){
			ActivityManager.RunningAppProcessInfo p = (ActivityManager.RunningAppProcessInfo)processes.get(i);
			// Only the foreground importance counts; a process that is visible but not in the
			// foreground is not on top.
			if(p.processName.equals(context.getPackageName()))
				return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return false;
	}
}
