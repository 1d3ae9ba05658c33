/*
 * Wraps one private SharedPreferences file, chosen by name. Typed getters fall back to the default
 * given, and each setter opens its own editor and saves with apply. apply changes the in-memory
 * preferences at once, so a get right after a put already sees the new value.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Key-value settings of the app, kept in the app's shared preferences.
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A copy of the stored set that the caller may change; empty when none is stored.
     */
    public Set<String> getStringSet(String key) {
        // Copied because the set returned by getStringSet must not be changed, while callers are
        // free to change this one.
        return new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
    }

    public void putStringSet(String key, Set<String> value) {
        // Copied so that later changes to the caller's set do not alter the set handed to the
        // editor.
        prefs.edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        // Empties only this named preferences file; other files are not touched.
        prefs.edit().clear().apply();
    }
}
