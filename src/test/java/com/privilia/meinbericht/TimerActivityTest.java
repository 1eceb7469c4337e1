/*
 * Robolectric tests of the timer screen, opened the way a user does it: the main activity is
 * started, the drawer's timer entry is chosen, and the timer activity is built from the intent
 * that the main activity launched. The timer thread posts to the main looper from outside the test
 * thread, so the two helpers poll that looper instead of waiting a fixed time. The first test
 * stops the timer and carries the rounded time through the dialog into the month file. The second
 * closes the screen and checks that the posts stop while the stored running flag stays set.
 */
package com.privilia.meinbericht;

import static com.privilia.meinbericht.MainActivityTest.MONTH;
import static com.privilia.meinbericht.MainActivityTest.YEAR;
import static com.privilia.meinbericht.MainActivityTest.confirm;
import static com.privilia.meinbericht.MainActivityTest.dialog;
import static com.privilia.meinbericht.MainActivityTest.drawer;
import static com.privilia.meinbericht.MainActivityTest.start;
import static com.privilia.meinbericht.MainActivityTest.started;
import static com.privilia.meinbericht.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import com.privilia.meinbericht.addons.Files;
import com.privilia.meinbericht.addons.ReportEvent;
import com.privilia.meinbericht.addons.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    // the timer thread reads the start time kept in Settings, posts the time and sleeps a second
    static void waitForTick() throws InterruptedException {
        // Polls up to 100 times every 20 ms, about two seconds, and returns once something is
        // queued on the main looper; it returns without failing when the limit is reached.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
    }

    static void waitFor(TimerActivity activity, String hours, String minutes) throws InterruptedException {
        // Allows up to five waits until both fields match, then asserts both together so that a
        // failure message shows the whole "HH:MM".
        for (int i = 0; i < 5 && !(text(activity, R.id.time1).equals(hours) && text(activity, R.id.time2).equals(minutes)); i++) {
            waitForTick();
        }
        assertEquals(hours + ":" + minutes, text(activity, R.id.time1) + ":" + text(activity, R.id.time2));
    }

    @Test
    public void turnsTheElapsedTimeInFiveMinuteStepsIntoAnEntry() throws Exception {
        MainActivity main = start();
        drawer(main, R.id.nav_menu_timer);
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class, started(main)).setup().get();
        activity.findViewById(R.id.startButton).performClick();
        assertEquals("Stop", text(activity, R.id.startButton));
        // A light green background marks a running timer.
        assertEquals(activity.getResources().getColor(R.color.light_green), ((ColorDrawable) activity.findViewById(R.id.time_layout).getBackground()).getColor());

        // 67 minutes have passed: changed between two reads of the timer thread
        waitForTick();
        // Moving the stored start back by 4,020,000 ms makes the next tick count 67 minutes, which
        // is 1 h 7 min; the 7 drops to the five-minute step 5, so the display shows 01 and 05.
        Settings.setStartTime(Settings.getStartTime() - 67 * 60000);
        waitFor(activity, "01", "05");
        activity.findViewById(R.id.startButton).performClick();
        assertEquals("Start", text(activity, R.id.startButton));
        assertFalse(Settings.isTimerRunning());

        // Unlike the display, the dialog fields have no leading zero.
        Dialog dialog = dialog();
        assertEquals("1", ((EditText) dialog.findViewById(R.id.text_hours)).getText().toString());
        assertEquals("5", ((EditText) dialog.findViewById(R.id.text_minutes)).getText().toString());
        confirm(dialog);
        // The confirmed entry is the first one in the file for MainActivityTest's month and year.
        List<ReportEvent> reports = new Files(MONTH, YEAR).getReports();
        assertEquals(1, reports.get(0).getHours());
        assertEquals(5, reports.get(0).getMinutes());
    }

    @Test
    public void stopsTheTimerThreadOfAClosedScreen() throws Exception {
        MainActivity main = start();
        drawer(main, R.id.nav_menu_timer);
        ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class, started(main)).setup();
        controller.get().findViewById(R.id.startButton).performClick();
        waitForTick();
        // Choosing home in the drawer finishes the timer screen; the controller then runs it
        // through its lifecycle to destroy.
        drawer(controller.get(), R.id.nav_menu_home);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // a tick already on its way may still come, then no more
        Thread.sleep(1100);
        // Runs any tick that was already queued, then waits up to two seconds for another post; a
        // still idle looper means no further tick came.
        shadowOf(Looper.getMainLooper()).idle();
        waitForTick();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // Closing the screen does not stop the timer itself, because the running flag and start
        // time stay in Settings.
        assertTrue(Settings.isTimerRunning());
    }
}
