/*
 * Drives the home screen under Robolectric the way a user would: it clicks buttons, toolbar items
 * and drawer items and fills in dialogs. It then checks the visible texts, the toasts, the started
 * intents and the month data read back through Files. The other test classes import these static
 * helpers as well; the helpers that read views or dialogs first idle the main looper so that work
 * posted by a click has run. Month and year come from the clock, so expected dates, titles and
 * service-year values are computed at run time, and the expected strings are the English ones.
 */
package com.privilia.meinbericht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privilia.meinbericht.addons.Files;
import com.privilia.meinbericht.addons.ReportEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Zero-based, as Calendar counts months: January is 0, August is 7 and September is 8.
     */
    static final int MONTH = Calendar.getInstance().get(Calendar.MONTH);
    /**
     * SERVICE_YEAR below maps months 0 to 7 to the previous year. In March 2025, MONTH is 2 and
     * SERVICE_YEAR is 2024; in October 2025 it is 2025.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    // the year in which the current service year began in September
    static final int SERVICE_YEAR = MONTH <= 7 ? YEAR - 1 : YEAR;

    /**
     * setupActivity runs create, start and resume, so the activity is on screen with its menus
     * built.
     */
    static MainActivity start() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Only Boolean and String values are handled; any other type reaches the String cast and
     * throws, so int settings are written directly elsewhere. commit writes synchronously, so an
     * activity started afterwards reads the value.
     */
    static void setPreference(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    static ReportEvent entry(int hours, int minutes, int placements, int videos, int visits, int studies) {
        ReportEvent report = new ReportEvent();
        report.setHours(hours);
        report.setMinutes(minutes);
        report.setPlacements(placements);
        report.setVideos(videos);
        report.setReturnVisits(visits);
        report.setStudies(studies);
        return report;
    }

    static String text(Activity activity, int id) {
        // Idling first lets text set by a posted update land before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int... ids) {
        // Ids are clicked in the given order and repeats count, so three hours_right clicks step
        // the value three times.
        for (int id : ids) dialog.findViewById(id).performClick();
    }

    /**
     * Presses the dialog's positive button, then idles so the toast and the screen update that
     * follow the confirmation are in place.
     */
    static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void menu(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // Fails at once when the item is not in the toolbar menu, rather than silently doing
        // nothing.
        assertNotNull(toolbar.getMenu().findItem(id));
        // performIdentifierAction runs the item as if it were tapped, so the activity's item
        // handler receives it.
        toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a drawer item without opening the drawer. The screen must already be resumed, because
     * ReportActivity attaches its navigation listener in onResume.
     */
    static void drawer(Activity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        // The launcher activity is looked up from the package's manifest rather than named, so the
        // test checks which screen the app opens on.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.privilia.meinbericht");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        AppCompatActivity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(AppCompatActivity.class)).setup().get();

        assertEquals("Mein Bericht", activity.getSupportActionBar().getTitle());
        assertEquals("Home", activity.getSupportActionBar().getSubtitle());
        String month = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date());
        assertEquals("Report for " + month, text(activity, R.id.dateView));
        // With no data and no goal, both values show a dash.
        assertEquals("-", text(activity, R.id.textView_goalValue));
        assertEquals("-", text(activity, R.id.textView_hourValue));
    }

    @Test
    public void addsAnEntryFromHome() {
        MainActivity activity = start();
        activity.findViewById(R.id.button_add).performClick();
        Dialog dialog = dialog();
        // Hours step up 3 and down 1, giving 2; minutes take 3 steps to reach 15; one placement
        // and one study are added. 2 h 15 min is shown as 2.25h.
        click(dialog, R.id.hours_right, R.id.hours_right, R.id.hours_right, R.id.hours_left,
                R.id.minutes_right, R.id.minutes_right, R.id.minutes_right, R.id.placements_right, R.id.studies_right);
        confirm(dialog);

        assertEquals("2.25h", text(activity, R.id.textView_hourValue));
        List<ReportEvent> reports = new Files(MONTH, YEAR).getReports();
        assertEquals(1, reports.size());
        assertEquals(15, reports.get(0).getMinutes());
        assertEquals(1, reports.get(0).getPlacements());
        assertEquals(1, reports.get(0).getStudies());
        // The date is stored as day.month.year without leading zeros, with a one-based month.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "." + (MONTH + 1) + "." + YEAR, reports.get(0).getDate());
    }

    @Test
    public void addsAnEntryToTheMonthChosenInTheDatePicker() {
        MainActivity activity = start();
        activity.findViewById(R.id.button_add).performClick();
        Dialog dialog = dialog();
        click(dialog, R.id.button_set_date);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // updateDate takes a zero-based month. The entry is filed under March 2025, not the
        // current month, so the home screen still shows a dash.
        picker.updateDate(2025, Calendar.MARCH, 14);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        click(dialog, R.id.videos_right, R.id.visits_right, R.id.visits_right);
        confirm(dialog);

        List<ReportEvent> reports = new Files(Calendar.MARCH, 2025).getReports();
        assertEquals("14.3.2025", reports.get(0).getDate());
        assertEquals(1, reports.get(0).getVideos());
        assertEquals(2, reports.get(0).getReturnVisits());
        assertEquals("-", text(activity, R.id.textView_hourValue));
    }

    @Test
    public void keepsTheEntryFieldsInTheirRange() {
        MainActivity activity = start();
        activity.findViewById(R.id.button_add).performClick();
        Dialog dialog = dialog();
        // Eleven clicks stop at 10, so one click down gives 9.
        for (int i = 0; i < 11; i++) click(dialog, R.id.studies_right);
        assertEquals("10", ((EditText) dialog.findViewById(R.id.text_studies)).getText().toString());
        click(dialog, R.id.studies_left);
        assertEquals("9", ((EditText) dialog.findViewById(R.id.text_studies)).getText().toString());

        // typing over a selected value
        EditText hours = dialog.findViewById(R.id.text_hours);
        hours.setText("12");
        // replace swaps out both digits, and the range check must accept the resulting 5.
        hours.getText().replace(0, 2, "5");
        assertEquals("5", hours.getText().toString());
    }

    @Test
    public void addsToTheDateOfTheEntryDialogAfterTheScreenIsRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.button_add).performClick();
        // The dialog is open when the screen is recreated. The dialog fetched next is the one
        // shown after recreation, and it must still save into the current month.
        dialog();
        controller.recreate();
        Dialog dialog = dialog();
        click(dialog, R.id.hours_right);
        confirm(dialog);

        assertEquals(1, new Files(MONTH, YEAR).getReports().get(0).getHours());
        // Whole hours are shown without decimals.
        assertEquals("1h", text(controller.get(), R.id.textView_hourValue));
    }

    @Test
    public void doesNotAddAnEntryWithoutValues() {
        MainActivity activity = start();
        activity.findViewById(R.id.button_add).performClick();
        confirm(dialog());

        assertEquals(activity.getString(R.string.no_values), ShadowToast.getTextOfLatestToast());
        // An empty entry leaves no month file behind.
        assertFalse(Files.existsMonth(MONTH, YEAR));
    }

    @Test
    public void sendsThisMonthsReport() {
        MainActivity activity = start();
        Files files = new Files(MONTH, YEAR);
        files.addReport(entry(2, 40, 3, 1, 2, 1));
        files.addReport(entry(1, 30, 2, 0, 1, 1));
        activity.findViewById(R.id.button_send).performClick();

        Intent intent = started(activity);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(new Date());
        // The totals are 3 hours plus 70 minutes, which is 4 h 10 min. The report lists 4 whole
        // hours, along with 5 placements, 1 video, 3 return visits and 2 studies.
        assertEquals("Field service report " + month + "\nHours: 4\nPlacements: 5\nVideos: 1\nReturn visits: 3\nBible studies: 2\n\nSent with Mein Bericht",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setsAndDeletesTheGoal() {
        MainActivity activity = start();
        new Files(MONTH, YEAR).addReport(entry(1, 0, 0, 0, 0, 0));
        menu(activity, R.id.menu_setZiel);
        Dialog dialog = dialog();
        type(dialog, R.id.zielEingabe, "300");
        confirm(dialog);

        assertEquals("300h", text(activity, R.id.textView_goalValue));
        // With one hour logged against a 300-hour goal, the hours text must take this color.
        assertEquals(0xFFC22B2B, ((TextView) activity.findViewById(R.id.textView_hourValue)).getCurrentTextColor());

        menu(activity, R.id.menu_deleteZiel);
        assertEquals("-", text(activity, R.id.textView_goalValue));
        assertEquals(activity.getString(R.string.removed_goal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doesNotSetAnEmptyGoal() {
        MainActivity activity = start();
        menu(activity, R.id.menu_setZiel);
        confirm(dialog());

        assertEquals(activity.getString(R.string.could_not_added_goal), ShadowToast.getTextOfLatestToast());
        assertEquals("-", text(activity, R.id.textView_goalValue));
    }

    @Test
    public void showsThePioneerPanelForTheServiceYear() {
        setPreference("key_pioneer_mode", true);
        start();
        // The current month and September of the service year count; August of SERVICE_YEAR lies
        // before that September and must not be counted.
        new Files(Calendar.SEPTEMBER, SERVICE_YEAR).addReport(entry(10, 30, 2, 1, 3, 2));
        new Files(MONTH, YEAR).addReport(entry(5, 45, 1, 0, 1, 1));
        new Files(Calendar.AUGUST, SERVICE_YEAR).addReport(entry(20, 0, 9, 9, 9, 9));
        MainActivity activity = start();

        // In pioneer mode the goal box shows 70h even though no goal was set.
        assertEquals("70h", text(activity, R.id.textView_goalValue));
        assertEquals("Since September " + SERVICE_YEAR, text(activity, R.id.sinceSeptember));
        // 10 h 30 min plus 5 h 45 min is 16 h 15 min, and the hours and minutes are shown
        // separately.
        assertEquals("16", text(activity, R.id.pioneer_timeValue));
        assertEquals("15", text(activity, R.id.pioneer_minutes));
        assertEquals("1", text(activity, R.id.pioneer_videos));
        assertEquals("3", text(activity, R.id.pioneer_placements));
        assertEquals("4", text(activity, R.id.pioneer_return_visits));
        // The 3 studies are divided by the months that hold data: one month when the current month
        // is September, two otherwise.
        assertEquals(String.valueOf(3f / (MONTH == Calendar.SEPTEMBER ? 1 : 2)), text(activity, R.id.average_studies));
        // 840 minus the 16 whole hours done gives 824.
        assertEquals("824h", text(activity, R.id.remaining_time));
        assertEquals("-", text(activity, R.id.gutschriftWert));
    }

    @Test
    public void addsAndRemovesCreditHours() {
        setPreference("key_pioneer_mode", true);
        MainActivity activity = start();
        // Menu item 1 opens the credit dialog, and confirming it empty is refused.
        menu(activity, 1);
        confirm(dialog());
        assertEquals(activity.getString(R.string.could_not_added_credit), ShadowToast.getTextOfLatestToast());

        menu(activity, 1);
        Dialog dialog = dialog();
        type(dialog, R.id.input_credit, "50");
        confirm(dialog);
        assertEquals("50h", text(activity, R.id.gutschriftWert));
        assertEquals(50, com.privilia.meinbericht.addons.Settings.getCredit(SERVICE_YEAR));
        // The 50 credit hours come off the 840, so 790 remain.
        assertEquals("790h", text(activity, R.id.remaining_time));

        // Menu item 2 removes the credit at once, without a dialog, which restores 840.
        menu(activity, 2);
        assertEquals(activity.getString(R.string.removed_credit), ShadowToast.getTextOfLatestToast());
        assertEquals("-", text(activity, R.id.gutschriftWert));
        assertEquals("840h", text(activity, R.id.remaining_time));
        assertEquals(0, com.privilia.meinbericht.addons.Settings.getCredit(SERVICE_YEAR));
    }

    @Test
    public void sendsAMonthChosenFromTheDrawer() {
        MainActivity activity = start();
        Calendar twoMonthsAgo = Calendar.getInstance();
        twoMonthsAgo.add(Calendar.MONTH, -2);
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.MONTH, -12);
        new Files(MONTH, YEAR).addReport(entry(1, 0, 0, 0, 0, 0));
        Files older = new Files(twoMonthsAgo.get(Calendar.MONTH), twoMonthsAgo.get(Calendar.YEAR));
        older.addReport(entry(6, 30, 4, 0, 0, 0));
        older.addReport(entry(3, 30, 1, 2, 0, 0));
        // Data sits in the current month, two months back and twelve months back. The month dialog
        // is expected to list only the first two, newest first.
        new Files(yearAgo.get(Calendar.MONTH), yearAgo.get(Calendar.YEAR)).addReport(entry(9, 0, 0, 0, 0, 0));
        drawer(activity, R.id.nav_menu_senden);

        ListView months = ((AlertDialog) dialog()).getListView();
        assertEquals(2, months.getCount());
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
        assertEquals(format.format(new Date()), months.getItemAtPosition(0));
        assertEquals(format.format(twoMonthsAgo.getTime()), months.getItemAtPosition(1));
        // Row 1 is the month two back: 6 + 3 hours plus 60 minutes give Hours: 10, with 5
        // placements and 2 videos.
        months.performItemClick(null, 1, 1);

        String text = started(activity).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Field service report " + new SimpleDateFormat("MMMM", Locale.ENGLISH).format(twoMonthsAgo.getTime())
                + "\nHours: 10\nPlacements: 5\nVideos: 2\n"));
    }

    @Test
    public void opensEachScreenFromTheDrawer() {
        // Each row gives a start screen, then the screen expected for each entry of items, in the
        // same order. null marks an item that is not expected to start a screen from there, such
        // as the screen's own item.
        Class<?>[][] screens = {
                {MainActivity.class, ReportActivity.class, TimerActivity.class, PreferencesActivity.class, null},
                {ReportActivity.class, null, TimerActivity.class, PreferencesActivity.class, MainActivity.class},
                {TimerActivity.class, ReportActivity.class, null, PreferencesActivity.class, MainActivity.class}};
        int[] items = {R.id.nav_menu_bericht, R.id.nav_menu_timer, R.id.nav_menu_settings, R.id.nav_menu_home};
        start();
        for (Class<?>[] screen : screens) {
            for (int i = 0; i < items.length; i++) {
                if (screen[i + 1] == null) continue;
                // A fresh activity is set up for every item, since most items finish the screen
                // they were chosen on.
                Activity activity = Robolectric.setupActivity(screen[0].asSubclass(Activity.class));
                drawer(activity, items[i]);
                assertEquals(screen[i + 1].getName(), started(activity).getComponent().getClassName());
            }
            Activity activity = Robolectric.setupActivity(screen[0].asSubclass(Activity.class));
            // On every screen, the send item opens the month chooser instead of starting another
            // screen.
            drawer(activity, R.id.nav_menu_senden);
            TextView title = dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
            assertEquals(activity.getString(R.string.choose_month), title.getText().toString());
        }
    }

    @Test
    public void movesTheOldDataIn() throws Exception {
        // The old data lives in external storage, which needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File old = new File(Environment.getExternalStorageDirectory(), "MeinBericht");
        old.mkdirs();
        String month = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date());
        // Only the complete second entry is expected to arrive: 3 h 20 min is shown as 3.33h, with
        // 2 placements.
        try (FileWriter writer = new FileWriter(new File(old, month + ".mb-dat"))) {
            // an entry cut short, then a whole one
            writer.write("1-stunden:4\n2-stunden:3\n2-minuten:20\n2-abgaben:2\n2-videos:0\n2-rb:1\n2-studien:0\n2-datum:05." + (MONTH + 1) + "." + YEAR + "\n");
        }
        try (FileWriter writer = new FileWriter(new File(old, "settings.mb-dat"))) {
            writer.write("ziel:20\n");
        }
        MainActivity activity = start();

        assertEquals("20h", text(activity, R.id.textView_goalValue));
        assertEquals("3.33h", text(activity, R.id.textView_hourValue));
        assertEquals(2, new Files(MONTH, YEAR).getReports().get(0).getPlacements());
        // Afterwards the old folder is gone, and no folder under the other name exists either.
        assertFalse(old.exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Mein Bericht").exists());
    }
}
