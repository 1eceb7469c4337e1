/*
 * Runs the monthly report screen: a toolbar whose home button toggles a navigation drawer, and a
 * tabbed ViewPager whose month pages come from CollectionPagerAdapter. onCreate hands this
 * instance to the adapter through the static CollectionPagerAdapter.activity field before building
 * the adapter. The month pages are kept in fragments so that updateFragments can refresh the ones
 * that still have a view. From the drawer, the home, timer and settings items start their screen
 * and finish this one; the send item opens SendDialog on top, and any other item only closes the
 * drawer.
 */
package com.privilia.meinbericht;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import com.privilia.meinbericht.addons.CollectionPagerAdapter;
import com.privilia.meinbericht.dialogs.SendDialog;
import com.privilia.meinbericht.fragments.ReportFragment;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Reused by each navigation case, so it holds only the most recent screen change.
     */
    Intent intent;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle toggle;
    NavigationView navigationView;
    ViewPager viewPager;

    // the ReportFragments that CollectionPagerAdapter.getItem made, one a month page
    public List<Fragment> fragments = new ArrayList<>();
    public CollectionPagerAdapter collectionPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        Toolbar my_toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.subtitle_report);

        drawerLayout = findViewById(R.id.drawerLayout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        // Brings the toggle's icon in line with whether the drawer is open at this moment.
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The field is static, so it points at the most recently created report screen. It is
        // assigned before the adapter is built so that the adapter reaches this instance and not
        // an earlier one.
        CollectionPagerAdapter.activity = this;
        collectionPagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(collectionPagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        navigationView = findViewById(R.id.navigationView);
        // The listener is attached on every resume rather than once in onCreate, and the handler
        // is this activity's onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
    }

    // each month page that is still shown reads its month again
    public void updateFragments() {
        for (Fragment fragment : fragments) {
            // Pages outside the range the pager keeps lose their view but stay in the list, so
            // only pages that have a view are refreshed; each entry is cast to ReportFragment.
            if (fragment.getView() != null) {
                ((ReportFragment) fragment).update();
            }
        }
    }

    // after minutes were carried over: the month and the next one show their new figures
    public void updateViewPager() {
        updateFragments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the home button press to open or close the drawer; any other item
        // falls through to the superclass.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        // action_add and action_minutes are handled by the shown page's ReportFragment
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        DrawerLayout dl = findViewById(R.id.drawerLayout);

        switch (item.getItemId()) {

            case R.id.nav_menu_home:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                // Passing 0, 0 switches screens without an animation; the settings case does not
                // do this.
                overridePendingTransition(0, 0);
                dl.closeDrawer(Gravity.START);
                this.finish();
                break;

            case R.id.nav_menu_senden:
                final SendDialog d = new SendDialog();
                d.show(getSupportFragmentManager(), "");
                dl.closeDrawer(Gravity.START);
                break;

            case R.id.nav_menu_timer:
                intent = new Intent(this, TimerActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                dl.closeDrawer(Gravity.START);
                this.finish();
                break;

            case R.id.nav_menu_settings:
                intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
                dl.closeDrawer(Gravity.START);
                this.finish();
                break;

            default:
                // The report item lands here, since this screen is already showing, and it only
                // closes the drawer.
                if (dl.isDrawerOpen(Gravity.START)) {
                    dl.closeDrawer(Gravity.START);
                }
                break;
        }
        // Returning false keeps the NavigationView from marking the tapped item as selected.
        return false;
    }
}
