/*
 * Builds the home screen for the current month: a heading with the month name and year, buttons to
 * add an entry or send the report, and the month's hours against a goal, colored by progress.
 * onCreateView inflates the layout and creates the Preference, and each onStart rebuilds
 * everything through setDefaults. setDefaults calls setStatisticDefaults, which calls
 * setPioneerStatisticDefaults when the pioneer preference is set. The pioneer panel is only
 * inflated into pioneer_layout in that case, and pioneer_view keeps it for the pioneer statistics.
 * Monthly totals come from a Files object for the current month and year, and service-year totals
 * come from static Files methods.
 */
package com.privilia.meinbericht.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilia.meinbericht.R;
import com.privilia.meinbericht.addons.Files;
import com.privilia.meinbericht.addons.Preference;
import com.privilia.meinbericht.addons.ReportEvent;
import com.privilia.meinbericht.addons.Settings;
import com.privilia.meinbericht.dialogs.AddEntryDialog;

import java.util.Calendar;

public class HomeFragment extends Fragment {

    /**
     * Localized name of the current month, set by setDefaults; the send button reads it when
     * clicked.
     */
    String month = null;
    Preference pref;
    /**
     * Kept from onCreateView so that setDefaults can inflate the pioneer panel later, during
     * onStart.
     */
    LayoutInflater inflater;
    /**
     * pioneer_view is only assigned when the pioneer preference is set;
     * setPioneerStatisticDefaults reads it.
     */
    View rootView, pioneer_view;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // Not attached here; the fragment manager adds the returned view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Must exist before onStart, which runs after onCreateView and reads pref in setDefaults.
        pref = new Preference(getActivity());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so values saved while the fragment was hidden show up when it
        // becomes visible again.
        setDefaults();
    }

    private void setDefaults() {
        // Calendar.MONTH is zero-based, matching the Calendar.JANUARY to DECEMBER constants used
        // in the cases.
        switch (Calendar.getInstance().get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                month = getResources().getString(R.string.january);
                break;
            case Calendar.FEBRUARY:
                month = getResources().getString(R.string.february);
                break;
            case Calendar.MARCH:
                month = getResources().getString(R.string.march);
                break;
            case Calendar.APRIL:
                month = getResources().getString(R.string.april);
                break;
            case Calendar.MAY:
                month = getResources().getString(R.string.mai);
                break;
            case Calendar.JUNE:
                month = getResources().getString(R.string.june);
                break;
            case Calendar.JULY:
                month = getResources().getString(R.string.july);
                break;
            case Calendar.AUGUST:
                month = getResources().getString(R.string.august);
                break;
            case Calendar.SEPTEMBER:
                month = getResources().getString(R.string.september);
                break;
            case Calendar.OCTOBER:
                month = getResources().getString(R.string.october);
                break;
            case Calendar.NOVEMBER:
                month = getResources().getString(R.string.november);
                break;
            case Calendar.DECEMBER:
                month = getResources().getString(R.string.december);
                break;
            default:
                break;
        }

        // getView() returns the rootView returned by onCreateView, which is available from onStart
        // on.
        TextView dateView = getView().findViewById(R.id.dateView);
        // Produces the month label, the month name and the four-digit year, separated by single
        // spaces.
        dateView.setText(getResources().getString(R.string.month) + " " + month + " " + Calendar.getInstance().get(Calendar.YEAR));
        Button add = getView().findViewById(R.id.button_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddEntryDialog addDialog = new AddEntryDialog();
                addDialog.setPrepare(HomeFragment.this, FragmentType.HOME);
                addDialog.show(getFragmentManager(), "");
            }
        });

        Button send = getView().findViewById(R.id.button_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Files object is built from the month and year at click time, not at onStart.
                ReportEvent.send(getActivity(), month, new Files(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR)), getString(R.string.send_message),
                        getResources().getString(R.string.app_name));
            }
        });

        LinearLayout pionier_layout = rootView.findViewById(R.id.pioneer_layout);

        // Both branches clear the layout first, so repeated onStart calls never stack a second
        // pioneer panel.
        if (pref.isPioneer()) {
            // With a null parent, the layout_* attributes of the panel's root element are not
            // applied.
            pioneer_view = inflater.inflate(R.layout.pioneer_view, null);
            pionier_layout.removeAllViews();
            pionier_layout.addView(pioneer_view);
        } else {
            pionier_layout.removeAllViews();
        }

        setStatisticDefaults();
    }

    /**
     * Shows the month's goal and logged time. The goal is a fixed 70 for pioneers, otherwise
     * Settings.getGoal(). Logged time adds whole hours and minutes / 60, rounded to two decimals:
     * 12 hours and 20 minutes give 12 + 0.333 = 12.333, and round(1233.3) / 100 gives 12.33.
     */
    public void setStatisticDefaults() {
        TextView goal_text = rootView.findViewById(R.id.textView_goalValue);
        TextView hours_text = rootView.findViewById(R.id.textView_hourValue);
        double goal = 0;
        Files files = new Files(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));

        if (pref.isPioneer()) goal = 70;
        else goal = Settings.getGoal();

        int hours = files.getBerichtStundenOfMonth();
        double minutes = files.getReportMinutesOfMonth();
        // From here on, minutes is a fraction of an hour; 90 minutes become 1.5.
        minutes = minutes / 60;
        double hoursAndMinutes = hours + minutes;
        hoursAndMinutes = Math.round(hoursAndMinutes * 100);
        hoursAndMinutes = hoursAndMinutes / 100;

        String goalString = Integer.toString((int) goal);
        String hoursLabel;
        
        // Without minutes the label is a plain integer, so it reads "12" rather than "12.0".
        if (minutes == 0.0) {
            hoursLabel = Integer.toString(hours);
        } else hoursLabel = Double.toString(hoursAndMinutes);

        // goalString comes from Integer.toString, so a goal below 1, which truncates to 0, shows
        // "-".
        if (goalString.equals("") || goalString.equals("0"))
            goal_text.setText("-");
        else goal_text.setText(goalString + "h");


        // Expected hours by today, assuming a 30-day month: a goal of 70 on day 15 gives 35.
        double average = (goal / 30) * Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        if (hoursLabel.equals("") || hoursLabel.equals("0"))
            hours_text.setText("-");
        else {
            // Colors compare the whole hours, not hoursLabel. With an average of 35: 36 is green,
            // 35 is orange (the band runs from 34.2 to 35.8), and 34 is red. Any value above the
            // goal is green. When coloring is off or the goal is 0, the text takes the goal text's
            // color.
            if (!pref.getColorFunction() || goal == 0)
                hours_text.setTextColor(goal_text.getTextColors());
            else if (hours > (average + 0.8) || hours > goal)
                hours_text.setTextColor(Color.parseColor("#09AD00"));
            else if (hours <= (average + 0.8) && hours >= (average - 0.8))
                hours_text.setTextColor(Color.parseColor("#FFA340"));
            else hours_text.setTextColor(Color.parseColor("#C22B2B"));

            hours_text.setText(hoursLabel + "h");
        }

        // pioneer_view was inflated by setDefaults under the same condition.
        if (pref.isPioneer()) {
            setPioneerStatisticDefaults();
        }
    }

    /**
     * Fills the pioneer panel with service-year totals from static Files methods and compares the
     * hours with a linear share of an 840-hour goal. Any exception, such as a null pioneer_view
     * when this runs before the panel is inflated, silently skips the remaining updates.
     */
    public void setPioneerStatisticDefaults() {
        try {
            TextView since_september = pioneer_view.findViewById(R.id.sinceSeptember);
            TextView time = pioneer_view.findViewById(R.id.pioneer_timeValue);
            TextView credit = pioneer_view.findViewById(R.id.gutschriftWert);
            TextView remaining_time = pioneer_view.findViewById(R.id.remaining_time);
            TextView minutes_pioneer = pioneer_view.findViewById(R.id.pioneer_minutes);
            TextView videos_pioneer = pioneer_view.findViewById(R.id.pioneer_videos);
            TextView placements_pioneer = pioneer_view.findViewById(R.id.pioneer_placements);
            TextView return_visits_pioneer = pioneer_view.findViewById(R.id.pioneer_return_visits);
            TextView average_studies = pioneer_view.findViewById(R.id.average_studies);
            int day_of_year = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            int timeInt = Files.getDienstjahrStunden();
            int minutes = Files.getDienstJahrMinuten();
            int videos = Files.getDienstJahrVideos();
            int placements = Files.getDienstJahrAbgaben();
            int return_visits = Files.getDienstJahrRückbesuche();
            float studies = Files.getDienstJahrStudienDurchschnitt();
            int goal = 840;
            int average;

            // Shifts the day of the year: day 250 becomes 10, and day 31 becomes 151.
            if (day_of_year > 240) {
                day_of_year = day_of_year - 240;
            } else day_of_year = day_of_year + 120;
            // Dividing by 360.0 keeps the fraction before the int cast truncates: day 151 gives
            // 840 / 360 * 151 = 352.33, which becomes 352.
            average = (int) ((goal / 360.0) * day_of_year);

            // Remaining hours are 840 minus the logged hours minus the credit; 840 - 500 - 40
            // shows "300h", and the value goes negative once the goal is passed.
            remaining_time.setText((goal - timeInt - Settings.getCredit(getLastSeptemberYear())) + "h");

            if (Settings.getCredit(getLastSeptemberYear()) > 0)
                credit.setText(Settings.getCredit(getLastSeptemberYear()) + "h");
            else credit.setText("-");

            minutes_pioneer.setText(String.valueOf(minutes));
            time.setText(String.valueOf(timeInt));
            videos_pioneer.setText(String.valueOf(videos));
            placements_pioneer.setText(String.valueOf(placements));
            return_visits_pioneer.setText(String.valueOf(return_visits));
            average_studies.setText(String.valueOf(studies));

            //Collect the Color
            if (pref.getColorFunction()) {
                // With an average of 100: 96 is green, 90 is orange (the band runs from 85 to 95),
                // and 84 is red. Any value above 840 is green.
                if (timeInt > (average - 5) || timeInt > goal)
                    time.setTextColor(Color.parseColor("#09AD00"));
                else if (timeInt <= (average - 5) && timeInt >= (average - 15))
                    time.setTextColor(Color.parseColor("#FFA340"));
                else time.setTextColor(Color.parseColor("#C22B2B"));
            }

            // Replaces the "[jahr]" placeholder in the layout text; the panel is re-inflated on
            // each onStart, so the placeholder is present again every time.
            since_september.setText(since_september.getText().toString().replace("[jahr]", String.valueOf(getLastSeptemberYear())));
        } catch(Exception ignored) {
        }
    }

    /**
     * Returns the year of the most recent September: months up to August (zero-based 7) give the
     * previous year, so May gives year - 1 and October gives the current year.
     */
    private int getLastSeptemberYear() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int year = Calendar.getInstance().get(Calendar.YEAR);

        if (month <= Calendar.AUGUST) {
            year--;
        }

        return year;
    }
}
