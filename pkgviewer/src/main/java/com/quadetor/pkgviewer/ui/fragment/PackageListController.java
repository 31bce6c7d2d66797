package com.quadetor.pkgviewer.ui.fragment;

import android.content.Context;

public class PackageListController extends ListController {
	private static PackageListController instance;

	public static PackageListController getInstance(Context context) {
		if (context != null) {
			instance = new PackageListController();
			instance.load(context, false);
		}
		return instance;
	}
}
