/*
 * Checks for a newer build and installs it. hasUpdate fetches version JSON over a blocking network
 * read and compares it with the installed versionCode, storing the download URL when they differ.
 * update then enqueues the APK with DownloadManager and registers a receiver for completion. The
 * receiver looks up the local file for the matching download id and passes it to installApk.
 * installApk opens the installer only when the file's package name and signatures match this
 * app's. The needUpdate, apkURL, fileID and receiver fields carry state between these steps.
 */
package com.alsavel.poem.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateManager {
	/**
	 * Set by hasUpdate or setApkURL; update downloads from this URL.
	 */
	private String apkURL = "";
	private Context context = null;
	private boolean needUpdate = false;
	/**
	 * Id of the most recently enqueued download; the receiver ignores completion broadcasts for
	 * any other id.
	 */
	private long fileID = 0;
	private String versionInfo = "";
	private BroadcastReceiver receiver = null;
	
	
	public UpdateManager(Context context) { 
		this.context = context;
	}
	
	public String getApkURL() {
		return apkURL;
	}

	public void setApkURL(String apkURL) {
		this.apkURL = apkURL;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
	
	/**
	 * Expects {"errno":0,"data":{"version":N,"downloadurl":"..."}}. Any remote version that
	 * differs from the installed one counts as an update, whether higher or lower: with 12
	 * installed, a remote 11 still returns true. A failed fetch, a nonzero errno or a missing key
	 * returns false.
	 */
	public boolean hasUpdate(String versionURL) {
		boolean update = false;
		String data = getPage(versionURL);
		if (data != null) {
			try {
				System.out.println(data);
				JSONTokener jsonParser = new JSONTokener(data);
				JSONObject obj = new JSONObject(jsonParser);
				if (obj.getInt("errno") == 0) {
					obj = obj.getJSONObject("data");
					int version = this.getVersion(context);

					if (version != obj.getInt("version")) {
						needUpdate = true;
						apkURL = obj.getString("downloadurl");
						update = true;
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return update;
	}
	
	@SuppressLint("NewApi")
	public void update() {
		// Does nothing unless hasUpdate or setNeedUpdate set the flag.
		if (needUpdate) {
			IntentFilter downloadCompleteFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			// The receiver is registered before the download is enqueued, so the completion
			// broadcast cannot arrive first. One receiver serves every call; it unregisters itself
			// once the latest download completes.
			if (receiver == null) {
				receiver = new CompleteReceiver();
				context.registerReceiver(receiver, downloadCompleteFilter);
			}
			DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(apkURL);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			 // The download may use Wi-Fi or mobile data, shows a notification after it completes,
			 // and is hidden from the system Downloads UI.
			 request.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_WIFI
		            | DownloadManager.Request.NETWORK_MOBILE );
		     request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		     request.setVisibleInDownloadsUi(false);
			// This replaces any earlier id, so only the most recent download triggers an install.
			fileID = downloadManager.enqueue(request);
		}
	}
	
	@SuppressLint("NewApi")
	private class CompleteReceiver extends BroadcastReceiver {

		private DownloadManager downloadManager;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String fileName = null;
			if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
				long id = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				// For a broadcast about another download, fileName stays null and installApk
				// returns at once.
				if (id == fileID) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(id);
					downloadManager =  (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
					Cursor cursor = downloadManager.query(query);
					// If the query finds no row, fileName stays null and nothing is installed.
					if (cursor.moveToFirst()) {
						int fileNameIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
						fileName = cursor.getString(fileNameIdx);
					}
					cursor.close();
					// Unregisters through the outer context that registered the receiver; clearing
					// the field lets the next update() register a fresh one.
					UpdateManager.this.context.unregisterReceiver(this);
					receiver = null;
				}
			}
			installApk(fileName);
		}
		
	}
	
	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails.
	 */
	public int getVersion(Context context) {
		int version = 0;
		PackageManager packageManager = context.getPackageManager(); 
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Blocks until the whole response is read. Lines are joined without separators, which is fine
	 * for JSON, and any exception makes the method return null.
	 */
	public static String getPage(String address) {
		StringBuilder str = new StringBuilder();
		BufferedReader in = null;
		try {
			URL myURL = new URL(address);
			URLConnection ucon = myURL.openConnection();
			in = new BufferedReader(new InputStreamReader(ucon.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				str.append(inputLine);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str.toString();
	}
	
	/**
	 * Silently skips a null or empty path and any archive that fails the signature check.
	 */
	public void installApk(String apkName) {
		if (apkName == null || apkName.length() == 0)
			return;
		if (!isSignedAsThisApp(apkName))
			return;
		Intent intent = new Intent();
		// NEW_TASK is needed because the stored context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	public String getVersionInfo() {
		return versionInfo;
	}

	@SuppressWarnings("deprecation")
	private boolean isSignedAsThisApp(String apkName) {
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkName, PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !context.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
