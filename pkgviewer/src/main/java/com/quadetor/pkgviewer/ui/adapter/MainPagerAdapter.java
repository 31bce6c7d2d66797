/*
 * Supplies the two pages of the main pager from the controllers' getInstance: the list of packages
 * without a shared user id is page 0, and the list of those with one is page 1.
 */
package com.quadetor.pkgviewer.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quadetor.pkgviewer.ui.fragment.PackageListController;
import com.quadetor.pkgviewer.ui.fragment.SharedListController;

public class MainPagerAdapter extends FragmentPagerAdapter {
	private final Fragment[] pages;
	private final String[] titles;

	public MainPagerAdapter(Context context, FragmentManager fragmentManager, String[] titles) {
		super(fragmentManager);
		// Titles are read by position, so the array needs at least two entries in page order, or
		// getPageTitle throws.
		this.titles = titles;
		// Both fragments are made once per adapter, and getItem hands back the same objects each
		// time.
		pages = new Fragment[] {PackageListController.getInstance(context), SharedListController.getInstance(context)};
	}

	@Override
	public Fragment getItem(int position) {
		return pages[position];
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
