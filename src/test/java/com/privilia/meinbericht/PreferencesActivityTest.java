/*
 * Checks that choices made on the settings screen reach the rest of the app. It covers the stored
 * keys and their value types, and the home screen after a restart, including the language chosen
 * there. The home-screen helpers are borrowed from MainActivityTest.
 */
package com.privilia.meinbericht;

import static com.privilia.meinbericht.MainActivityTest.drawer;
import static com.privilia.meinbericht.MainActivityTest.setPreference;
import static com.privilia.meinbericht.MainActivityTest.start;
import static com.privilia.meinbericht.MainActivityTest.started;
import static com.privilia.meinbericht.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /**
     * Opens the list setting at position preference, then picks row item in the dialog it shows.
     * It idles after each click so the dialog and the saved value are in place.
     */
    static void choose(ListView preferences, int preference, int item) {
        preferences.performItemClick(null, preference, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepsTheSettingsThatTheAppReads() {
        MainActivity main = start();
        drawer(main, R.id.nav_menu_settings);
        // The settings screen is built from the intent the drawer started, not from a bare intent.
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class, started(main)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView preferences = ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.preferences_container)).getListView();
        // Positions follow the settings list: 0 and 2 are toggled, 1 gets its third choice and 3
        // gets its fourth. The assertions below name the keys these positions are expected to
        // hold.
        preferences.performItemClick(null, 0, 0);
        choose(preferences, 1, 2);
        preferences.performItemClick(null, 2, 0);
        choose(preferences, 3, 3);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(prefs.getBoolean("key_pioneer_mode", false));
        // getInt is used rather than getString, because the change listener stores the count as an
        // int.
        assertEquals(12, prefs.getInt("key_max_month", 6));
        assertFalse(prefs.getBoolean("key_average_color", true));
        assertEquals("Español", prefs.getString("key_language", ""));

        // back on the home screen: the pioneer panel and the credit items of the options menu
        main = start();
        // The Spanish text shows that both the language and pioneer mode took effect.
        assertEquals("Desde septiembre " + MainActivityTest.SERVICE_YEAR, text(main, R.id.sinceSeptember));
        assertNotNull(((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(1));
    }

    @Test
    public void showsTheAppInTheChosenLanguage() {
        setPreference("key_language", "Deutsch");
        MainActivity activity = start();

        // Setting the key before start is enough for the whole home screen to come up in German.
        assertEquals("Startseite", activity.getSupportActionBar().getSubtitle());
        assertEquals("Bericht für " + new SimpleDateFormat("MMMM yyyy", Locale.GERMAN).format(new Date()), text(activity, R.id.dateView));
        assertEquals("Bericht senden", text(activity, R.id.button_send));
    }
}
