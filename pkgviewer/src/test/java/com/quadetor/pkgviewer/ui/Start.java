/*
 * install must come before the activity is built, because each list controller reads installed
 * packages only once, in onCreate. show prints each tab's title followed by its rows as unchecked
 * boxes, which gives a quick view of the screen that launch produces.
 */
package com.quadetor.pkgviewer.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.quadetor.pkgviewer.ui.fragment.PackageListController;
import com.quadetor.pkgviewer.ui.fragment.SharedListController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the host: installs apps, starts MainActivity, prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static void install(String label, String sharedUserId) {
		PackageInfo info = new PackageInfo();
		// The package name is "com." plus the lowercased label, so Beta becomes com.beta.
		info.packageName = "com." + label.toLowerCase();
		info.sharedUserId = sharedUserId;
		info.applicationInfo = new ApplicationInfo();
		// nonLocalizedLabel is what loadLabel returns first, so each app's label equals the given
		// text.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static MainActivity launch() {
		install("Alpha", null);
		// Only Beta gets a shared user id, so it alone lands on the shared page.
		install("Beta", "android.uid.beta");
		install("Gamma", null);
		// setup drives the activity through create, start and resume and makes it visible, so both
		// list views exist once this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void show() {
		MainActivity activity = launch();
		// getInstance(null) returns the controllers built during this launch.
		ListView[] lists = {PackageListController.getInstance(null).getListView(), SharedListController.getInstance(null).getListView()};
		for (int tab = 0; tab < 2; tab++) {
			System.out.println(activity.viewPager.getAdapter().getPageTitle(tab));
			for (int row = 0; row < lists[tab].getCount(); row++) {
				System.out.println("  [ ] " + lists[tab].getItemAtPosition(row));
			}
		}
	}
}
