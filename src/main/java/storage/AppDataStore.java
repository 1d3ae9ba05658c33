/*
 * Keeps one shared store whose key-value map is read from values.bin on the first get, put or
 * remove, and is rewritten whole after every put or remove. readJson and writeJson work on
 * separate JSON files in the same directory. The directory comes from init; when init has not run,
 * it falls back to an appdata folder under the JVM temp directory, and every file access creates
 * it if it is missing. Moving to another directory through init empties the map and marks it
 * unloaded, so the next access reads from the new place.
 */
package storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The app's local data of the current region: named values kept in memory and saved to one file,
 * and JSON files (such as alerts.json) in a directory of their own. clear() drops both, e.g. when
 * the user switches to another region.
 */
public class AppDataStore {
    private static final String TAG = "AppDataStore";
    private static final String VALUES_FILE = "values.bin";

    private static AppDataStore instance;
    /**
     * Shared by every caller; null until init or the first getDir call sets it.
     */
    private static File baseDir;

    private final HashMap<String, Object> values = new HashMap<>();
    /**
     * False until load has run once for the current directory; reset sets it back so the next
     * access reads again.
     */
    private boolean loaded = false;

    /**
     * Sets the directory from the app's files directory. Called once at start-up by
     * AppInitializer.
     */
    public static synchronized void init(Context context) {
        File dir = new File(context.getFilesDir(), "appdata");
        // File.equals compares paths, so calling init again with the same files directory keeps
        // the values already loaded.
        if (!dir.equals(baseDir)) {
            baseDir = dir;
            // Values read from another directory are no longer valid.
            getInstance().reset();
        }
    }

    private synchronized void reset() {
        values.clear();
        loaded = false;
    }

    public static synchronized AppDataStore getInstance() {
        if (instance == null) {
            instance = new AppDataStore();
        }
        return instance;
    }

    /**
     * Returns obj as the given type, or null when it is null or of another type.
     */
    public static <T> T castTo(Object obj, Class<T> type) {
        if (type.isInstance(obj)) {
            return type.cast(obj);
        }
        return null;
    }

    private static synchronized File getDir() {
        if (baseDir == null) {
            // Used only when init was never called, so the store still has a place for its files.
            baseDir = new File(System.getProperty("java.io.tmpdir"), "appdata");
        }
        if (!baseDir.isDirectory()) {
            // mkdirs also creates missing parents; if it cannot, later reads return null and
            // writes are logged as failures.
            baseDir.mkdirs();
        }
        return baseDir;
    }

    /**
     * The file of that name in the store's directory; it may not exist yet.
     */
    public File getFile(String name) {
        return new File(getDir(), name);
    }

    /**
     * The file's JSON object, or null when the file is missing or not a JSON object.
     */
    public JSONObject readJson(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "readJson " + file.getName(), e);
            return null;
        }
    }

    /**
     * Writes the object to the file; returns false when writing fails.
     */
    public boolean writeJson(File file, JSONObject json) {
        try {
            // Files.write replaces any earlier content of the file instead of appending to it.
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeJson " + file.getName(), e);
            return false;
        }
    }

    public synchronized Object get(String key) {
        load();
        return values.get(key);
    }

    /**
     * Stores a value that must be Serializable (e.g. an ArrayList of strings) and saves the
     * values.
     */
    public synchronized void put(String key, Serializable value) {
        load();
        values.put(key, value);
        // The whole map is written on each change, so one value that cannot be serialized makes
        // every save fail, and the failure is only logged.
        save();
    }

    public synchronized void remove(String key) {
        load();
        values.remove(key);
        save();
    }

    /**
     * Drops every value and every file of the store.
     */
    public synchronized void clear() {
        values.clear();
        // Marked loaded so the next get does not read values.bin back; the loop below deletes that
        // file too.
        loaded = true;
        File[] files = getDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // listFiles does not recurse, and File.delete leaves a non-empty subdirectory in
                // place.
                file.delete();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        if (loaded) {
            return;
        }
        // Set before reading so that a missing or unreadable file is not tried again on every
        // access.
        loaded = true;
        File file = getFile(VALUES_FILE);
        if (!file.isFile()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // putAll merges into the map. A file that holds anything other than a HashMap throws
            // ClassCastException, which is only logged, and the map stays as it was.
            values.putAll((HashMap<String, Object>) in.readObject());
        } catch (Exception e) {
            Log.e(TAG, "load", e);
        }
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(VALUES_FILE)))) {
            out.writeObject(values);
        } catch (Exception e) {
            Log.e(TAG, "save", e);
        }
    }
}
