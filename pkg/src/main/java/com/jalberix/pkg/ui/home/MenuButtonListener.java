/*
 * Click handler for the floating menu button. While activity.menuOpen is set, it runs the export;
 * otherwise it toggles the menu with animation.
 */
package com.jalberix.pkg.ui.home;

import android.view.View;

class MenuButtonListener implements View.OnClickListener {
    private final MainActivity activity;

    MenuButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.menuOpen) {
            activity.onExportClicked();
        } else {
            activity.binding.fabContainer.fabMenu.toggle(true);
        }
    }
}
