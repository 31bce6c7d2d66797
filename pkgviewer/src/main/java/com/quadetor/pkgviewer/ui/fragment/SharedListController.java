/*
 * Page for packages with a shared user id, with the same pattern: each constructor call stores
 * itself statically, and getInstance(null) returns the last one built or null.
 */
package com.quadetor.pkgviewer.ui.fragment;

import android.content.Context;

public class SharedListController extends ListController {
	private static SharedListController instance;

	public SharedListController() {
		super(true);
		instance = this;
	}

	public static SharedListController getInstance(Context context) {
		return context == null || instance != null && instance.getActivity() == context ? instance : new SharedListController();
	}
}
