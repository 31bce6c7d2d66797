/*
 * Feeds the search suggestions: a loader reads every installed application's label off the main
 * thread, and the result replaces the contents of the activity's searchAdapter; a reset empties
 * it.
 */
package com.quadetor.pkgviewer.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.quadetor.pkgviewer.ui.util.PackageMapLoader;

import java.util.ArrayList;
import java.util.List;

class SearchLoaderCallback implements LoaderManager.LoaderCallbacks<List<String>> {
	private final MainActivity activity;

	SearchLoaderCallback(Context context, MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public Loader<List<String>> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<List<String>>(activity) {
			@Override
			protected void onStartLoading() {
				// AsyncTaskLoader does nothing on start by default, so without this call no load
				// would run; it also makes every start read the installed apps again.
				forceLoad();
			}

			@Override
			public List<String> loadInBackground() {
				// Only the label values are kept, so two apps with one label give two equal
				// suggestions, in HashMap order.
				return new ArrayList<>(new PackageMapLoader(getContext()).load().values());
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<List<String>> loader, List<String> labels) {
		// Clearing first makes a reload replace the list instead of appending to it.
		activity.searchAdapter.clear();
		activity.searchAdapter.addAll(labels);
	}

	@Override
	public void onLoaderReset(Loader<List<String>> loader) {
		activity.searchAdapter.clear();
	}
}
