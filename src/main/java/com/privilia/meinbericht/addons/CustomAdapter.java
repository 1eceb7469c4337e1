/*
 * Binds ListItem rows into the list_item layout for a ReportFragment. The subtitle is shown
 * unchanged. The title is parsed as a dotted day.month.year date and shown in the device locale's
 * medium date format. The row's edit and delete buttons pass the row position back to the
 * fragment.
 */
package com.privilia.meinbericht.addons;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privilia.meinbericht.R;
import com.privilia.meinbericht.fragments.ReportFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CustomAdapter extends ArrayAdapter<ListItem> {
    private Context context;
    private ReportFragment fragment;

    public CustomAdapter(Context context, ArrayList<ListItem> items, ReportFragment fragment) {
        super(context, 0, items);
        this.context = context;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        ListItem list_info = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        }
        final TextView unten = convertView.findViewById(R.id.listViewSubtitle);
        TextView oben = convertView.findViewById(R.id.listViewTitle);
        ImageButton delete, edit;
        delete = convertView.findViewById(R.id.deleteButton);
        edit = convertView.findViewById(R.id.editButton);

        // Listeners are set again on every bind, so a recycled row reports its current position
        // rather than the one it was first created for.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.edit(position);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.delete(position);
            }
        });

        // The title must have the form "dd.mm.yyyy" (the ReportEvent date format). Fewer than
        // three numeric parts throw here. For example, "05.03.2024" gives day 5, month index 2
        // (after the - 1 that converts to Calendar's 0-based month) and year 2024.
        String[] l = list_info.title.split("\\.");
        unten.setText(list_info.subtitle);
        oben.setText(getFormattedDate(Integer.valueOf(l[0]), Integer.valueOf(l[1]) - 1, Integer.valueOf(l[2])));
        return convertView;
    }

    /**
     * The calendar keeps the current time of day, which is harmless because the formatter prints
     * only the date; month is 0-based.
     */
    private String getFormattedDate(int day, int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        Date d = cal.getTime();
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, context.getResources().getConfiguration().locale);
        return df.format(d);
    }

}
