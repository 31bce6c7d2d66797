/*
 * Page for packages without a shared user id. Each constructor call stores itself statically.
 * getInstance reuses that instance when given null or the activity it is attached to, and
 * otherwise builds a new one.
 */
package com.quadetor.pkgviewer.ui.fragment;

import android.content.Context;

public class PackageListController extends ListController {
	private static PackageListController instance;

	public PackageListController() {
		super(false);
		instance = this;
	}

	public static PackageListController getInstance(Context context) {
		// With null it returns the last instance built, which is null if none exists yet.
		return context == null || instance != null && instance.getActivity() == context ? instance : new PackageListController();
	}
}
