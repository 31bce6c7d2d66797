/*
 * Dropdown adapter over a copy of the given items, each shown through toString.
 */
package com.jalberix.pkg.ui.widgets.search;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends ArrayAdapter<SearchItem> {
    /**
     * Stored here but only applied when SearchView.setAdapter runs, so setListener has to come
     * before that call.
     */
    AdapterView.OnItemClickListener listener;

    public SearchAdapter(Context context, List<Object> results, List<SearchItem> items, int theme) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(items));
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<SearchItem> items) {
        // Replaces every suggestion with the new list.
        clear();
        addAll(items);
    }
}
