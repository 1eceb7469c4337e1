/*
 * Wraps the default SharedPreferences with the app's setting keys and their defaults. A single
 * Editor created in the constructor is reused by the setter, and commit writes synchronously.
 */
package com.privilia.meinbericht.addons;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Preference {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public Preference(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public boolean isPioneer() {
        return prefs.getBoolean("key_pioneer_mode",false);
    }

    public void setMaxMonthView(int value) {
        editor.putInt("key_max_month", value);
        editor.commit();
    }

    public int getMaxMonthView() {
        // Defaults to 6 months, which CollectionPagerAdapter uses as the furthest month it looks
        // back.
        return prefs.getInt("key_max_month", 6);
    }

    public boolean getColorFunction() {
        return prefs.getBoolean("key_average_color",true);
    }

    /**
     * Returns an empty string when the key is missing or getString throws, for example because the
     * stored value is not a string.
     */
    public String getLanguage() {
        String s = "";
        try {
            s = prefs.getString("key_language", "");
        } catch (Exception ignored) {

        }
        return s;
    }

    /**
     * Maps the stored display name to a language code. Any other value, the empty default
     * included, falls back to the device locale's language.
     */
    public String getLanguageShort() {
        String s;
        switch (getLanguage()) {
            case "Deutsch":
                s = "de";
                break;
            case "English":
                s = "en";
                break;
            case "Français":
                s = "fr";
                break;
            case "Español":
                s = "es";
                break;
            default:
                s = Locale.getDefault().getLanguage();
        }
        return s;
    }
}
