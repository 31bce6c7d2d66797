package com.jalberix.pkg.ui.home;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Click handler on the dialog's donate button: it dismisses the dialog first and then asks
 * MainActivity to start the in-app purchase query.
 */
class DonateAmountListener implements View.OnClickListener {
    private final MainActivity activity;
    private final AlertDialog dialog;

    DonateAmountListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.queryInAppPurchases();
    }
}
