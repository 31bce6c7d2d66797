/*
 * Callback that ListController fires after every item click has updated its selection.
 */
package com.quadetor.pkgviewer.ui.adapter;

public interface CacheChangeListener {
	void onDataChanged();
}
