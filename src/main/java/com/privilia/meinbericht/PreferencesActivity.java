/*
 * Shows the settings screen. onCreate sets up the toolbar and, only on first creation, puts a
 * SettingsFragment built from the preferences XML into the container. The fragment keeps the
 * month-count list in step with the app's Preference helper: it selects the entry that matches the
 * stored count, and it hands each newly chosen entry back to the helper as an int.
 */
package com.privilia.meinbericht;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.privilia.meinbericht.addons.Preference;

public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        Toolbar my_toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.settings);

        // After a recreation the fragment manager has already restored the fragment, so replacing
        // it again would throw away the restored one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.preferences_container, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // key_max_month is read with getInt: it is stored as an int, never as the list's string
            final Preference pref = new Preference(getActivity());
            ListPreference maxMonth = (ListPreference) findPreference("key_max_month");
            maxMonth.setValue(String.valueOf(pref.getMaxMonthView()));
            maxMonth.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
                    // newValue is the chosen entry's value string, and parseInt throws for a value
                    // that is not a plain integer; returning true lets the list accept the change.
                    pref.setMaxMonthView(Integer.parseInt((String) newValue));
                    return true;
                }
            });
        }
    }
}
