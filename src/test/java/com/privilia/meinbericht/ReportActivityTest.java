/*
 * Tests the monthly report screen: one pager page per month, each page's totals and entry list,
 * adding, editing and deleting entries, and carrying a past month's leftover minutes into the next
 * month. The helpers open the screen as a user does, from the home screen's drawer. They then find
 * a month's page among activity.fragments by its month and year, and read list rows straight from
 * the list adapter. Positions count months back from now, so 0 is the current month.
 */
package com.privilia.meinbericht;

import static com.privilia.meinbericht.MainActivityTest.MONTH;
import static com.privilia.meinbericht.MainActivityTest.YEAR;
import static com.privilia.meinbericht.MainActivityTest.click;
import static com.privilia.meinbericht.MainActivityTest.confirm;
import static com.privilia.meinbericht.MainActivityTest.dialog;
import static com.privilia.meinbericht.MainActivityTest.drawer;
import static com.privilia.meinbericht.MainActivityTest.entry;
import static com.privilia.meinbericht.MainActivityTest.menu;
import static com.privilia.meinbericht.MainActivityTest.start;
import static com.privilia.meinbericht.MainActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privilia.meinbericht.addons.Files;
import com.privilia.meinbericht.addons.ReportEvent;
import com.privilia.meinbericht.fragments.ReportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    /**
     * Calendar.add rolls over the year: one month back from January is December of the year
     * before.
     */
    static Calendar monthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        return calendar;
    }

    static Files files(int monthsAgo) {
        Calendar calendar = monthsAgo(monthsAgo);
        return new Files(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
    }

    // the home screen, then the report screen from its drawer
    static ReportActivity open(ReportEvent... thisMonth) {
        MainActivity main = start();
        // Data is written after the home screen starts but before the report screen is created, so
        // the report screen reads it when it builds its pages.
        for (ReportEvent report : thisMonth) new Files(MONTH, YEAR).addReport(report);
        drawer(main, R.id.nav_menu_bericht);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, started(main)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static View page(ReportActivity activity, int position) {
        for (android.support.v4.app.Fragment fragment : activity.fragments) {
            ReportFragment page = (ReportFragment) fragment;
            Calendar calendar = monthsAgo(position);
            // Only a page with a view can be read, so pages the pager has dropped are passed over;
            // if nothing matches, the test fails.
            if (page.getView() != null && page.month == calendar.get(Calendar.MONTH) && page.year == calendar.get(Calendar.YEAR)) {
                return page.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    static String value(View page, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static View row(View page, int position) {
        ListView list = page.findViewById(R.id.report_list);
        // Builds the row view from the adapter itself, so a row can be checked even if the list
        // has not laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    static int rows(View page) {
        return ((ListView) page.findViewById(R.id.report_list)).getAdapter().getCount();
    }

    @Test
    public void showsAPageAMonthBackToTheOldestWithData() {
        start();
        files(3).addReport(entry(4, 0, 1, 0, 0, 0));
        // Data seven months back adds no pages: the tabs are expected to run from now back to
        // three months, 4 in all.
        files(7).addReport(entry(9, 0, 0, 0, 0, 0));
        ReportEvent hidden = entry(0, 10, 0, 0, 0, 0);
        hidden.setInvisible(true);
        ReportEvent second = entry(1, 5, 0, 0, 0, 0);
        second.setDate("9." + (MONTH + 1) + "." + YEAR);
        ReportActivity activity = open(entry(2, 50, 3, 1, 2, 1), second, hidden);

        // the month titles as the tabs show them
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
        assertEquals(format.format(monthsAgo(0).getTime()), tabs.getTabAt(0).getText());
        assertEquals(format.format(monthsAgo(3).getTime()), tabs.getTabAt(3).getText());
        View page = page(activity, 0);
        // Totals include the hidden entry: 2 + 1 hours and 50 + 5 + 10 minutes make 4 h 5 min,
        // while the list shows only the 2 visible entries.
        assertEquals("4", value(page, R.id.value_hours));
        assertEquals("5", value(page, R.id.value_minutes));
        assertEquals("3", value(page, R.id.value_placements));
        assertEquals(2, rows(page));
        // Row 0 is the entry dated the 9th, titled with that date in medium format.
        assertEquals("Hours: 1; Minutes: 5; Placements: 0", ((TextView) row(page, 0).findViewById(R.id.listViewSubtitle)).getText());
        assertEquals(java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, Locale.ENGLISH).format(new java.util.GregorianCalendar(YEAR, MONTH, 9).getTime()),
                ((TextView) row(page, 0).findViewById(R.id.listViewTitle)).getText());
    }

    @Test
    public void countsAndNamesTheMonthsAcrossTheYearsTurn() {
        start();
        files(11).addReport(entry(1, 0, 0, 0, 0, 0));
        files(12).addReport(entry(1, 0, 0, 0, 0, 0));
        ReportActivity activity = open();
        // With the default setting, data 11 and 12 months back adds no pages, so only the current
        // month is shown.
        assertEquals(1, activity.collectionPagerAdapter.getCount());

        // Written as an int, the same way the settings screen stores it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("key_max_month", 12).commit();
        activity = open();
        // Twelve pages cover months 0 to 11 back, so the month 11 back counts and the month 12
        // back does not; the titles cross into the previous year.
        assertEquals(12, activity.collectionPagerAdapter.getCount());
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
        for (int position = 0; position < 12; position++) {
            assertEquals(format.format(monthsAgo(position).getTime()), activity.collectionPagerAdapter.getPageTitle(position));
        }
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(11);
        // Selecting page 11 first makes the pager create it, so page() can find its view.
        assertEquals("1", value(page(activity, 11), R.id.value_hours));
    }

    @Test
    public void addsAnEntryFromTheMenu() {
        ReportActivity activity = open(entry(1, 0, 0, 0, 0, 0));
        menu(activity, R.id.action_add);
        Dialog dialog = dialog();
        // Adds 2 h 5 min to the existing hour, giving totals of 3 h 5 min over 2 rows.
        click(dialog, R.id.hours_right, R.id.hours_right, R.id.minutes_right);
        confirm(dialog);

        View page = page(activity, 0);
        assertEquals("3", value(page, R.id.value_hours));
        assertEquals("5", value(page, R.id.value_minutes));
        assertEquals(2, rows(page));
    }

    @Test
    public void editsAnEntry() {
        ReportActivity activity = open(entry(1, 0, 0, 0, 0, 0), entry(2, 0, 0, 0, 0, 0));
        View page = page(activity, 0);
        row(page, 1).findViewById(R.id.editButton).performClick();
        Dialog dialog = dialog();
        // Row 1 is the 1-hour entry, the first one saved. One step down leaves no values, so the
        // edit is refused and the total stays at 3.
        click(dialog, R.id.hours_left);
        confirm(dialog);
        assertEquals(activity.getString(R.string.no_values), ShadowToast.getTextOfLatestToast());
        assertEquals("3", value(page, R.id.value_hours));

        row(page, 1).findViewById(R.id.editButton).performClick();
        dialog = dialog();
        click(dialog, R.id.hours_right, R.id.hours_right, R.id.placements_right);
        // The refused edit changed nothing: the dialog starts again at 1, and two steps give 3.
        assertEquals("3", ((EditText) dialog.findViewById(R.id.text_hours)).getText().toString());
        ((EditText) dialog.findViewById(R.id.text_hours)).getText().replace(0, 1, "12");
        // The typed 12 replaces the 3, so the total becomes 12 + 2 = 14. The first stored entry is
        // changed and the second is left as it was.
        confirm(dialog);
        assertEquals("14", value(page, R.id.value_hours));
        List<ReportEvent> reports = new Files(MONTH, YEAR).getReports();
        assertEquals(12, reports.get(0).getHours());
        assertEquals(1, reports.get(0).getPlacements());
        assertEquals(2, reports.get(1).getHours());
    }

    @Test
    public void editsAnEntryAfterTheScreenIsRecreated() {
        MainActivity main = start();
        new Files(MONTH, YEAR).addReport(entry(1, 0, 0, 0, 0, 0));
        drawer(main, R.id.nav_menu_bericht);
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class, started(main)).setup();
        // The edit dialog is open across the recreation. The dialog shown afterwards must still
        // edit the same stored entry, so 1 hour becomes 2.
        row(page(controller.get(), 0), 0).findViewById(R.id.editButton).performClick();
        dialog();
        controller.recreate();
        Dialog dialog = dialog();
        click(dialog, R.id.hours_right);
        confirm(dialog);

        assertEquals(2, new Files(MONTH, YEAR).getReports().get(0).getHours());
        assertEquals(controller.get().getString(R.string.edited_entry), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesAnEntryOnlyAfterYes() {
        // A hidden entry of -20 minutes counts in the totals but is not listed.
        ReportEvent hidden = entry(0, -20, 0, 0, 0, 0);
        hidden.setInvisible(true);
        ReportActivity activity = open(entry(1, 30, 0, 0, 0, 0), entry(2, 0, 0, 0, 0, 0), hidden);
        View page = page(activity, 0);
        row(page, 0).findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Pressing No keeps all three stored entries.
        assertEquals(3, new Files(MONTH, YEAR).getReports().size());

        row(page, 0).findViewById(R.id.deleteButton).performClick();
        // Pressing Yes removes row 0, the 2-hour entry saved after the other one. The hidden entry
        // stays, so the minutes show 30 - 20 = 10 over 1 row.
        confirm(dialog());
        List<ReportEvent> reports = new Files(MONTH, YEAR).getReports();
        assertEquals(2, reports.size());
        assertEquals(1, reports.get(0).getHours());
        assertTrue(reports.get(1).isInvisible());
        assertEquals("10", value(page, R.id.value_minutes));
        assertEquals(1, rows(page));
    }

    @Test
    public void carriesTheMinutesOfAPastMonthOver() {
        start();
        // Last month holds 1 h 50 min and 2 h 35 min, 4 h 25 min in all; this month holds 30 min.
        files(1).addReport(entry(1, 50, 0, 0, 0, 0));
        files(1).addReport(entry(2, 35, 0, 0, 0, 0));
        ReportActivity activity = open(entry(0, 30, 0, 0, 0, 0));
        menu(activity, R.id.action_minutes);
        // Carrying minutes over from the current month is refused.
        assertEquals(activity.getString(R.string.minutes_not_transferred), ShadowToast.getTextOfLatestToast());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // On last month's page, the 25 leftover minutes move to this month. Last month then shows
        // 4 h 0 min and this month 55 min, and neither list gains a row.
        menu(activity, R.id.action_minutes);
        confirm(dialog());
        assertEquals(activity.getString(R.string.minutes_transferred), ShadowToast.getTextOfLatestToast());
        assertEquals("4", value(page(activity, 1), R.id.value_hours));
        assertEquals("0", value(page(activity, 1), R.id.value_minutes));
        assertEquals(2, rows(page(activity, 1)));
        assertEquals("55", value(page(activity, 0), R.id.value_minutes));
        assertEquals(1, rows(page(activity, 0)));

        menu(activity, R.id.action_minutes);
        confirm(dialog());
        // With no minutes left, a second carry-over has nothing to move.
        assertEquals(activity.getString(R.string.no_minutes), ShadowToast.getTextOfLatestToast());
    }
}
