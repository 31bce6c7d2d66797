/*
 * Loads the app lists and exports checked apps as CSV; the checked data is keyed by tab index,
 * then by package name.
 */
package com.jalberix.pkg.ui.home.presenter;

import android.app.Activity;

import com.jalberix.pkg.ui.model.ClipEntry;

import java.util.Map;

public interface HomePresenter {
    void refresh();

    void exportCsv(Activity activity, Map<Integer, Map<String, ClipEntry>> checkedData);
}
