/*
 * Receives every loaded app together with a map from app name to the index of its tab.
 */
package com.jalberix.pkg.ui.home.listener;

import com.jalberix.pkg.ui.widgets.Pair;

import java.util.List;
import java.util.Map;

public interface DataListener {
    void onSearchResults(Pair<List<Object>, Map<CharSequence, Integer>> results);
}
