/*
 * Keeps the app's settings as key-value pairs in a private internal-storage file, one "key:value"
 * line per entry, cached in the static settingsFile map. Each setter reloads the file, changes the
 * map and writes the whole map back. Most getters reload first, so the values they read are
 * strings parsed from the file. prepare must run before anything else, because it stores the
 * Context that loading and saving use. Every load first imports and removes a legacy settings file
 * from the external app folder, if one is there.
 */
package com.privilia.meinbericht.addons;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import com.privilia.meinbericht.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Settings {

    /**
     * ordner is the external app folder and settings the legacy settings file inside it; both are
     * set in prepare and used by the legacy import.
     */
    private static File ordner, settings;

    /**
     * Held statically so the static load and save methods can reach internal storage; it stays
     * null until prepare has run.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private static String filename = "settings";

    /**
     * In-memory copy of the stored entries; after a load every value is a String, while a value
     * put since the last load keeps its boxed type until the next load.
     */
    private static HashMap<String, Object> settingsFile = new HashMap<>();

    @Deprecated
    public static void prepare(Resources r, Context context) {
        File old_ordner;

        Settings.context = context;

        old_ordner = new File(Environment.getExternalStorageDirectory(), "MeinBericht");
        ordner = new File(Environment.getExternalStorageDirectory(), r.getString(R.string.app_name));
        settings = new File(ordner, "settings.mb-dat");

        // When the folder under the fixed old name exists, the folder named after app_name is
        // deleted first so the old folder can be renamed onto its path.
        if (old_ordner.exists()) {
            deleteRecursive(ordner);
            old_ordner.renameTo(ordner);
        }

        loadSettings();

        // Defaults are only written for keys that are missing, so values the user already has are
        // kept.
        if (!settingsFile.containsKey("ampel")) {
            settingsFile.put("ampel", true);
        }

        loadSettings();

        if (!settingsFile.containsKey("maxmonth")) {
            settingsFile.put("maxmonth", 6);
        }

        saveSettings();
    }

    /**
     * Children are deleted before their directory, because File.delete does not remove a directory
     * that still has entries.
     */
    @Deprecated
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * The running total for the year is kept under "gutschrift" plus the year: a stored 10 plus 5
     * hours gives 15, and a negative argument lowers it.
     */
    public static void addCredit(int year, int hours) {
        loadSettings();

        int gutschrift = 0;

        if (settingsFile.containsKey("gutschrift" + year)) {
            gutschrift = Integer.parseInt(settingsFile.get("gutschrift" + year).toString());
        }

        gutschrift += hours;

        settingsFile.put("gutschrift" + year, gutschrift);

        saveSettings();
    }





    /**
     * Reads the cached map without reloading, so it returns whatever the last load or write left
     * in memory, or 0 when the year has no entry.
     */
    public static int getCredit(int year) {
        if (settingsFile.containsKey("gutschrift" + year)) {
            return Integer.parseInt(settingsFile.get("gutschrift" + year).toString());
        } else {
            return 0;
        }
    }

    public static void deleteCredit(int year) {
        loadSettings();
        settingsFile.remove("gutschrift" + year);
        saveSettings();
    }

    public static void setStartTime(long times) {
        loadSettings();
        settingsFile.put("startTime", times);
        saveSettings();
    }

    public static long getStartTime() {
        loadSettings();

        if (settingsFile.containsKey("startTime")) {
            return Long.parseLong(settingsFile.get("startTime").toString());
        } else {
            return 0;
        }
    }

    public static void removeStartTime() {
        loadSettings();
        settingsFile.remove("startTime");
        saveSettings();
    }

    public static void setTimerRunning(boolean setting) {
        loadSettings();
        settingsFile.put("timer", setting);
        saveSettings();
    }

    /**
     * False when the key is absent; otherwise true only if the stored text parses as "true",
     * ignoring case.
     */
    public static boolean isTimerRunning() {
        loadSettings();
        return settingsFile.containsKey("timer") && Boolean.parseBoolean(settingsFile.get("timer").toString());
    }

    public static void setGoal(int ziel) {
        loadSettings();
        settingsFile.put("ziel", ziel);
        saveSettings();
    }

    public static void deleteGoal() {
        loadSettings();
        if (settingsFile.containsKey("ziel")) {
            settingsFile.remove("ziel");
        }
        saveSettings();
    }

    public static int getGoal() {
        loadSettings();

        if (settingsFile.containsKey("ziel")) {
            // The cast works because the map was just reloaded, which turns every stored value
            // into a String.
            return Integer.parseInt((String) settingsFile.get("ziel"));
        } else {
            return 0;
        }
    }

    @Deprecated
    private static void loadOldSettings() {
        BufferedReader br;

        if (isStoragePermissionGranted() && settings.exists()) {
            settingsFile.clear();
            try {
                br = new BufferedReader(new FileReader(settings));

                String line = br.readLine();

                while (line != null) {
                    settingsFile.put(line.split(":")[0], line.split(":")[1]);

                    line = br.readLine();
                }

                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            saveSettings();
            settings.delete();

            if (ordner.listFiles().length == 0) {
                deleteRecursive(ordner);
            }
        }
    }

    /**
     * The map is cleared before reading, so keys no longer in the file drop out of memory.
     */
    private static void loadSettings() {
        loadOldSettings();

        settingsFile.clear();

        if (new File(context.getFilesDir().getAbsolutePath() + "/" + filename).exists()) {

            try {
                FileInputStream fis = context.openFileInput(filename);

                InputStreamReader isr = new InputStreamReader(fis, "UTF-8");

                BufferedReader br = new BufferedReader(isr);

                String line = br.readLine();

                while (line != null) {
                    // A line without a colon throws here and is skipped, so one bad line does not
                    // stop the rest from loading.
                    try {
                        settingsFile.put(line.split(":")[0], line.split(":")[1]);
                    } catch (Exception e) {
                    }

                    line = br.readLine();
                }

                br.close();
                isr.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MODE_PRIVATE replaces the file, so keys removed from the map disappear from storage; entries
     * with null values are left out, and line order follows HashMap iteration.
     */
    private static void saveSettings() {
        try {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);

            for (String key : settingsFile.keySet()) {
                if (settingsFile.get(key) != null) {
                    fos.write((key + ":" + settingsFile.get(key) + "\n").getBytes());
                }
            }

            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    private static boolean isStoragePermissionGranted() {
        // Below API 23 storage permission is granted at install time, so the check passes without
        // asking.
        return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

    }

}
