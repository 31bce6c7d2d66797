/*
 * Suggestion entry whose toString returns its title, which is the text the dropdown shows.
 */
package com.jalberix.pkg.ui.widgets.search;

public class SearchItem {
    private final String title;

    public SearchItem(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
