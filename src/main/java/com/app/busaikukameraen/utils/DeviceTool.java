/*
 * Answers two device queries through one lazily created instance: whether an active network is
 * connected, and whether a package is installed.
 */
package com.app.busaikukameraen.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 端末の状態（ネットワーク、インストール済みアプリ）を調べるツール
 */
public class DeviceTool {

	private static DeviceTool tool;

	private DeviceTool() {
	}

	public static DeviceTool getInstance() {
		if (tool == null) {
			tool = new DeviceTool();
		}
		return tool;
	}

	public boolean checkNetWorkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		return info != null && info.isConnected();
	}

	public boolean apkInstalled(Context context, String packageName) {
		try {
			// The lookup throws NameNotFoundException for an unknown package; only that case maps
			// to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
