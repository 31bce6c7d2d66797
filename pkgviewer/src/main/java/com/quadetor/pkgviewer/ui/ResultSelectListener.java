/*
 * Handles a pick in the search dropdown by jumping to the match for the field's current text and
 * then closing the field.
 */
package com.quadetor.pkgviewer.ui;

import android.view.View;
import android.widget.AdapterView;

class ResultSelectListener implements AdapterView.OnItemClickListener {
	private final MainActivity activity;

	ResultSelectListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This must run before close, because close sets the text to "" and the match would then
		// be looked up by an empty string.
		activity.jumpToMatch(activity.searchView.getText());
		activity.searchView.close(true);
	}
}
