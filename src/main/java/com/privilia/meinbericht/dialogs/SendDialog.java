/*
 * Lists, as a picker dialog, each of the current month and the eleven before it for which
 * `Files.existsMonth` reports stored data, newest first. Each label is a localized month name and
 * a year. Tapping a label turns it back into a month index and year and passes the matching
 * `Files` object to `ReportEvent.send`. The two `getMonth` overloads convert between zero-based
 * month indices and the localized names from string resources.
 */
package com.privilia.meinbericht.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.privilia.meinbericht.R;
import com.privilia.meinbericht.addons.Files;
import com.privilia.meinbericht.addons.ReportEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SendDialog extends DialogFragment {

    List<String> list;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        list = new ArrayList<>();
        // Counts from 11 months back down to the current month, so months are added oldest first
        // until the list is reversed.
        for (int i = 11; i >= 0; i--) {
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // Steps back across the year boundary. With the current month at index 1 and i = 3,
            // month becomes 12 - (3 - 1) = 10 of the previous year.
            if (month < i) {
                month = 12 - (i - month);
                year--;
            } else {
                month -= i;
            }
            if (Files.existsMonth(month, year))
                list.add(getMonth(month) + " " + year);
        }
        // Reversing puts the current month at the top of the list.
        Collections.reverse(list);
        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_month)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The labels are split on a space, with the month name as part 0 and the
                        // year as part 1. The name is matched back to an index with
                        // `getMonth(String)`.
                        dialog.cancel();
                        int year = Integer.parseInt(list.get(which).split(" ")[1]);
                        int month = getMonth(list.get(which).split(" ")[0]);
                        ReportEvent.send(getActivity(), list.get(which).split(" ")[0], new Files(month, year),
                                getResources().getString(R.string.send_message), getResources().getString(R.string.app_name));
                    }
                });
        return builder.create();
    }

    /**
     * Compares against each localized month name in turn. A name that matches none of them falls
     * back to 0, the same index as January.
     */
    private int getMonth(String month) {
        if (month.equals(getResources().getString(R.string.january)))
            return 0;
        else if (month.equals(getResources().getString(R.string.february)))
            return 1;
        else if (month.equals(getResources().getString(R.string.march)))
            return 2;
        else if (month.equals(getResources().getString(R.string.april)))
            return 3;
        else if (month.equals(getResources().getString(R.string.mai)))
            return 4;
        else if (month.equals(getResources().getString(R.string.june)))
            return 5;
        else if (month.equals(getResources().getString(R.string.july)))
            return 6;
        else if (month.equals(getResources().getString(R.string.august)))
            return 7;
        else if (month.equals(getResources().getString(R.string.september)))
            return 8;
        else if (month.equals(getResources().getString(R.string.october)))
            return 9;
        else if (month.equals(getResources().getString(R.string.november)))
            return 10;
        else if (month.equals(getResources().getString(R.string.december)))
            return 11;
        else
            return 0;
    }

    /**
     * Callers in this class only pass 0 to 11 from the loop above. Any other value returns null.
     */
    private String getMonth(int month) {
        switch (month) {
            case 0:
                return getResources().getString(R.string.january);
            case 1:
                return getResources().getString(R.string.february);
            case 2:
                return getResources().getString(R.string.march);
            case 3:
                return getResources().getString(R.string.april);
            case 4:
                return getResources().getString(R.string.mai);
            case 5:
                return getResources().getString(R.string.june);
            case 6:
                return getResources().getString(R.string.july);
            case 7:
                return getResources().getString(R.string.august);
            case 8:
                return getResources().getString(R.string.september);
            case 9:
                return getResources().getString(R.string.october);
            case 10:
                return getResources().getString(R.string.november);
            case 11:
                return getResources().getString(R.string.december);
        }
        return null;
    }
}
