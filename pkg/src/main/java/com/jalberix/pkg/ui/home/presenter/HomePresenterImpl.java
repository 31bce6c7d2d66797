/*
 * Builds the per-tab app lists from installed packages and writes the checked ones to a CSV file.
 * loadApps puts apps with the system flag on tab 1 and all other apps on every other tab. refresh
 * collects every tab and hands the result to the activity, which must implement DataListener, or
 * the cast throws. exportCsv stops when the storage permission is missing, so the caller has to
 * call it again once the permission is granted.
 */
package com.jalberix.pkg.ui.home.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.jalberix.pkg.ui.home.listener.DataListener;
import com.jalberix.pkg.ui.model.ClipEntry;
import com.jalberix.pkg.ui.widgets.Pair;
import com.jalberix.pkg.utility.PermissionUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePresenterImpl implements HomePresenter {
    private final Activity activity;
    /**
     * Number of tabs refresh scans. Only tab 1 lists system apps, so a tab 2 would repeat the user
     * apps.
     */
    private final int pageCount;

    public HomePresenterImpl(Activity activity, int pageCount) {
        this.activity = activity;
        this.pageCount = pageCount;
    }

    public static List<ClipEntry> loadApps(Context context, int tab) {
        PackageManager packageManager = context.getPackageManager();
        List<ClipEntry> apps = new ArrayList<>();
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            // Example: Gamma has FLAG_SYSTEM, so the comparison is true == (tab == 1), and Gamma
            // appears only on tab 1. Alpha, with no flags, appears on tab 0.
            if (((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) == (tab == 1)) {
                // The label is loaded through PackageManager, so it is the display name used for
                // the lists and for search.
                apps.add(new ClipEntry(info.applicationInfo.loadLabel(packageManager).toString(), info.versionName, info.packageName));
            }
        }
        return apps;
    }

    @Override
    public void refresh() {
        List<Object> apps = new ArrayList<>();
        Map<CharSequence, Integer> tabs = new HashMap<>();
        for (int tab = 0; tab < pageCount; tab++) {
            for (ClipEntry entry : loadApps(activity, tab)) {
                apps.add(entry);
                // A name that occurs on two tabs keeps the later tab; for example, the same label
                // on tabs 0 and 1 maps to 1.
                tabs.put(entry.getName(), tab);
            }
        }
        ((DataListener) activity).onSearchResults(new Pair<>(apps, tabs));
    }

    @Override
    public void exportCsv(Activity activity, Map<Integer, Map<String, ClipEntry>> checkedData) {
        // Without the permission, this requests it and returns, and nothing is written.
        if (!PermissionUtils.checkPermissions(activity)) {
            return;
        }
        // Header row first, built by the same quoting as the data rows.
        StringBuilder csv = new StringBuilder(csvRow("name", "versionName", "packageName"));
        for (Map<String, ClipEntry> entries : checkedData.values()) {
            // Tabs with a null map are skipped. Row order follows map iteration, so this code sets
            // no order among the rows.
            if (entries != null) {
                for (ClipEntry entry : entries.values()) {
                    csv.append(csvRow(entry.getName(), entry.getVersionName(), entry.getPackageName()));
                }
            }
        }
        // The millisecond timestamp in the name gives each export its own file.
        File file = new File(Environment.getExternalStorageDirectory(), "apps_" + System.currentTimeMillis() + ".csv");
        // Try-with-resources closes the writer on both paths. The toast shows the file path on
        // success and the exception message on failure.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(csv.toString());
            Toast.makeText(activity, file.getPath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Quotes every field and doubles inner quotes; null becomes an empty field. Example: ("a\"b",
     * null) gives "a""b","" followed by a newline.
     */
    private static String csvRow(String... fields) {
        StringBuilder row = new StringBuilder();
        for (String field : fields) {
            row.append(row.length() == 0 ? "\"" : ",\"").append(field == null ? "" : field.replace("\"", "\"\"")).append('"');
        }
        return row.append('\n').toString();
    }
}
