/*
 * Base page listing installed packages, split by whether they carry a shared user id. onCreate
 * reads labels through PackageMapLoader and fills the rows plus a label-to-row index.
 * onViewCreated shows the rows in a multiple-choice list. Each click updates the selection, keyed
 * by package name, and notifies every registered listener. onDestroy drops the listeners, so an
 * owner must register again with each new instance.
 */
package com.quadetor.pkgviewer.ui.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quadetor.pkgviewer.ui.adapter.CacheChangeListener;
import com.quadetor.pkgviewer.ui.model.AppEntry;
import com.quadetor.pkgviewer.ui.util.PackageMapLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ListController extends ListFragment {
	private final List<CacheChangeListener> listeners = new ArrayList<>();
	private final List<AppEntry> entries = new ArrayList<>();
	/**
	 * Keyed by label rather than package name, so two packages with one label keep only the later
	 * row.
	 */
	private final Map<String, Integer> packageIndex = new HashMap<>();
	/**
	 * Kept in insertion order, so the selection comes back in the order rows were first checked.
	 */
	private final Map<String, AppEntry> selectedEntries = new LinkedHashMap<>();
	private final boolean shared;

	ListController(boolean shared) {
		this.shared = shared;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		Map<String, String> labels = new PackageMapLoader(context).load();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			// A package is kept when having a sharedUserId matches the flag; for example, Beta
			// with "android.uid.beta" lands only on the shared page.
			if ((info.sharedUserId != null) == shared) {
				// The key is the label; a package missing from getInstalledApplications gets a
				// null label and a null key.
				packageIndex.put(labels.get(info.packageName), entries.size());
				entries.add(new AppEntry(labels.get(info.packageName), info.packageName));
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_multiple_choice, entries));
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		AppEntry entry = entries.get(position);
		// The ListView has already flipped the row's check state by the time this runs, so this
		// reads the new state.
		if (list.isItemChecked(position)) {
			selectedEntries.put(entry.getPackageName(), entry);
		} else {
			selectedEntries.remove(entry.getPackageName());
		}
		for (CacheChangeListener listener : listeners) {
			listener.onDataChanged();
		}
	}

	public void addListener(CacheChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Later clicks on this instance then notify nobody.
		listeners.clear();
	}

	public Map<String, AppEntry> getSelectedEntries() {
		// The live map is returned, so callers see later clicks.
		return selectedEntries;
	}

	public boolean hasMatch(CharSequence name) {
		return packageIndex.containsKey(name.toString());
	}

	public Map<String, Integer> getPackageIndex() {
		return packageIndex;
	}
}
