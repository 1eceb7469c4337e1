/*
 * Shows a dialog for editing one stored report entry, with a numeric field and a pair of
 * minus/plus buttons for each count. `init` hands in the entry and the owning fragment before the
 * dialog is shown. After recreation, `onCreateDialog` restores both from the saved bundle and the
 * target fragment. Typed input is limited per field by `InputFilterMinMax`, and the buttons step
 * values within the same limits. Confirming copies the fields back into the entry, saves it
 * through a `Files` object built from the entry's month and year, and asks the owning
 * `ReportFragment` to refresh.
 */
package com.privilia.meinbericht.dialogs;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.Toast;

import com.privilia.meinbericht.R;
import com.privilia.meinbericht.addons.Files;
import com.privilia.meinbericht.addons.ReportEvent;
import com.privilia.meinbericht.fragments.ReportFragment;

public class EditEntryDialog extends DialogFragment implements View.OnClickListener {
    int hours_value = 0;
    int minutes_value = 0;
    EditText hours;
    EditText minutes;
    EditText visits;
    EditText placements;
    EditText videos;
    Button date;
    EditText studies;
    ReportEvent report;
    Fragment fragment;

    /**
     * Must be called before the dialog is first shown, because `onCreateDialog` reads `report`
     * without a null check on a fresh start. The target fragment is registered so it can be
     * recovered after the dialog is recreated.
     */
    public void init(ReportEvent report, Fragment fragment) {
        this.report = report;
        this.fragment = fragment;
        setTargetFragment(fragment, 0);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the entry is saved here, since plain fields are lost when the fragment is
        // recreated. The owning fragment is recovered separately through `getTargetFragment`.
        outState.putSerializable("report", report);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            report = (ReportEvent) savedInstanceState.getSerializable("report");
            fragment = getTargetFragment();
        }
        View v = getActivity().getLayoutInflater().inflate(R.layout.edit_entry, null);
        hours = v.findViewById(R.id.text_hours);
        minutes = v.findViewById(R.id.text_minutes);
        placements = v.findViewById(R.id.text_placements);
        videos = v.findViewById(R.id.text_videos);
        visits = v.findViewById(R.id.text_visits);
        studies = v.findViewById(R.id.text_studies);
        date = v.findViewById(R.id.button_set_date);

        v.findViewById(R.id.hours_left).setOnClickListener(this);
        v.findViewById(R.id.hours_right).setOnClickListener(this);
        v.findViewById(R.id.minutes_left).setOnClickListener(this);
        v.findViewById(R.id.minutes_right).setOnClickListener(this);
        v.findViewById(R.id.placements_left).setOnClickListener(this);
        v.findViewById(R.id.placements_right).setOnClickListener(this);
        v.findViewById(R.id.videos_left).setOnClickListener(this);
        v.findViewById(R.id.videos_right).setOnClickListener(this);
        v.findViewById(R.id.visits_left).setOnClickListener(this);
        v.findViewById(R.id.visits_right).setOnClickListener(this);
        v.findViewById(R.id.studies_left).setOnClickListener(this);
        v.findViewById(R.id.studies_right).setOnClickListener(this);

        // Each field is filled before its filter is set, so the starting text is not run through
        // the range check.
        hours.setText(String.valueOf(report.getHours()));
        hours.setFilters(new InputFilter[]{new InputFilterMinMax(0, 23)});
        minutes.setText(String.valueOf(report.getMinutes()));
        minutes.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        placements.setText(String.valueOf(report.getPlacements()));
        placements.setFilters(new InputFilter[]{new InputFilterMinMax(0, 40)});
        videos.setText(String.valueOf(report.getVideos()));
        videos.setFilters(new InputFilter[]{new InputFilterMinMax(0, 40)});
        visits.setText(String.valueOf(report.getReturnVisits()));
        visits.setFilters(new InputFilter[]{new InputFilterMinMax(0, 40)});
        studies.setText(String.valueOf(report.getStudies()));
        studies.setFilters(new InputFilter[]{new InputFilterMinMax(0, 10)});

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.edit_entry_title);
        builder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The entry date is split on dots, with the second part taken as the month and the
                // third as the year. A second part of "3" gives month 2, because the month is made
                // zero-based for `Files`.
                int month = Integer.parseInt(report.getDate().split("\\.")[1]) - 1;
                int year = Integer.parseInt(report.getDate().split("\\.")[2]);
                Files files = new Files(month, year);
                // The entry counts as empty only if every field reads exactly "0". A field cleared
                // to "" does not match, so it does not block saving.
                boolean empty = (hours.getText().toString().equals("0") &&
                        minutes.getText().toString().equals("0") &&
                        visits.getText().toString().equals("0") &&
                        placements.getText().toString().equals("0") &&
                        videos.getText().toString().equals("0") &&
                        studies.getText().toString().equals("0"));
                if (empty) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.no_values, Toast.LENGTH_SHORT).show();
                } else {
                    // Prefixing "0" makes an empty field parse as 0 and leaves other values
                    // unchanged: "0" + "15" parses to 15.
                    report.setPlacements(Integer.parseInt("0" + placements.getText().toString()));
                    report.setMinutes(Integer.parseInt("0" + minutes.getText().toString()));
                    report.setReturnVisits(Integer.parseInt("0" + visits.getText().toString()));
                    report.setVideos(Integer.parseInt("0" + videos.getText().toString()));
                    report.setHours(Integer.parseInt("0" + hours.getText().toString()));
                    report.setStudies(Integer.parseInt("0" + studies.getText().toString()));
                    files.editReport(report);
                    Toast.makeText(getActivity().getApplicationContext(), R.string.edited_entry, Toast.LENGTH_SHORT).show();
                    ((ReportFragment) fragment).update();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(v);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Stores the hours as given and the minutes divided by 5, so 37 minutes becomes 7.
     */
    public void setTime(int hours, int minutes) {
        hours_value = hours;
        minutes_value = minutes / 5;
    }

    /**
     * Adds only when the result stays at or below max. For minutes at 55, adding 5 is skipped
     * because 55 > 59 - 5. Empty or non-numeric text throws during parsing and leaves the field as
     * it is.
     */
    private void addToEditText(EditText editText, int max, int add) {
        try {
            if (Integer.parseInt(editText.getText().toString()) <= max - add)
                editText.setText(String.valueOf(Integer.parseInt(editText.getText().toString()) + add));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Values smaller than the step are clamped to "0" rather than skipped, so minutes at 3 minus 5
     * becomes 0. Empty text is left unchanged.
     */
    private void removeFromEditText(EditText editText, int remove) {
        try {
            if (Integer.parseInt(editText.getText().toString()) >= remove) // we do not want negative values
                editText.setText(String.valueOf(Integer.parseInt(editText.getText().toString()) - remove));
            else editText.setText("0");
        } catch (NumberFormatException e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Minutes step by 5 up to 59, hours by 1 up to 23, and studies up to 10. The other counts
        // step by 1 up to 40, matching the filters set in `onCreateDialog`.
        switch (view.getId()) {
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

    /**
     * An input filter that accepts an edit only if the whole resulting text parses to an integer
     * within the bounds.
     */
    class InputFilterMinMax implements InputFilter {
        private int min;
        private int max;

        InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Rebuilds the text as it would look after the edit: the part before the change,
                // the inserted characters, then the part after. Typing "5" after "3" with max 23
                // gives 35, which is rejected.
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException ignored) {
            }
            // Returning "" discards the inserted characters. A pure deletion is already empty, so
            // deleting is never blocked even when the field ends up empty and unparsable.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Accepts the bounds in either order, so (0, 23) and (23, 0) give the same range, both
            // ends inclusive.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
