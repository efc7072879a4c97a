/*
 * Hands out one shared SettingsStore over the default preferences of AppContext's context, and
 * replaces it when those preferences are a different object.
 */
package settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import common.AppContext;

/**
 * The app-wide SettingsStore over the default SharedPreferences of AppContext.
 */
public abstract class SettingsManager {

    private static SettingsStore instance;

    /**
     * Synchronized so two threads cannot each build a store; listeners belong to the store they
     * were added to, so a replaced store keeps them.
     */
    public static synchronized SettingsStore getInstance() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        // A new store is made only when the application's preferences object is another one.
        if (instance == null || instance.preferences != preferences) {
            instance = new SettingsStore(preferences);
        }
        return instance;
    }
}
