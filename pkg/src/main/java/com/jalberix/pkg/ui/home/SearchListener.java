/*
 * Handles a click on a search suggestion: it moves to the tab whose list holds the typed text,
 * then closes the search field.
 */
package com.jalberix.pkg.ui.home;

import android.view.View;
import android.widget.AdapterView;

class SearchListener implements AdapterView.OnItemClickListener {
    private final MainActivity activity;

    SearchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectTabMatching(activity.binding.searchView.getText());
        // Must follow the tab lookup, because close empties the text that the lookup reads.
        activity.binding.searchView.close(true);
    }
}
