/*
 * Routes the floating menu button's click: while the activity's menuExpanded flag is set it asks
 * for a copy, otherwise it toggles the action menu.
 */
package com.quadetor.pkgviewer.ui;

import android.view.View;

class MenuButtonClickListener implements View.OnClickListener {
	private final MainActivity activity;

	MenuButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.menuExpanded) {
			activity.onCopyRequested();
		} else {
			activity.actionMenu.toggle(true);
		}
	}
}
