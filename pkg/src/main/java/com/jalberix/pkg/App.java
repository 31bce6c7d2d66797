/*
 * Application that creates the preference store when the process starts, before any activity reads
 * it.
 */
package com.jalberix.pkg;

import android.app.Application;

import app.core.common.prefs.PreferenceStore;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceStore.init(this);
    }
}
