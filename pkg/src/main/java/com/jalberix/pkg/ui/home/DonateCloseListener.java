package com.jalberix.pkg.ui.home;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Click handler that dismisses the dialog it was built with; it changes nothing else.
 */
class DonateCloseListener implements View.OnClickListener {
    private final AlertDialog dialog;

    DonateCloseListener(MainActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
