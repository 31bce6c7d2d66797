/*
 * Process-wide wrapper over the private "settings" SharedPreferences file. init must run before
 * getInstance, which returns null until then; App.onCreate makes that call. Writes go through
 * apply, so a new value can be read back at once while the disk write finishes later. Listeners
 * registered here get the change callbacks of that same file.
 */
package app.core.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    /**
     * Set by init; a second init call replaces it with a new wrapper over the same file.
     */
    private static PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PreferenceStore(context);
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        // A key that was never written reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
