/*
 * Stores one month of ReportEvents as a private internal file named "year-month" with a 0-based
 * month, one "id-field:value" line per field. The static prepare must run first: it sets the
 * shared context and the external folder that holds month files named "<month name>
 * <year>.mb-dat". Every instance method first calls loadMonth, which moves any external file for
 * that month into internal storage and then rereads the internal file into monthFile. The mutators
 * change that list and rewrite the whole file. The static service-year methods build one Files per
 * existing month from September onward and add up the monthly totals.
 */
package com.privilia.meinbericht.addons;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import com.privilia.meinbericht.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class Files {
    /**
     * Both static fields are set only by prepare, and nearly every method dereferences them.
     */
    private static Context context;
    private static File ordner;
    /**
     * External file for this month, "<localized month name> <year>.mb-dat", which loadOldMonth
     * migrates.
     */
    private File oldMonthFile;
    private String filename;
    /**
     * Rebuilt from disk on every load, so it never keeps changes across calls unless saveMonth
     * wrote them.
     */
    private List<ReportEvent> monthFile = new ArrayList<>();

    /**
     * month is a 0-based Calendar index; filename becomes, for example, "2024-2" for March 2024.
     */
    public Files(int month, int year) {
        filename = year + "-" + month;
        if (isStoragePermissionGranted()) {
            if (ordner.listFiles() != null) {
                for (File file : ordner.listFiles()) {
                    if (file.getName().contains("txt")) {
                        // replace changes every occurrence of "txt" in the name, not only the
                        // extension.
                        file.renameTo(new File(ordner, file.getName().replace("txt", "mb-dat")));
                    }
                }
            }
        }
        oldMonthFile = new File(ordner, getMonth(month) + " " + year + ".mb-dat");
        // Rename internal files that still use month names ("year-name") to month numbers ("year-index")
        File[] dateien = context.getFilesDir().listFiles();
        for (File f : dateien) {
            if (f.getName().contains("-")) {
                // A four-character year part plus a second part longer than two characters marks
                // an internal file named with a month name. For example, "2019-" followed by the
                // March string resource becomes "2019-2".
                if (f.getName().split("-")[0].length() == 4) {
                    if (f.getName().split("-")[1].length() > 2) {
                        String monat = f.getName().split("-")[1];
                        // An unrecognized name returns from the whole constructor, so the files
                        // after it in the listing are not renamed on this call.
                        if (getMonth(monat) == 12) {
                            return;
                        }
                        File oldFile = new File(f.getAbsolutePath());
                        // replace substitutes every occurrence of the month name anywhere in the
                        // absolute path.
                        File newFile = new File(f.getAbsolutePath().replace(monat, String.valueOf(getMonth(monat))));
                        // Removes any existing numbered file first so the rename can take its
                        // place; the name-based file wins.
                        newFile.delete();
                        oldFile.renameTo(newFile);
                    }
                }
            }
        }
    }


    /**
     * Must be called before any other member of this class is used.
     */
    public static void prepare(Resources resources, Context context) {
        ordner = new File(Environment.getExternalStorageDirectory(), resources.getString(R.string.app_name));
        Files.context = context;
    }

    /**
     * Adds whole hours and leftover minutes month by month, then carries full hours out of the
     * summed minutes. For example, two months of 10 h 40 min give 20 + 80 / 60 = 21;
     * getDienstJahrMinuten returns the remainder, 80 % 60 = 20.
     */
    public static int getDienstjahrStunden() {
        int stunden = 0;
        int minuten = 0;
        for (Files files : getDienstJahrFiles()) {
            stunden = stunden + files.getBerichtStundenOfMonth();
            minuten = minuten + files.getReportMinutesOfMonth();
        }
        return stunden + minuten / 60;
    }

    public static int getDienstJahrMinuten() {
        int minuten = 0;
        for (Files files : getDienstJahrFiles()) {
            minuten = minuten + files.getReportMinutesOfMonth();
        }
        return minuten % 60;
    }

    public static int getDienstJahrVideos() {
        int videos = 0;
        for (Files files : getDienstJahrFiles()) {
            videos = videos + files.getBerichtVideosOfMonth();
        }
        return videos;
    }

    public static int getDienstJahrRückbesuche() {
        int rb = 0;
        for (Files files : getDienstJahrFiles()) {
            rb = rb + files.getBerichtRückbesucheOfMonth();
        }
        return rb;
    }

    public static int getDienstJahrAbgaben() {
        int abgaben = 0;
        for (Files files : getDienstJahrFiles()) {
            abgaben = abgaben + files.getBerichtAbgabenOfMonth();
        }
        return abgaben;
    }

    @SuppressWarnings("all")
    public static float getDienstJahrStudienDurchschnitt() {
        float studien = 0.0f;
        for (Files files : getDienstJahrFiles()) {
            studien = studien + files.getBerichtStudienOfMonth();
        }
        // Averages over the months that have files only. With no such month the result is 0f / 0,
        // which is NaN.
        return studien / getDienstJahrFiles().size();
    }

    // Files of the current service year, which starts in September
    private static List<Files> getDienstJahrFiles() {
        List<Files> files = new ArrayList<>();
        int monat = Calendar.getInstance().get(Calendar.MONTH);
        int jahr = Calendar.getInstance().get(Calendar.YEAR);
        int count;

        // count is how many months after September to include. For example, in November (10):
        // count 2, giving September through November of this year. In February (1): count 5 and
        // the year drops by one, giving September through December of last year, then January and
        // February.
        if (monat > Calendar.SEPTEMBER) {
            count = monat - Calendar.SEPTEMBER;
        } else {
            count = monat + 4;
        }
        if (monat < Calendar.SEPTEMBER) {
            jahr--;
        }

        monat = Calendar.SEPTEMBER;
        for (int i = 0; i <= count; i++) {
            if (existsMonth(monat + i, jahr)) {
                files.add(new Files(monat + i, jahr));
            }
            // Setting monat to -(i + 1) makes monat + i equal 0 (January) on the next pass. For
            // example, at i = 3 monat becomes -4, and at i = 4 the sum is 0, in the following
            // year.
            if (monat + i == Calendar.DECEMBER) {
                // next iteration continues with January
                monat = -(i + 1);
                jahr++;
            }
        }
        return files;
    }

    public List<ReportEvent> getReports() {
        loadMonth();
        return monthFile;
    }

    /**
     * Checks only the internal file, so months still stored in the external folder count as
     * missing.
     */
    public static boolean existsMonth(int month, int year) {
        String filename = year + "-" + month;
        File file = context.getFileStreamPath(filename);
        return file.exists();
    }

    /**
     * The new id is the last event's id + 1, or 1 for an empty month. Ids therefore depend on list
     * order, and deleting the last event frees its id for reuse.
     */
    public void addReport(ReportEvent reportEvent) {
        loadMonth();
        int id = 1;
        if (monthFile.size() != 0) {
            id = monthFile.get(monthFile.size() - 1).getId() + 1;
        }
        reportEvent.setId(id);
        monthFile.add(reportEvent);
        saveMonth();
    }

    /**
     * An id that is not present leaves the list unchanged, but the file is still rewritten.
     */
    public void deleteReport(int id) {
        loadMonth();
        List<ReportEvent> monthFile = new ArrayList<>();
        for (ReportEvent r : this.monthFile) {
            if (r.getId() != id) monthFile.add(r);
        }
        this.monthFile = monthFile;
        saveMonth();
    }

    /**
     * Replaces the event with the same id in place, keeping its position; with no match the list
     * and file stay as they were.
     */
    public void editReport(ReportEvent report) {
        loadMonth();
        List<ReportEvent> monthFile = new ArrayList<>();
        for (ReportEvent r : this.monthFile) {
            if (r.getId() == report.getId()) monthFile.add(report);
            else {
                monthFile.add(r);
            }
        }
        this.monthFile = monthFile;
        saveMonth();
    }

    /**
     * Returns only the minutes remainder of the month total; the full hours carried from it are
     * added by getBerichtStundenOfMonth.
     */
    public int getReportMinutesOfMonth() {
        loadMonth();
        int minute = 0;
        for (ReportEvent b : monthFile) {
            minute = minute + b.getMinutes();
        }
        return minute % 60;
    }

    /**
     * For example, events of 1 h 50 min and 2 h 30 min give stunde 3 and minute 80, so the result
     * is 3 + 80 / 60 = 4, while getReportMinutesOfMonth gives 20.
     */
    public int getBerichtStundenOfMonth() {
        loadMonth();
        int stunde = 0, minute = 0;
        for (ReportEvent b : monthFile) {
            stunde = stunde + b.getHours();
        }
        for (ReportEvent b : monthFile) {
            minute = minute + b.getMinutes();
        }
        return stunde + minute / 60;
    }

    public int getBerichtAbgabenOfMonth() {
        loadMonth();
        int abgabe = 0;
        for (ReportEvent b : monthFile) {
            abgabe = abgabe + b.getPlacements();
        }
        return abgabe;
    }

    public int getBerichtVideosOfMonth() {
        loadMonth();
        int video = 0;
        for (ReportEvent b : monthFile) {
            video = video + b.getVideos();
        }
        return video;
    }

    public int getBerichtRückbesucheOfMonth() {
        loadMonth();
        int rückbesuch = 0;
        for (ReportEvent b : monthFile) {
            rückbesuch = rückbesuch + b.getReturnVisits();
        }
        return rückbesuch;
    }

    public int getBerichtStudienOfMonth() {
        loadMonth();
        int studie = 0;
        for (ReportEvent b : monthFile) {
            studie = studie + b.getStudies();
        }
        return studie;
    }

    // names of this year's month files ("year-month"), by month
    public static List<String> getAllMonths() {
        List<String> month = new ArrayList<>();
        List<String> months;
        File[] dateien = context.getFilesDir().listFiles();
        for (File f : dateien) {
            if (!f.getName().contains("settings")) {
                // Only this calendar year's files are kept; every kept name must be "year-number"
                // or the numeric sort below throws.
                if (f.getName().startsWith(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)))) {
                    month.add(f.getName().split("-")[1] + " " + f.getName().split("-")[0]);
                }
            }
        }
        // Sorts numerically, so month 10 follows 9. For example, "2024-10" and "2024-9" become "10
        // 2024" and "9 2024", sort to 9 then 10, and are rebuilt as "2024-9" and "2024-10".
        Collections.sort(month, new Comparator<String>()
        {
            public int compare(String o1, String o2)
            {
                return Integer.valueOf(o1.split(" ")[0]).compareTo(Integer.valueOf(o2.split(" ")[0]));
            }
        });
        months = new ArrayList<>();
        for (String s : month) {
            months.add(s.split(" ")[1] + "-" + s.split(" ")[0]);
        }
        return months;
    }

    /**
     * Unknown indexes give an empty string, which makes oldMonthFile " year.mb-dat".
     */
    private static String getMonth(int month) {
        switch (month) {
            case (0):
                return context.getString(R.string.january);
            case (1):
                return context.getString(R.string.february);
            case (2):
                return context.getString(R.string.march);
            case (3):
                return context.getString(R.string.april);
            case (4):
                return context.getString(R.string.mai);
            case (5):
                return context.getString(R.string.june);
            case (6):
                return context.getString(R.string.july);
            case (7):
                return context.getString(R.string.august);
            case (8):
                return context.getString(R.string.september);
            case (9):
                return context.getString(R.string.october);
            case (10):
                return context.getString(R.string.november);
            case (11):
                return context.getString(R.string.december);
        }
        return "";
    }

    /**
     * Reverse of getMonth(int), comparing with the localized string resources; 12 means the text
     * is not a month name.
     */
    private static int getMonth(String month) {
        if (month.equals(context.getString(R.string.january)))
            return 0;
        else if (month.equals(context.getString(R.string.february)))
            return 1;
        else if (month.equals(context.getString(R.string.march)))
            return 2;
        else if (month.equals(context.getString(R.string.april)))
            return 3;
        else if (month.equals(context.getString(R.string.mai)))
            return 4;
        else if (month.equals(context.getString(R.string.june)))
            return 5;
        else if (month.equals(context.getString(R.string.july)))
            return 6;
        else if (month.equals(context.getString(R.string.august)))
            return 7;
        else if (month.equals(context.getString(R.string.september)))
            return 8;
        else if (month.equals(context.getString(R.string.october)))
            return 9;
        else if (month.equals(context.getString(R.string.november)))
            return 10;
        else if (month.equals(context.getString(R.string.december)))
            return 11;
        return 12;
    }

    // Moves a month file from the old external storage folder into internal storage
    private void loadOldMonth() {
        if (isStoragePermissionGranted()) {
            if (oldMonthFile.exists()) {
                // From here on, the external file's events replace the in-memory list, and
                // saveMonth below writes them over any internal file for this month.
                monthFile.clear();
                try {
                    BufferedReader br = new BufferedReader(new FileReader(oldMonthFile));
                    List<String> idList = new ArrayList<>();
                    HashMap<String, String> lineList = new HashMap<>();
                    String line = br.readLine();
                    while (line != null) {
                        try {
                            lineList.put(line.split(":")[0], line.split(":")[1]);
                        } catch (Exception ignored) {
                        }
                        // Lines without ":" are skipped by the put above, but their id prefix is
                        // still collected; an id that yields no complete event is dropped in the
                        // loop below.
                        String id = line.split("-")[0];
                        if (!idList.contains(id)) {
                            idList.add(id);
                        }
                        line = br.readLine();
                    }
                    br.close();
                    if (idList.size() != 0) {
                        for (int i = 0; i < idList.size(); i++) {
                            try {
                                int id = Integer.parseInt(idList.get(i));
                                ReportEvent b = new ReportEvent();
                                System.out.println(lineList.get(id + "-datum"));
                                b.setDate(lineList.get(id + "-datum"));
                                b.setHours(Integer.parseInt(lineList.get(id + "-stunden")));
                                b.setStudies(Integer.parseInt(lineList.get(id + "-studien")));
                                b.setMinutes(Integer.parseInt(lineList.get(id + "-minuten")));
                                b.setId(id);
                                b.setReturnVisits(Integer.parseInt(lineList.get(id + "-rb")));
                                b.setVideos(Integer.parseInt(lineList.get(id + "-videos")));
                                b.setPlacements(Integer.parseInt(lineList.get(id + "-abgaben")));
                                if (lineList.containsKey(id + "-invisible"))
                                    b.setInvisible(Boolean.parseBoolean(lineList.get(id + "-invisible")));
                                monthFile.add(b);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    try {
                        oldMonthFile.delete();
                        oldMonthFile.createNewFile();
                    } catch (IOException e1) {
                        e.printStackTrace();
                    }
                    e.printStackTrace();
                }
                // Writes the migrated events internally, then deletes the external file and
                // removes the folder once it is empty. As a result, each month is migrated at most
                // once.
                saveMonth();
                oldMonthFile.delete();
                if (ordner.listFiles().length == 0) {
                    ordner.delete();
                }
            }
        }
    }

    private void loadMonth() {
        loadOldMonth();
        monthFile.clear();
        // A missing internal file leaves monthFile empty, which every getter reports as zero.
        if (!new File(context.getFilesDir().getAbsolutePath() + "/" + filename).exists()) return;
        try {
            FileInputStream fis = context.openFileInput(filename);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            List<String> idList = new ArrayList<>();
            HashMap<String, String> lineList = new HashMap<>();
            String line = br.readLine();
            while (line != null) {
                try {
                    // Keys are "id-field"; only the text between the first and second ":" is kept
                    // as the value.
                    lineList.put(line.split(":")[0], line.split(":")[1]);
                } catch (Exception ignored) {
                }
                // The text before the first "-" is an event id, collected in first-seen order,
                // which sets the list order and therefore the next id chosen by addReport.
                String id = line.split("-")[0];
                if (!idList.contains(id)) {
                    idList.add(id);
                }
                line = br.readLine();
            }
            br.close();
            isr.close();
            fis.close();
            if (idList.size() != 0) {
                for (int i = 0; i < idList.size(); i++) {
                    try {
                        // Any missing or non-numeric field throws (parseInt of null included), and
                        // that whole event is silently dropped. "-invisible" is optional and
                        // defaults to false.
                        int id = Integer.parseInt(idList.get(i));
                        ReportEvent b = new ReportEvent();
                        b.setDate(lineList.get(id + "-datum"));
                        b.setHours(Integer.parseInt(lineList.get(id + "-stunden")));
                        b.setStudies(Integer.parseInt(lineList.get(id + "-studien")));
                        b.setMinutes(Integer.parseInt(lineList.get(id + "-minuten")));
                        b.setId(id);
                        b.setReturnVisits(Integer.parseInt(lineList.get(id + "-rb")));
                        b.setVideos(Integer.parseInt(lineList.get(id + "-videos")));
                        b.setPlacements(Integer.parseInt(lineList.get(id + "-abgaben")));
                        if (lineList.containsKey(id + "-invisible"))
                            b.setInvisible(Boolean.parseBoolean(lineList.get(id + "-invisible")));
                        monthFile.add(b);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            try {
                oldMonthFile.delete();
                oldMonthFile.createNewFile();
            } catch (IOException e1) {
                e.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole file with eight lines per event, for example "3-stunden:2" and
     * "3-minuten:15". Because the getters carry minutes into hours, a save normalizes 1 h 90 min
     * to 2 h 30 min.
     */
    private void saveMonth() {
        try {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            for (ReportEvent b : monthFile) {
                fos.write((b.getId() + "-stunden" + ":" + b.getHours() + "\n").getBytes());
                fos.write((b.getId() + "-minuten" + ":" + b.getMinutes() + "\n").getBytes());
                fos.write((b.getId() + "-abgaben" + ":" + b.getPlacements() + "\n").getBytes());
                fos.write((b.getId() + "-videos" + ":" + b.getVideos() + "\n").getBytes());
                fos.write((b.getId() + "-rb" + ":" + b.getReturnVisits() + "\n").getBytes());
                fos.write((b.getId() + "-studien" + ":" + b.getStudies() + "\n").getBytes());
                fos.write((b.getId() + "-datum" + ":" + b.getDate() + "\n").getBytes());
                fos.write((b.getId() + "-invisible" + ":" + b.isInvisible() + "\n").getBytes());
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void convertAll() {
        if (isStoragePermissionGranted()) {
            if (ordner.exists()) {
                for (File f : ordner.listFiles()) {
                    // Every other file must be named "<month name> <year>.<ext>"; anything else
                    // throws at the parse below.
                    if (!f.getName().equalsIgnoreCase("activity_settings.mb-dat")) {
                        int year = Integer.parseInt(f.getName().split(Pattern.quote("."))[0].split(" ")[1]);
                        int month = getMonth(f.getName().split(Pattern.quote("."))[0].split(" ")[0]);
                        // getReports triggers loadMonth, which performs the migration for that
                        // month.
                        new Files(month, year).getReports();
                    }
                }
            }
        }
    }

    private static boolean isStoragePermissionGranted() {
        // Before API 23 the permission is granted at install time, and checkSelfPermission exists
        // only from API 23.
        return Build.VERSION.SDK_INT < 23 || (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
}
