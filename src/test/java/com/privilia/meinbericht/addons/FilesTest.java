/*
 * Robolectric tests of the app's Files class, which keeps one month's entries in a file in the
 * app's files directory named "year-month". Each entry is stored as eight "id-key:value" lines.
 * The tests write entries and read them back, check the month sums, how new ids are chosen and
 * that incomplete entries are skipped. They also check that an old month-name file is taken over
 * and that only this year's files are listed.
 */
package com.privilia.meinbericht.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privilia.meinbericht.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Test
    public void writesTheMonthFileAndReadsItBack() throws Exception {
        // The activity supplies the context whose files directory both the Files class and the
        // test's own reads use.
        Context context = Robolectric.setupActivity(MainActivity.class);
        // The name is fully qualified because java.nio.file.Files is imported. Months count from
        // 0: month 1 is February and gives the file "2025-1".
        com.privilia.meinbericht.addons.Files month = new com.privilia.meinbericht.addons.Files(1, 2025);
        ReportEvent first = new ReportEvent();
        first.setDate("3.2.2025");
        first.setHours(2);
        first.setMinutes(45);
        first.setPlacements(1);
        first.setVideos(2);
        first.setReturnVisits(3);
        first.setStudies(4);
        month.addReport(first);
        ReportEvent carried = new ReportEvent();
        carried.setDate("28.02.2025");
        carried.setMinutes(-45);
        carried.setInvisible(true);
        month.addReport(carried);

        // Ids start at 1 in insertion order, the keys follow a fixed order, and values that were
        // never set are written as 0.
        assertEquals("1-stunden:2\n1-minuten:45\n1-abgaben:1\n1-videos:2\n1-rb:3\n1-studien:4\n1-datum:3.2.2025\n1-invisible:false\n"
                        + "2-stunden:0\n2-minuten:-45\n2-abgaben:0\n2-videos:0\n2-rb:0\n2-studien:0\n2-datum:28.02.2025\n2-invisible:true\n",
                new String(Files.readAllBytes(new File(context.getFilesDir(), "2025-1").toPath()), "UTF-8"));
        List<ReportEvent> reports = new com.privilia.meinbericht.addons.Files(1, 2025).getReports();
        assertEquals(2, reports.size());
        assertEquals(45, reports.get(0).getMinutes());
        assertEquals(4, reports.get(0).getStudies());
        assertEquals("3.2.2025", reports.get(0).getDate());
        assertFalse(reports.get(0).isInvisible());
        assertEquals(-45, reports.get(1).getMinutes());
        assertTrue(reports.get(1).isInvisible());
        assertEquals(2, month.getBerichtStundenOfMonth());
        // 45 + (-45) = 0 minutes, so invisible entries also count in the sums and nothing carries
        // over into the 2 hours.
        assertEquals(0, month.getReportMinutesOfMonth());

        // ids go on after the last one; an entry that lacks a value is left out
        month.deleteReport(1);
        month.addReport(first);
        // Id 1 is deleted and id 2 remains, so the new entry gets 3 rather than the free 1.
        assertEquals(3, month.getReports().get(1).getId());
        try (FileOutputStream out = context.openFileOutput("2025-1", Context.MODE_APPEND)) {
            // Appends a lone hours line for id 4, which makes an entry that lacks all its other
            // values.
            out.write("4-stunden:1\n".getBytes());
        }
        // Only ids 2 and 3 come back, so getReports reads the file again on each call.
        assertEquals(2, month.getReports().size());
    }

    @Test
    public void namesMonthFilesByNumber() throws Exception {
        Context context = Robolectric.setupActivity(MainActivity.class);
        // The old naming uses the month name and has no invisible line.
        try (FileOutputStream out = context.openFileOutput("2024-March", Context.MODE_PRIVATE)) {
            out.write("1-stunden:5\n1-minuten:0\n1-abgaben:0\n1-videos:0\n1-rb:0\n1-studien:0\n1-datum:1.3.2024\n".getBytes());
        }
        // Index 2 is March, so the March file is read in and its 5 hours are counted.
        assertEquals(5, new com.privilia.meinbericht.addons.Files(2, 2024).getBerichtStundenOfMonth());
        assertFalse(new File(context.getFilesDir(), "2024-March").exists());
    }

    @Test
    public void listsThisYearsMonthFilesInOrder() {
        Robolectric.setupActivity(MainActivity.class);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Two months of this year are written out of order, plus one month of last year.
        new com.privilia.meinbericht.addons.Files(10, year).addReport(new ReportEvent());
        new com.privilia.meinbericht.addons.Files(2, year).addReport(new ReportEvent());
        new com.privilia.meinbericht.addons.Files(10, year - 1).addReport(new ReportEvent());

        // Last year's file is left out, and the order is numeric: "-2" comes before "-10",
        // although a plain string sort would put "-10" first.
        assertEquals(Arrays.asList(year + "-2", year + "-10"), com.privilia.meinbericht.addons.Files.getAllMonths());
    }
}
