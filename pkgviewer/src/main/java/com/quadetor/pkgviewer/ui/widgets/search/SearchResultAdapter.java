/*
 * One-line dropdown adapter over suggestion strings that also holds a click listener;
 * SearchView.setAdapter reads that listener, so setListener must come first.
 */
package com.quadetor.pkgviewer.ui.widgets.search;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<String> {
	AdapterView.OnItemClickListener listener;

	public SearchResultAdapter(Context context, List<?> results, List<String> items, int theme) {
		super(context, android.R.layout.simple_dropdown_item_1line, items);
	}

	public void setListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}
}
