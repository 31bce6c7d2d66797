/*
 * Subclass of the clans library's button that adds only the two-argument constructor used by
 * layout inflation.
 */
package com.quadetor.pkgviewer.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class FloatingActionButton extends com.github.clans.fab.FloatingActionButton {
	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
