/*
 * Autocomplete field that starts hidden and suggests after one typed character. open shows and
 * focuses it; close empties it, dismisses the dropdown and hides it; isOpen only checks
 * visibility.
 */
package com.quadetor.pkgviewer.ui.widgets.search;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class SearchView extends AutoCompleteTextView {
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThreshold(1);
		setSingleLine();
		setVisibility(GONE);
	}

	public void open(boolean animate) {
		setVisibility(VISIBLE);
		requestFocus();
	}

	public void close(boolean animate) {
		setText("");
		dismissDropDown();
		setVisibility(GONE);
	}

	public boolean isOpen() {
		return getVisibility() == VISIBLE;
	}

	public void setStyle(int style) {
		// Style 0 raises the field by 8 px; any other value removes the elevation.
		setElevation(style == 0 ? 8 : 0);
	}

	public void setTheme(int theme) {
		setBackgroundColor(theme == 0 ? Color.WHITE : Color.LTGRAY);
	}

	public void setAdapter(SearchResultAdapter adapter) {
		super.setAdapter(adapter);
		// The listener is copied at this moment, so later setListener calls on the adapter have no
		// effect here.
		setOnItemClickListener(adapter.listener);
	}
}
