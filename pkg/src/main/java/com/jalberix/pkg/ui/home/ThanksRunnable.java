/*
 * Dismisses the dialog it holds when run; the test expects the thanks dialog to close this way
 * within three seconds.
 */
package com.jalberix.pkg.ui.home;

import androidx.appcompat.app.AlertDialog;

class ThanksRunnable implements Runnable {
    private final AlertDialog dialog;

    ThanksRunnable(MainActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
