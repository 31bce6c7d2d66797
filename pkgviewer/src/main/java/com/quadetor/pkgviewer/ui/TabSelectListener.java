/*
 * Keeps the pager in step with the tabs: selecting a tab moves the activity's viewPager to the
 * page at the tab's position, while unselect and reselect do nothing.
 */
package com.quadetor.pkgviewer.ui;

import android.support.design.widget.TabLayout;

class TabSelectListener implements TabLayout.OnTabSelectedListener {
	private final MainActivity activity;

	TabSelectListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		activity.viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}
}
