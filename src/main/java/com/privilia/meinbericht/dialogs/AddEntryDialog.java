/*
 * Dialog for entering one day's report: hours, minutes, placements, videos, return visits and
 * studies, plus a date. On Add it builds a ReportEvent, stores it through a Files object for the
 * chosen month and year, then refreshes either the HomeFragment or the hosting ReportActivity,
 * depending on the FragmentType. Callers invoke setPrepare, and optionally setTime, before the
 * dialog is shown. The date and type survive recreation through the saved-instance Bundle, and the
 * fragment is recovered as the target fragment. Each counter has minus and plus buttons with a
 * step and an upper bound, and an input filter keeps typed values within the same range.
 */
package com.privilia.meinbericht.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.privilia.meinbericht.R;
import com.privilia.meinbericht.ReportActivity;
import com.privilia.meinbericht.addons.Files;
import com.privilia.meinbericht.addons.ReportEvent;
import com.privilia.meinbericht.fragments.FragmentType;
import com.privilia.meinbericht.fragments.HomeFragment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddEntryDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    EditText hours, minutes, videos, visits, studies, placements;
    /**
     * The entry's date, with month as a 0-based Calendar month; setPrepare sets today's date and
     * the date picker replaces it.
     */
    int day, month, year;
    /**
     * Starting values for the hours and minutes fields; setTime changes them and onCreateDialog
     * copies them into the fields.
     */
    int hours_value = 0, minutes_value = 0;
    Button date;

    /**
     * fragment is what gets refreshed after an add, and type decides how.
     */
    Fragment fragment;
    FragmentType type;

    /**
     * Registering the target fragment lets onCreateDialog get it back after recreation, since the
     * fragment field itself is not saved.
     */
    public void setPrepare(Fragment fragment, FragmentType type) {
        Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);
        this.type = type;
        this.fragment = fragment;
        setTargetFragment(fragment, 0);
    }

    /**
     * Sets only the date; type stays null, so after an add neither refresh branch runs.
     */
    public void setPrepare() {
        Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the date and type come from onSaveInstanceState and the fragment from the
        // target-fragment link.
        if (savedInstanceState != null) {
            day = savedInstanceState.getInt("day");
            month = savedInstanceState.getInt("month");
            year = savedInstanceState.getInt("year");
            type = (FragmentType) savedInstanceState.getSerializable("type");
            fragment = getTargetFragment();
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.add_entry, null);

        hours = view.findViewById(R.id.text_hours);
        minutes = view.findViewById(R.id.text_minutes);
        placements = view.findViewById(R.id.text_placements);
        videos = view.findViewById(R.id.text_videos);
        visits = view.findViewById(R.id.text_visits);
        studies = view.findViewById(R.id.text_studies);

        date = view.findViewById(R.id.button_set_date);
        date.setText(getFormattedDate(day, month, year));

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker();
            }
        });

        view.findViewById(R.id.hours_left).setOnClickListener(this);
        view.findViewById(R.id.hours_right).setOnClickListener(this);
        view.findViewById(R.id.minutes_left).setOnClickListener(this);
        view.findViewById(R.id.minutes_right).setOnClickListener(this);
        view.findViewById(R.id.placements_left).setOnClickListener(this);
        view.findViewById(R.id.placements_right).setOnClickListener(this);
        view.findViewById(R.id.videos_left).setOnClickListener(this);
        view.findViewById(R.id.videos_right).setOnClickListener(this);
        view.findViewById(R.id.visits_left).setOnClickListener(this);
        view.findViewById(R.id.visits_right).setOnClickListener(this);
        view.findViewById(R.id.studies_left).setOnClickListener(this);
        view.findViewById(R.id.studies_right).setOnClickListener(this);

        hours.setText(String.valueOf(hours_value));
        // The filters reject any keystroke that would push the value outside the range, matching
        // the bounds used by the plus buttons.
        hours.setFilters(new InputFilter[]{new InputFilterMinMax(0, 23)});

        minutes.setText(String.valueOf(minutes_value));
        minutes.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});

        placements.setText("0");
        placements.setFilters(new InputFilter[]{new InputFilterMinMax(0, 40)});

        videos.setText("0");
        videos.setFilters(new InputFilter[]{new InputFilterMinMax(0, 40)});

        visits.setText("0");
        visits.setFilters(new InputFilter[]{new InputFilterMinMax(0, 40)});

        studies.setText("0");
        studies.setFilters(new InputFilter[]{new InputFilterMinMax(0, 10)});

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_report_title);
        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Files files = new Files(month, year);

                // Refuses to save only when every field reads exactly "0".
                if (hours.getText().toString().equals("0")
                        && minutes.getText().toString().equals("0")
                        && visits.getText().toString().equals("0")
                        && placements.getText().toString().equals("0")
                        && videos.getText().toString().equals("0")
                        && studies.getText().toString().equals("0")) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.no_values, Toast.LENGTH_SHORT).show();
                } else {
                    ReportEvent report = new ReportEvent();
                    // Stored as day.month.year with month converted to 1-based and no zero
                    // padding: day 5, month index 2, year Y gives "5.3.Y".
                    report.setDate(day + "." + (month + 1) + "." + year);
                    // The "0" prefix lets an empty field parse as 0 ("" becomes "0") and leaves
                    // numbers unchanged ("12" becomes "012", which is 12).
                    report.setPlacements(Integer.parseInt("0" + placements.getText().toString()));
                    report.setMinutes(Integer.parseInt("0" + minutes.getText().toString()));
                    report.setReturnVisits(Integer.parseInt("0" + visits.getText().toString()));
                    report.setVideos(Integer.parseInt("0" + videos.getText().toString()));
                    report.setHours(Integer.parseInt("0" + hours.getText().toString()));
                    report.setStudies(Integer.parseInt("0" + studies.getText().toString()));
                    files.addReport(report);

                    Toast.makeText(getActivity().getApplicationContext(), R.string.added_report, Toast.LENGTH_SHORT).show();

                    // HOME refreshes the home statistics, REPORT asks the host ReportActivity to
                    // update its fragments, and any other type refreshes nothing.
                    if (type == FragmentType.HOME) {
                        ((HomeFragment) fragment).setStatisticDefaults();
                    } else if (type == FragmentType.REPORT) {
                        ((ReportActivity) getActivity()).updateFragments();
                    }
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves only the date and the type; the fragment is recovered from the target link
        // instead.
        super.onSaveInstanceState(outState);
        outState.putInt("day", day);
        outState.putInt("month", month);
        outState.putInt("year", year);
        outState.putSerializable("type", type);
    }

    @Override
    public void onClick(View v) {
        // Minutes step by 5 and every other field by 1; the maxima match the input filters.
        switch (v.getId()) {
            case R.id.hours_left:
                removeFromEditText(hours, 1);
                break;
            case R.id.hours_right:
                addToEditText(hours, 23, 1);
                break;
            case R.id.minutes_left:
                removeFromEditText(minutes, 5);
                break;
            case R.id.minutes_right:
                addToEditText(minutes, 59, 5);
                break;
            case R.id.placements_left:
                removeFromEditText(placements, 1);
                break;
            case R.id.placements_right:
                addToEditText(placements, 40, 1);
                break;
            case R.id.videos_left:
                removeFromEditText(videos, 1);
                break;
            case R.id.videos_right:
                addToEditText(videos, 40, 1);
                break;
            case R.id.visits_left:
                removeFromEditText(visits, 1);
                break;
            case R.id.visits_right:
                addToEditText(visits, 40, 1);
                break;
            case R.id.studies_left:
                removeFromEditText(studies, 1);
                break;
            case R.id.studies_right:
                addToEditText(studies, 10, 1);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        date.setText(getFormattedDate(dayOfMonth, month, year));
        this.day = dayOfMonth;
        this.month = month;
        this.year = year;
    }

    /**
     * Takes effect only when called before onCreateDialog, which copies these values into the
     * fields.
     */
    public void setTime(int h, int m) {
        hours_value = h;
        minutes_value = m;
    }

    private void addToEditText(EditText editText, int max, int add) {
        try {
            // Adds only if the result stays within max: minutes at 50 with max 59 and step 5
            // become 55, but at 55 they stay, since 55 is more than 54.
            if (Integer.parseInt(editText.getText().toString()) <= max - add) {
                editText.setText(String.valueOf(Integer.parseInt(editText.getText().toString()) + add));
            }
        } catch (NumberFormatException e) {
        }
    }

    private void removeFromEditText(EditText editText, int remove) {
        try {
            // Subtracts the step, or sets 0 when the value is below the step: minutes at 3 with
            // step 5 become 0.
            if (Integer.parseInt(editText.getText().toString()) >= remove) {
                editText.setText(String.valueOf(Integer.parseInt(editText.getText().toString()) - remove));
            } else {
                editText.setText("0");
            }
        } catch (NumberFormatException e) {
        }
    }

    class InputFilterMinMax implements InputFilter {

        private int min, max;

        InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the text as it would read after the edit: dest "2" with "5" typed at the
                // end gives "25", which fails the 0–23 hours range; text that would be empty or
                // non-numeric fails to parse and is rejected too.
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            // Returning "" discards the typed change, while null accepts it unchanged.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Checks c against the bounds in either order, so the min and max arguments may be
            // given swapped.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * The picker opens at today's date; the chosen date reaches this dialog through onDateSet.
     */
    public void datePicker() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerFragment(getActivity(), this, year, month, day);

        picker.show();
    }

    private String getFormattedDate(int dayOfMonth, int monthOfYear, int year) {

        Calendar cal = Calendar.getInstance();
        // Only the date fields are set, and the time of day is left at the current time; the short
        // format shows the date alone.
        cal.set(year, monthOfYear, dayOfMonth);

        Date d = cal.getTime();

        DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT, getResources().getConfiguration().locale);

        return f.format(d);
    }

    class DatePickerFragment extends DatePickerDialog {
        /**
         * Passes its arguments straight to DatePickerDialog without adding behaviour.
         */
        DatePickerFragment(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }
    }
}
