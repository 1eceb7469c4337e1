/*
 * Shows a dialog asking for a number of hours and adds them as credit to the current service year
 * through Settings.addCredit. The year is the one in which the most recent September fell. Empty
 * or "0" input is rejected with a toast. After a successful add, the HomeFragment in
 * fragment_container recalculates its pioneer statistics.
 */
package com.privilia.meinbericht.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.privilia.meinbericht.R;
import com.privilia.meinbericht.addons.Settings;
import com.privilia.meinbericht.fragments.HomeFragment;

import java.util.Calendar;

public class AddCreditDialog extends DialogFragment {

    /**
     * Kept as a field so the button listener can look up the input field after the dialog is
     * built.
     */
    View view;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        view = getActivity().getLayoutInflater().inflate(R.layout.add_credit, null);
        AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
        d.setTitle(R.string.add_credit_);
        d.setView(view);
        d.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EditText edittext = view.findViewById(R.id.input_credit);

                String text = edittext.getText().toString();

                // Rejects the literal "0" and empty input; any other text is parsed as an int
                // below.
                if (text == null || text.equals("0") || text.equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.could_not_added_credit, Toast.LENGTH_SHORT).show();
                } else {

                    Settings.addCredit(getLastSeptemberYear(), Integer.parseInt(text));
                    // After the toast, the fragment in fragment_container is cast to HomeFragment
                    // so its pioneer statistics reflect the new credit.
                    Toast.makeText(getActivity().getApplicationContext(), R.string.added_credit, Toast.LENGTH_SHORT).show();

                    ((HomeFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).setPioneerStatisticDefaults();
                }
            }
        });
        d.setNegativeButton(R.string.cancel, null);

        return d.create();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Months January to August (indices 0 to 7) belong to a year that began the previous
     * September: in March of year N this returns N−1, in October of year N it returns N.
     */
    private int getLastSeptemberYear() {
        final int actualMonth = Calendar.getInstance().get(Calendar.MONTH);

        int actualYear = Calendar.getInstance().get(Calendar.YEAR);

        if (actualMonth <= Calendar.AUGUST) {
            actualYear--;
        }

        return actualYear;
    }

}
