/*
 * Helper for the tests: install registers a fake package with a label, a version and flags, and
 * launch installs three apps before the activity starts, so the pages find them when they load.
 * list finds a page's ListView by the tab index in its arguments.
 */
package com.jalberix.pkg.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the host: installs apps, starts MainActivity, prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static void install(String label, String version, int flags) {
        PackageInfo info = new PackageInfo();
        // The package name comes from the label; for example, "Alpha" gives "com.alpha", which the
        // copy and CSV tests expect.
        info.packageName = "com." + label.toLowerCase();
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        // A non-localised label makes loadLabel return this text as it is.
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_SYSTEM here decides whether the app lands on tab 1 or on tab 0.
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static MainActivity launch() {
        install("Alpha", "1.0", 0);
        install("Beta", "2.0", 0);
        install("Gamma", "3.0", ApplicationInfo.FLAG_SYSTEM);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ListView list(MainActivity activity, int tab) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Returns null when no page with that tab index has been created yet.
            if (page.requireArguments().getInt("tab") == tab) {
                return ((ListFragment) page).getListView();
            }
        }
        return null;
    }

    @Test
    public void show() {
        MainActivity activity = launch();
        System.out.println(activity.binding.toolbar.getTitle());
        for (int tab = 0; tab < 2; tab++) {
            System.out.println(activity.binding.tabLayout.getTabAt(tab).getText());
            ListView rows = list(activity, tab);
            for (int row = 0; row < rows.getCount(); row++) {
                System.out.println("  [ ] " + rows.getItemAtPosition(row));
            }
        }
    }
}
