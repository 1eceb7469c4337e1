/*
 * One report entry, identified by id within its month, holding a date string and activity counts.
 * The constructor stamps today's date as "dd.mm.yyyy", the form CustomAdapter parses. The time
 * getters carry minutes above 59 into hours. The static send fills a text template with a month's
 * totals from Files and shares it with ACTION_SEND.
 */
package com.privilia.meinbericht.addons;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.Date;
import java.util.Formatter;

@SuppressWarnings("all")
public class ReportEvent implements Serializable {

    private String date;
    private int id;
    private int hours;
    private int minutes;
    private int placements;
    private int videos;
    private int return_visits;
    private int studies;
    private boolean invisible;

    public ReportEvent() {
        StringBuilder d = new StringBuilder();
        Formatter f = new Formatter(d);
        Date date = new Date();
        // Each %t conversion uses its own argument, hence the date is passed three times. For
        // example, 5 March 2024 gives "05.03.2024".
        f.format("%td.%tm.%tY", date, date, date);
        this.date = d.toString();
    }

    public int getId() {
        return id;
    }

    public int getHours() {
        // For example, hours 1 and minutes 135 give 1 + 2 = 3 hours, and getMinutes returns 15.
        return hours + minutes / 60;
    }

    public int getPlacements() {
        return placements;
    }

    public int getReturnVisits() {
        return return_visits;
    }

    public int getMinutes() {
        return minutes % 60;
    }

    public int getVideos() {
        return videos;
    }

    public int getStudies() {
        return studies;
    }

    public String getDate() {
        return date;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean value) {
        this.invisible = value;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setPlacements(int placements) {
        this.placements = placements;
    }

    public void setReturnVisits(int rückbesuche) {
        this.return_visits = rückbesuche;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setVideos(int videos) {
        this.videos = videos;
    }

    public void setStudies(int studies) {
        this.studies = studies;
    }

    public void setDate(String date) {
        this.date = date;
    }


    /**
     * Each total is read through a Files getter, and each of those rereads the month file.
     */
    public static void send(Activity activity, String month, Files files, String msg, String app) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getMessage(files, month, msg, app));
        System.out.println(files.getBerichtStundenOfMonth());
        sendIntent.setType("text/plain");
        activity.startActivity(sendIntent);
    }

    private static String getMessage(Files files, String month, String msg, String app) {
        // Replaces every occurrence of [month], [h], [placements], [videos], [rb], [studies] and
        // [name]. [h] includes hours carried from minutes, but the leftover minutes have no
        // placeholder.
        return msg.replace("[month]", month).replace("[h]", String.valueOf(files.getBerichtStundenOfMonth())).replace("[placements]",
                String.valueOf(files.getBerichtAbgabenOfMonth())).replace("[videos]", String.valueOf(files.getBerichtVideosOfMonth())).replace("[rb]"
                , String.valueOf(files.getBerichtRückbesucheOfMonth())).replace("[studies]", String.valueOf(files.getBerichtStudienOfMonth())).replace("[name]", app);
    }
}
