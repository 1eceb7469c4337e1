/*
 * Shows a dialog asking for a goal number and stores it through Settings.setGoal. Empty or "0"
 * input is rejected with a toast. After a successful save, the HomeFragment in fragment_container
 * recomputes its statistics so the new goal shows.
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

public class AddGoalDialog extends DialogFragment {

    /**
     * Kept as a field so the button listener can find the goal input after the dialog is built.
     */
    View view;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        view = getActivity().getLayoutInflater().inflate(R.layout.add_goal, null);
        AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
        d.setTitle(R.string.new_goal);
        d.setView(view);
        d.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EditText edittext = view.findViewById(R.id.zielEingabe);

                String text = edittext.getText().toString();

                // Only the literal "0" and empty text are rejected; other input is parsed as an
                // int.
                if (text == null || text.equals("0") || text.equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.could_not_added_goal, Toast.LENGTH_SHORT).show();
                } else {

                    // The goal is saved before the toast, so the statistics refresh afterwards
                    // reads the new value.
                    Settings.setGoal(Integer.parseInt(text));
                    Toast.makeText(getActivity().getApplicationContext(), R.string.set_new_goal, Toast.LENGTH_SHORT).show();

                    ((HomeFragment) getFragmentManager().findFragmentById(R.id.fragment_container)).setStatisticDefaults();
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

}
