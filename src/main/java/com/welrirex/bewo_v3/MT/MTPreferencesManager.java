/*
 * Wraps two private SharedPreferences files in static helpers and keeps no state of its own. One
 * is a session store that holds string and boolean values under keys the caller chooses, and clear
 * can wipe it. The other file holds only the ad-shown flag. Every call opens its file through the
 * given Context. Session writes use apply, which returns before the disk write ends, while the
 * flag uses commit, which writes synchronously.
 */
package com.welrirex.bewo_v3.MT;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The type Mt preferences manager.
 */
public class MTPreferencesManager {
    /**
     * The constant SHARE_PATTERNS.
     */
    public static final String SHARE_PATTERNS = "share_patterns_1";
    /**
     * The constant SHARE_SHAPES.
     */
    public static final String SHARE_SHAPES = "share_shapes_1";
    /**
     * This file holds the ad flag, and clear never touches it, so the flag survives a session
     * wipe.
     */
    public static final String MY_PREFS_NAME = "PreferencesFile";
    /**
     * This value is the file name for every session-store helper, not a key inside a file.
     */
    private static final String SESSION_STORE_PREFERENCE_KEY = "com.welrirex.simplify.sessionStore";

    /**
     * Clear.
     *
     * @param context the context
     */
    public static void clear(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // Removes every session key, whether it holds a string or a boolean value.
        editor.clear();
        editor.apply();
    }

    /**
     * Save value.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public static void savePreferenceValue(Context context, String key, String value) {
        SharedPreferences simplify = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
        simplify.edit().putString(key, value).apply();
    }

    /**
     * Gets preference value string.
     *
     * @param context the context
     * @param key     the key
     * @return the preference value string
     */
    public static String getPreferenceValueString(Context context, String key) {
        SharedPreferences simplify = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Returns null when the key was never saved, or after clear.
        return simplify.getString(key, null);
    }

    /**
     * This overload shares keys with the string overload, so a boolean replaces any string under
     * the same key; reading that key with the other type's getter throws ClassCastException.
     */
    public static void savePreferenceValue(Context context, String key, boolean value) {
        SharedPreferences simplify = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
        simplify.edit().putBoolean(key, value).apply();
    }

    public static boolean getPreferenceValueBoolean(Context context, String key) {
        SharedPreferences simplify = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);


        // A stored false and a missing key both return false, so callers cannot tell them apart.
        return simplify.getBoolean(key, false);
    }

    public static void setAdShowed(Context context, boolean show) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("addShowed", show);
        editor.commit();
    }

    public static boolean getAdShowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Stays false until setAdShowed has run at least once.
        return prefs.getBoolean("addShowed", false);
    }
}
