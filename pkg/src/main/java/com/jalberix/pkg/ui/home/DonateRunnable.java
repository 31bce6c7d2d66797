package com.jalberix.pkg.ui.home;

/**
 * Calls MainActivity.showDonateDialog, so showing the dialog can be posted or scheduled as a task.
 */
class DonateRunnable implements Runnable {
    private final MainActivity activity;

    DonateRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showDonateDialog();
    }
}
