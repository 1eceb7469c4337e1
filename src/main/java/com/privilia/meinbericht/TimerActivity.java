/*
 * Runs a stopwatch that counts in five-minute steps and turns the result into a report entry. The
 * start time and running flag live in Settings, so the count outlives this screen, and onResume
 * restarts the display whenever Settings reports a running timer. A background thread recomputes
 * hours and minutes from the stored start once a second and posts the text to the UI thread for as
 * long as the running field stays true. Stopping clears the stored state and, if any time was
 * counted, opens AddEntryDialog preloaded with it. Each drawer choice except the send dialog opens
 * another screen and finishes this one.
 */
package com.privilia.meinbericht;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilia.meinbericht.addons.Settings;
import com.privilia.meinbericht.dialogs.AddEntryDialog;
import com.privilia.meinbericht.dialogs.SendDialog;

public class TimerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    Intent intent;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle toggle;
    NavigationView navigationView;

    Button b;
    TextView h;
    TextView m;
    LinearLayout time_layout;

    /**
     * running keeps the worker loop alive, and started stops a second thread from being launched
     * while one exists; both belong to this instance only, while the lasting state is held in
     * Settings.
     */
    boolean running, started;

    /**
     * Written by the worker thread, read by the UI runnable, and read again by stopTimer to fill
     * the entry dialog.
     */
    int minutes = 0;
    int hours = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);


        Toolbar my_toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.subtitle_timer);

        drawerLayout = findViewById(R.id.drawerLayout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        b = findViewById(R.id.startButton);
        h = findViewById(R.id.time1);
        m = findViewById(R.id.time2);
        time_layout = findViewById(R.id.time_layout);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();

        // A new or returning instance picks up a timer that was started earlier, keeping the start
        // time stored in Settings.
        if(Settings.isTimerRunning()){
            update();
        }

        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the worker loop within about a second; the timer itself keeps
        // going through Settings for the next instance.
        running = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        if(toggle.onOptionsItemSelected(item)){
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        DrawerLayout dl = findViewById(R.id.drawerLayout);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();

        t.commit();

        switch (item.getItemId()) {

            case R.id.nav_menu_home:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                dl.closeDrawer(Gravity.START);
                // Finishing removes this screen from the back stack; the stored start time keeps
                // the count going.
                this.finish();
                break;

            case R.id.nav_menu_bericht:
                intent = new Intent(this, ReportActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                dl.closeDrawer(Gravity.START);
                this.finish();
                break;

            case R.id.nav_menu_senden:
                final SendDialog d = new SendDialog();
                d.show(getSupportFragmentManager(), "");
                dl.closeDrawer(Gravity.START);
                break;

            case R.id.nav_menu_settings:

                intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);

                dl.closeDrawer(Gravity.START);
                this.finish();
                break;


            default:
                if(dl.isDrawerOpen(Gravity.START)){
                    dl.closeDrawer(Gravity.START);
                }
                break;
        }
        return false;
    }


    private void onButtonClick(){

        // The button's label decides the action: if it matches the start string, ignoring case,
        // the timer starts or resumes; any other label stops it.
        if(b.getText().toString().equalsIgnoreCase(getResources().getString(R.string.start))){

            // A new start time is recorded only for a fresh start; if Settings already reports a
            // running timer, the earlier start is kept and only the display resumes.
            if(!Settings.isTimerRunning()) {
                //first time pressed
                Settings.setTimerRunning(true);
                hours = 0;
                minutes = 0;

                Settings.setStartTime(System.currentTimeMillis());
            }
                update();


        } else {
            stopTimer();
        }
    }

    private void update(){
        running = true;
        time_layout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.light_green));
        b.setText(R.string.stop);
        // update can run again, for example from onResume, and this guard stops a second worker
        // thread from being launched.
        if(!started) {
            startTimer();
        }
    }


    private void startTimer() {
        started = true;

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(running){

                    // Both values come from the stored start in five-minute steps; for example, 97
                    // elapsed minutes gives 95, so minutes is 35 and hours is 1.
                    minutes = (int) getMinutes(Settings.getStartTime(), System.currentTimeMillis()) % 60;
                    hours = (int) getMinutes(Settings.getStartTime(), System.currentTimeMillis()) / 60;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String hh;
                            String mm;
                            // Single digits get a leading zero, so 5 shows as "05" while 12 stays
                            // "12".
                            if (Integer.toString(hours).length() == 1) {
                                hh = "0" + hours;
                            } else {
                                hh = Integer.toString(hours);
                            }
                            if (Integer.toString(minutes).length() == 1) {
                                mm = "0" + minutes;
                            } else {
                                mm = Integer.toString(minutes);
                            }
                            h.setText(hh);
                            m.setText(mm);
                        }
                    });
                    try {
                        // The display refreshes about once a second; an interrupt is printed and
                        // the loop carries on while running is true.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        thread.start();
    }

    // elapsed minutes, rounded down to a multiple of 5
    private long getMinutes(long start, long end){
        // Integer division truncates at each step: 1,234,567 ms gives 20 minutes, then 20 / 5 * 5
        // = 20; 26 minutes would give 25. A start of zero or below counts as unset and yields 0.
        long elapsed = (end - start) / 60000 / 5 * 5;
        if(start <= 0){
            elapsed = 0;
        }
        return elapsed;
    }



    private void stopTimer(){
        // Clearing running ends the worker loop, while hours and minutes keep their last computed
        // values for the dialog below.
        Settings.setTimerRunning(false);
        time_layout.setBackgroundColor(Color.WHITE);
        running = false;
        started = false;
        b.setText(R.string.start);

        Settings.removeStartTime();

        // A stop within the first five minutes leaves both values at zero, so no entry dialog
        // appears.
        if(hours + minutes > 0) {
            AddEntryDialog dialogFragment = new AddEntryDialog();
            dialogFragment.setTime(hours, minutes);
            dialogFragment.setPrepare();
            dialogFragment.show(getSupportFragmentManager(), "");
        }
    }

}
