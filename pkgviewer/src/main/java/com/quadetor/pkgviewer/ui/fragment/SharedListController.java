package com.quadetor.pkgviewer.ui.fragment;

import android.content.Context;

public class SharedListController extends ListController {
	private static SharedListController instance;

	public static SharedListController getInstance(Context context) {
		if (context != null) {
			instance = new SharedListController();
			instance.load(context, true);
		}
		return instance;
	}
}
