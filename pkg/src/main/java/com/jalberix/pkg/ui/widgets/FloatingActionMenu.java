/*
 * Library floating action menu extended to expose its main button.
 */
package com.jalberix.pkg.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {
    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The library adds its menu button just before its icon view.
    public View getMenuButton() {
        // If the icon view is not a child, indexOfChild gives -1, getChildAt(-2) is out of range,
        // and the result is null.
        return getChildAt(indexOfChild(getMenuIconView()) - 1);
    }
}
