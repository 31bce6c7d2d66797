/*
 * Robolectric tests of the main screen, run with the three apps from Start.launch: Alpha and Gamma
 * without a shared user id, and Beta with one. The fields are built for each test instance, so
 * every test gets a fresh activity and reads both lists through the controllers' static
 * getInstance(null). Idling the main looper after clicks, and polling while loading, lets posted
 * UI work and the background label load finish before assertions run.
 */
package com.quadetor.pkgviewer.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.quadetor.pkgviewer.R;
import com.quadetor.pkgviewer.ui.fragment.PackageListController;
import com.quadetor.pkgviewer.ui.fragment.SharedListController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final MainActivity activity = Start.launch();
	/**
	 * This must run after launch, because getInstance(null) returns whichever controller was built
	 * last.
	 */
	private final ListView packages = PackageListController.getInstance(null).getListView();
	private final ListView shared = SharedListController.getInstance(null).getListView();

	private void click(ListView list, int row) {
		// Passing the row as both position and id drives onListItemClick; idling one second of
		// looper time lets delayed main-thread work run.
		list.performItemClick(null, row, row);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void awaitSuggestions(int count) throws InterruptedException {
		// Polls up to 100 times, 20 ms apart, idling the looper each round so the loader's result
		// gets delivered, then fails if the count still differs.
		for (int i = 0; i < 100 && activity.searchAdapter.getCount() != count; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(count, activity.searchAdapter.getCount());
	}

	private int icon() {
		// Gives the resource id that the menu icon's drawable was made from, so tests can tell
		// which icon is shown.
		return shadowOf(activity.actionMenu.getMenuIconView().getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launchListsPackagesBySharedUserId() {
		assertEquals(ListView.CHOICE_MODE_MULTIPLE, packages.getChoiceMode());
		// Rows follow the order of getInstalledPackages, so Gamma at row 2 depends on that order.
		assertEquals("Gamma", packages.getItemAtPosition(2).toString());
		assertEquals(1, shared.getCount());
		assertEquals("Beta", shared.getItemAtPosition(0).toString());
	}

	@Test
	public void selectionMovesActionMenuAside() {
		click(packages, 1);
		// Checking one package row should slide the menu left and switch to the active icon.
		assertTrue(activity.actionMenu.getTranslationX() < 0);
		assertEquals(R.drawable.ic_menu_options_normal_active, icon());
		click(shared, 0);
		// After Beta is checked and package row 1 is unchecked, one selection remains, which keeps
		// menuExpanded set.
		click(packages, 1);
		assertTrue(activity.menuExpanded);
		click(shared, 0);
		// Unchecking Beta empties both selections, so the icon should go back to normal.
		assertEquals(R.drawable.ic_menu_options_normal, icon());
		PackageListController old = PackageListController.getInstance(null);
		activity.recreate();
		shadowOf(getMainLooper()).idle();
		click(PackageListController.getInstance(null).getListView(), 1);
		// onDestroy cleared the old controller's listeners, so this stale click notifies nobody,
		// and the launched activity object must still read false.
		old.onListItemClick(packages, null, 1, 1);
		assertFalse(activity.menuExpanded);
	}

	@Test
	public void copyPutsPackagesThenSharedOnClipboard() {
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		activity.copyAppList();
		// With nothing selected, copying should only toast and leave the clipboard empty.
		assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
		assertFalse(clipboard.hasPrimaryClip());
		click(shared, 0);
		click(packages, 1);
		// menuExpanded is now set, so this click copies instead of toggling the menu.
		activity.actionMenu.getMenuButton().performClick();
		// Packages come before shared ones although Beta was clicked first; each line reads label,
		// package name, label.
		assertEquals("Alpha, com.alpha, Alpha\nBeta, com.beta, Beta\n", clipboard.getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void suggestionsRefreshOnResumeAndPickJumpsToPackage() throws Exception {
		// Four labels means Start's three apps plus one more installed application.
		awaitSuggestions(4);
		Start.install("Delta", null);
		// Installing Delta and resuming should load the labels again, giving five.
		activity.onResume();
		awaitSuggestions(5);
		// With threshold 1, the prefix "Be" should filter the list down to Beta alone.
		activity.searchView.setText("Be");
		awaitSuggestions(1);
		activity.searchView.showDropDown();
		((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertFalse(activity.searchView.isOpen());
	}

	@Test
	public void feedbackMails() {
		activity.findViewById(R.id.call_feedback).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("Feedback", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		// From here the shadow refuses intents that no activity handles, so the second click
		// should toast instead of starting mail.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.call_feedback).performClick();
		assertEquals("No app found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateOpensMarketOrToasts() {
		activity.findViewById(R.id.call_me_back).performClick();
		// The store link is expected to carry this app's own package id.
		assertEquals("market://details?id=com.quadetor.pkgviewer", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.call_me_back).performClick();
		assertEquals("No app found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesSearchThenMenuThenLeaves() {
		activity.searchView.open(true);
		// Back should first close an open search, then an open menu, and only then finish the
		// activity.
		activity.onBackPressed();
		assertFalse(activity.searchView.isOpen());
		activity.actionMenu.open(false);
		// Idling lets the menu's posted open and close work run before its state is checked.
		shadowOf(getMainLooper()).idle();
		activity.onBackPressed();
		shadowOf(getMainLooper()).idle();
		assertFalse(activity.actionMenu.isOpen());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void secondTabShowsSharedPackages() {
		((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
		assertEquals(1, activity.viewPager.getCurrentItem());
	}
}
