/*
 * Hosts the home screen and its navigation drawer. Before the activity's own setup it prepares the
 * Settings and Files helpers, calls Files.convertAll and applies the locale from Preference. It
 * then builds the toolbar and drawer and, on a fresh start only, places a HomeFragment in the
 * container. The options menu sets or deletes a goal and, for pioneers only, adds or removes a
 * credit; each deletion goes through Settings and then resets the matching statistics in the
 * hosted fragment. Drawer items open the report, timer or preferences screens, or the send dialog.
 */
package com.privilia.meinbericht;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.privilia.meinbericht.addons.Files;
import com.privilia.meinbericht.addons.Preference;
import com.privilia.meinbericht.addons.Settings;
import com.privilia.meinbericht.dialogs.AddCreditDialog;
import com.privilia.meinbericht.dialogs.AddGoalDialog;
import com.privilia.meinbericht.dialogs.SendDialog;
import com.privilia.meinbericht.fragments.HomeFragment;

import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    HomeFragment homeFragment = new HomeFragment();
    Intent intent;
    /**
     * Item ids for the two menu entries created in code by onPrepareOptionsMenu;
     * onOptionsItemSelected matches them in the same switch as the resource ids from main_menu.
     */
    private final int ADD_CREDIT = 1;
    private final int REMOVE_CREDIT = 2;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle toggle;
    NavigationView navigationView;
    Preference pref;
    FragmentTransaction t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The helpers are prepared before anything below reads them, and the locale is applied
        // before super.onCreate and setContentView so the layout inflates with strings in the
        // chosen language.
        Settings.prepare(getResources(), getApplicationContext());
        Files.prepare(getResources(), this);
        Files.convertAll();

        pref = new Preference(getApplicationContext());

        setLocale(pref.getLanguageShort());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Toolbar my_toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.subtitle_home);



        drawerLayout = findViewById(R.id.drawerLayout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(findViewById(R.id.fragment_container) != null) {

           // After re-creation the fragment manager restores the HomeFragment itself, so adding
           // another here would stack a second copy in the container.
           if (savedInstanceState != null) {
                return;
            }

            homeFragment.setArguments(getIntent().getExtras());
            t = getSupportFragmentManager().beginTransaction();
            t.add(R.id.fragment_container, homeFragment);
            t.commit();
        }


    }

    @Override
    protected void onResume(){
        super.onResume();

        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // The toggle consumes taps on the home button to open or close the drawer, so those never
        // reach the switch below.
        if(toggle.onOptionsItemSelected(item)){
            return true;
        }

        switch(item.getItemId()){

            case R.id.menu_setZiel:
                AddGoalDialog addGoalDialog = new AddGoalDialog();
                addGoalDialog.show(getSupportFragmentManager(), "");
                break;

            case R.id.menu_deleteZiel:
                Settings.deleteGoal();
                ((HomeFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container)).setStatisticDefaults();
                Toast.makeText(MainActivity.this, R.string.removed_goal, Toast.LENGTH_SHORT).show();
                break;

            case ADD_CREDIT:
                AddCreditDialog addCreditDialog = new AddCreditDialog();
                addCreditDialog.show(getSupportFragmentManager(), "");
                break;

            case REMOVE_CREDIT:
                // The credit is removed for the year that began with the most recent September, as
                // computed by getLastSeptemberYear.
                Settings.deleteCredit(getLastSeptemberYear());
                ((HomeFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container)).setPioneerStatisticDefaults();
                Toast.makeText(MainActivity.this, R.string.removed_credit, Toast.LENGTH_SHORT).show();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        DrawerLayout dl = findViewById(R.id.drawerLayout);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();

        t.commit();

        switch (item.getItemId()) {

            case R.id.nav_menu_bericht:

                intent = new Intent(this, ReportActivity.class);
                startActivity(intent);
                // Passing 0 for both animations makes the screen switch without a transition; the
                // settings case below keeps the default animation.
                overridePendingTransition(0,0);
                dl.closeDrawer(Gravity.START);

                break;

            case R.id.nav_menu_senden:
                final SendDialog d = new SendDialog();
                d.show(getSupportFragmentManager(), "");
                dl.closeDrawer(Gravity.START);
                break;

            case R.id.nav_menu_timer:

                intent = new Intent(this, TimerActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                dl.closeDrawer(Gravity.START);

                break;

            case R.id.nav_menu_settings:

                intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
                dl.closeDrawer(Gravity.START);

                break;

            default:
                if(dl.isDrawerOpen(Gravity.START)){
                    dl.closeDrawer(Gravity.START);
                }
                break;
        }
        // Returning false leaves the tapped item unmarked in the drawer.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // This runs every time the menu is prepared, so the code-built entries are removed first
        // to avoid duplicates; removeItem does nothing for an id that is absent. Pioneer status is
        // read afresh each time, so a change shows the next time the menu opens.
        menu.removeItem(ADD_CREDIT);
        menu.removeItem(REMOVE_CREDIT);

        if(pref.isPioneer()){
            menu.add(0, ADD_CREDIT, 0, R.string.add_credit);
            menu.add(0, REMOVE_CREDIT, 0, R.string.remove_credit);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Calendar months are zero-based, so January through August (0 to 7) count toward the previous
     * year. In March of year Y (month 2) this returns Y-1; in October of year Y (month 9) it
     * returns Y.
     */
    private int getLastSeptemberYear(){
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int year = Calendar.getInstance().get(Calendar.YEAR);

        if(month <= Calendar.AUGUST){
            year--;
        }

        return year;
    }
    /**
     * Changes the locale of this activity's resources in place, so later string lookups through
     * them use lang; the code is passed unchanged to the Locale constructor.
     */
    public void setLocale(String lang) {
        Locale loc = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = loc;
        res.updateConfiguration(conf, dm);
    }




}
