/*
 * Maps each installed application's package name to its display label, asking the PackageManager
 * again on every load call.
 */
package com.quadetor.pkgviewer.ui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class PackageMapLoader {
	private final Context context;

	public PackageMapLoader(Context context) {
		this.context = context;
	}

	public Map<String, String> load() {
		PackageManager packageManager = context.getPackageManager();
		// A fresh HashMap each call, so callers may change it freely, and its order is
		// unspecified.
		Map<String, String> labels = new HashMap<>();
		for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
			// loadLabel falls back to the package name when the app has no label.
			labels.put(info.packageName, info.loadLabel(packageManager).toString());
		}
		return labels;
	}
}
