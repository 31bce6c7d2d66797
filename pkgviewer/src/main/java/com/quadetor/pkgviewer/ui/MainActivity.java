/*
 * Shows installed packages in two tabs backed by PackageListController and SharedListController,
 * both reached as singletons through getInstance(null). The activity registers as their
 * CacheChangeListener, so each onDataChanged recounts the selected entries in both lists and
 * slides the action menu aside while any exist. Copying builds one text line per selected entry
 * from both lists, adds a label looked up by package name in packageLabels, and puts the text on
 * the clipboard. A search loader with id 2 is refreshed on every resume, and jumpToMatch moves to
 * the tab and list row that hold a chosen name.
 */
package com.quadetor.pkgviewer.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quadetor.pkgviewer.R;
import com.quadetor.pkgviewer.ui.adapter.CacheChangeListener;
import com.quadetor.pkgviewer.ui.adapter.MainPagerAdapter;
import com.quadetor.pkgviewer.ui.model.AppEntry;
import com.quadetor.pkgviewer.ui.fragment.PackageListController;
import com.quadetor.pkgviewer.ui.fragment.SharedListController;
import com.quadetor.pkgviewer.ui.util.DimensUtil;
import com.quadetor.pkgviewer.ui.util.PackageMapLoader;
import com.quadetor.pkgviewer.ui.widgets.FloatingActionButton;
import com.quadetor.pkgviewer.ui.widgets.FloatingActionMenu;
import com.quadetor.pkgviewer.ui.widgets.search.SearchResultAdapter;
import com.quadetor.pkgviewer.ui.widgets.search.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, CacheChangeListener {

	ViewPager viewPager;
	SearchView searchView;
	SearchResultAdapter searchAdapter;
	List searchResults;
	FloatingActionMenu actionMenu;

	private FragmentManager fragmentManager;
	private MainPagerAdapter pagerAdapter;
	private PackageMapLoader packageLoader;

	private TabLayout tabLayout;

	private String[] tabTitles = null;

	/**
	 * These indices must follow the order of tabTitles given to the pager adapter.
	 */
	private final int packageTabIndex = 0;
	private final int sharedTabIndex = 1;

	private int searchTheme = 0;
	private int searchStyle = 0;

	private ClipboardManager clipboardManager;

	private Toolbar toolbar;

	/**
	 * Guards animateMenu so repeated calls with the same action neither restart the animation nor
	 * swap the icon again.
	 */
	boolean menuExpanded = false;

	private FloatingActionButton feedbackButton;
	private FloatingActionButton rateButton;

	private Map packageLabels;

	/**
	 * Moves the action menu aside and marks it active (0), or moves it back (1).
	 * @param act
	 */
	private void animateMenu(int act) {
		int width = getResources().getDisplayMetrics().widthPixels;

		switch (act) {
		case 0:
			if(!menuExpanded) {
				menuExpanded = true;

				actionMenu.close(true);
				// For example, with a width of 1080 px and 41 dp converting to 100 px, dest is 540
				// - (1080 - 100) = -440, sliding the menu 440 px left.
				int dest = (int) (width/2 - (width - DimensUtil.dpToPx(this, 41)));
				actionMenu.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_options_normal_active));
				actionMenu.animate().translationX(dest).setDuration(300).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
			}
			break;

		case 1:
			if(menuExpanded) {
				menuExpanded = false;
				actionMenu.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_options_normal));
				actionMenu.animate().translationX(0).setDuration(300).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
			}
			break;
		}
	}

	/**
	 * Switches to the tab holding the given name and scrolls its list to it
	 * @param selectedName
	 */
	void jumpToMatch(CharSequence selectedName) {
		if(!TextUtils.isEmpty(selectedName)) {
			// The package list is checked first, so a name present in both lists selects the
			// package tab. getPackageIndex maps the name to the row position passed to
			// setSelection.
			if(PackageListController.getInstance(null).hasMatch(selectedName)) {
				if (viewPager.getCurrentItem() != packageTabIndex) {
					viewPager.setCurrentItem(packageTabIndex);
				}
				PackageListController.getInstance(null).getListView().setSelection(PackageListController.getInstance(null).getPackageIndex().get(selectedName.toString()));
			} else if(SharedListController.getInstance(null).hasMatch(selectedName)) {
				if (viewPager.getCurrentItem() != sharedTabIndex) {
					viewPager.setCurrentItem(sharedTabIndex);
				}
				SharedListController.getInstance(null).getListView().setSelection(SharedListController.getInstance(null).getPackageIndex().get(selectedName.toString()));
			}
		}
	}

	final void onCopyRequested() {
		copyAppList();
	}

	private StringBuilder buildCopyText() {
		StringBuilder sb = new StringBuilder();
		// Entries from the package tab come first, then those from the shared tab.
		sb.append(formatEntries(PackageListController.getInstance(null).getSelectedEntries()));
		sb.append(formatEntries(SharedListController.getInstance(null).getSelectedEntries()));

		return sb;
	}


	private void openMarket() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.error_no_app, Toast.LENGTH_SHORT).show();
		}
	}

	private void sendFeedbackEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			// Shows a toast instead of failing when no app handles the mailto URI.
			Toast.makeText(this, R.string.error_no_app, Toast.LENGTH_SHORT).show();
		}
	}

	public StringBuilder formatEntries(Map<String, AppEntry> appList) {
		StringBuilder sb = new StringBuilder();
		if(appList != null && appList.size() > 0) {
			for(AppEntry entry : appList.values()) {
				// packageLabels is loaded at the end of onCreate, so formatting relies on that
				// load having run.
				sb.append(getString(R.string.info_entry_format, entry.getName(), entry.getPackageName(), packageLabels.get(entry.getPackageName())) + "\n");
			}
		}
		return sb;
	}

	public void copyAppList() {
		StringBuilder sb = buildCopyText();
		// An empty builder means neither list has a selection, and the clipboard is then left
		// untouched.
		if (sb == null || sb.length() == 0) {
			Toast.makeText(this, getString(R.string.list_empty), Toast.LENGTH_SHORT).show();
			return;
		}

		ClipData clip = ClipData.newPlainText("" + System.currentTimeMillis(),
				sb.toString());
		clipboardManager.setPrimaryClip(clip);
		Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDataChanged() {
		// Sums both selection sizes; for example 0 + 3 = 3 moves the menu aside, and 0 + 0 moves
		// it back.
		if (PackageListController.getInstance(null).getSelectedEntries().size() +
				SharedListController.getInstance(null).getSelectedEntries().size() > 0) {
			animateMenu(0);
		} else {
			animateMenu(1);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the open search view first, then the open action menu, and only then leaves
		// the screen.
		if (searchView.isOpen()) {
			searchView.close(true);
		} else if (actionMenu.isOpen()) {
			actionMenu.close(true);

		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_feedback:
			sendFeedbackEmail();
			break;
		case R.id.call_me_back:
			openMarket();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate view
		setContentView(getLayoutInflater().inflate(R.layout.activity_main, null));

		// Set up actionbar
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
		setSupportActionBar(toolbar);

		// Initialize the package loader
		packageLoader = new PackageMapLoader(this);

		// Tab layout and view pager
		fragmentManager = getSupportFragmentManager();
		clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

		tabLayout = findViewById(R.id.tab_layout);
		viewPager = findViewById(R.id.tab_container);
		actionMenu = findViewById(R.id.menu);
		feedbackButton = findViewById(R.id.call_feedback);
		rateButton = findViewById(R.id.call_me_back);
		// search view
		searchView = findViewById(R.id.searchView);

		// Add tab title
		tabTitles = new String[] {getString(R.string.tab_pkg_title), getString(R.string.tab_sharedpkg_title)};

		pagerAdapter = new MainPagerAdapter(this, fragmentManager,
				tabTitles);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(packageTabIndex);

		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// Switches the pager when a tab is chosen, alongside the link made by setupWithViewPager.
		tabLayout.setOnTabSelectedListener(new TabSelectListener(this));
		tabLayout.setSelectedTabIndicatorHeight((int) DimensUtil.dpToPx(this, 4));

		actionMenu.setClosedOnTouchOutside(true);
		feedbackButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		searchView.setStyle(searchStyle);
		searchView.setTheme(searchTheme);
		searchResults = new ArrayList();
		searchAdapter = new SearchResultAdapter(this, new ArrayList(), searchResults, searchTheme);
		searchAdapter.setListener(new ResultSelectListener(this));
		searchView.setAdapter(searchAdapter);

		// Start the search loader with id 2
		getSupportLoaderManager().initLoader(2, null, new SearchLoaderCallback(this, this));

		// Clicks of the menu button
		actionMenu.getMenuButton().setOnClickListener(new MenuButtonClickListener(this));

		// Register
		PackageListController.getInstance(null).addListener(this);
		SharedListController.getInstance(null).addListener(this);
		// Loaded last; formatEntries reads these labels when copying.
		packageLabels = new PackageMapLoader(this).load();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the search item is handled here; every other item falls through to the superclass
		// result.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_search:
			searchView.open(true);
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refresh the search loader started in onCreate
		Loader loader = getSupportLoaderManager().getLoader(2);
		// The null check covers the case where no loader with id 2 exists.
		if(loader != null) {
			loader.onContentChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
