/*
 * Shows one month's report: totals at the top and a list of its visible entries. The month and
 * year arrive as fragment arguments under the MONTH and YEAR keys and select the Files object used
 * for every read and write. update refreshes the activity's pager adapter, then the totals, then
 * the list; it runs on creation and after a confirmed delete. The options menu opens the add
 * dialog, or moves the month's minutes into the following month by adding two hidden reports.
 */
package com.privilia.meinbericht.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilia.meinbericht.R;
import com.privilia.meinbericht.ReportActivity;
import com.privilia.meinbericht.addons.CustomAdapter;
import com.privilia.meinbericht.addons.Files;
import com.privilia.meinbericht.addons.ListItem;
import com.privilia.meinbericht.addons.ReportEvent;
import com.privilia.meinbericht.dialogs.AddEntryDialog;
import com.privilia.meinbericht.dialogs.EditEntryDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ReportFragment extends Fragment {

    /**
     * These strings serve as Bundle keys. Their text is the month and year when the class is
     * loaded, so whoever creates the fragment must use these same constants.
     */
    public static final String MONTH = Integer.toString(Calendar.getInstance().get(Calendar.MONTH));
    public static final String YEAR = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    /**
     * After listView runs, this holds the visible reports in row order, so a row position indexes
     * it directly.
     */
    private List<ReportEvent> reports = new ArrayList<>();
    public Files files;
    private View view;
    int scrollHeight = 0;
    public int month, year;
    /**
     * Kept in a field because the dialog's listener reads it later, when the user confirms.
     */
    private int delPosition;

    /**
     * The cast requires a ReportActivity host. setDefaults must reload reports before listView
     * reverses and filters them.
     */
    public void update() {
        ((ReportActivity) getActivity()).collectionPagerAdapter.notifyDataSetChanged();
        setDefaults();
        listView();
    }

    /**
     * position is a list row index; the report's id is looked up only after the user confirms, and
     * update then reloads the totals and the list.
     */
    public void delete(final int position) {
        delPosition = position;
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.remove_event)
                .setMessage(R.string.question_remove_event)
                .setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        files.deleteReport(reports.get(delPosition).getId());
                        Toast.makeText(getContext(), R.string.removed_event, Toast.LENGTH_SHORT).show();
                        update();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Passes the report behind row position and this fragment to the edit dialog.
     */
    public void edit(int position) {
        EditEntryDialog d = new EditEntryDialog();
        d.init(reports.get(position), this);
        d.show(getFragmentManager(), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report, container, false);
        Bundle bundle = getArguments();
        // getInt returns 0 for a missing key, which would select January.
        month = bundle.getInt(MONTH);
        year = bundle.getInt(YEAR);
        files = new Files(month, year);

        // Works before the view is attached because setDefaults and listView use the view field,
        // not getView().
        update();

        // Without this call, onOptionsItemSelected never receives this fragment's menu items.
        setHasOptionsMenu(true);
        return view;
    }

    private void setDefaults() {
        // Reloads the month's reports; listView then reverses and filters this list in place.
        reports = files.getReports();

        TextView hours = view.findViewById(R.id.value_hours);
        TextView minutes = view.findViewById(R.id.value_minutes);
        TextView placements = view.findViewById(R.id.value_placements);
        TextView videos = view.findViewById(R.id.value_videos);
        TextView return_visits = view.findViewById(R.id.value_return_visits);
        TextView studies = view.findViewById(R.id.value_studies);

        // Minutes are shown as their own total and are not folded into the hours.
        hours.setText(Integer.toString(files.getBerichtStundenOfMonth()));
        minutes.setText(Integer.toString(files.getReportMinutesOfMonth()));
        placements.setText(Integer.toString(files.getBerichtAbgabenOfMonth()));
        videos.setText(Integer.toString(files.getBerichtVideosOfMonth()));
        return_visits.setText(Integer.toString(files.getBerichtRückbesucheOfMonth()));
        studies.setText(Integer.toString(files.getBerichtStudienOfMonth()));
    }

    public void addEntry() {
        AddEntryDialog d = new AddEntryDialog();
        d.setPrepare(this, FragmentType.REPORT);
        d.show(getFragmentManager(), "");
    }

    private void listView() {
        ListView list = view.findViewById(R.id.report_list);
        // Starts empty and gets one item for each visible report below.
        CustomAdapter adapter = new CustomAdapter(getContext(), new ArrayList<ListItem>(), this);

        // Reverses the order returned by Files, and the positions of the remaining entries follow
        // this reversed order.
        Collections.reverse(reports);

        // edit and delete find a row's report by its position: hidden reports are left out of both
        for (ReportEvent report : new ArrayList<>(reports)) {
            if (!report.isInvisible()) {
                adapter.add(new ListItem(report.getDate(), getResources().getString(R.string.hours) + ": " + report.getHours() + "; " + getResources().getString(R.string.minutes) + ": " + report.getMinutes() + "; " + getResources().getString(R.string.placements) + ": " + report.getPlacements()));
            } else reports.remove(report);
        }

        list.setAdapter(adapter);
        list.setFocusable(false);
        // Sets the list's height to fit all rows, so the ListView shows every entry at once.
        setListViewHeightBasedOnChildren(list);
    }

    /**
     * Measures each row at the list's width with unspecified height and sums the heights, plus one
     * divider height per row. An empty adapter gives a height of 0.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView
                .getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so the adapter may reuse it for
            // the next measurement.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter
                .getCount()));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Moves this month's minute total into the next month. December wraps to January of year + 1.
     * It adds a hidden report of +minutes to the next month and one of -minutes to this month: 45
     * minutes leave this month at 0 and raise the next month by 45. Nothing is written when the
     * total is 0 or below.
     */
    private void transferMinutes() {
        int next;
        int nextYear = year;

        if (month == Calendar.DECEMBER) {
            next = Calendar.JANUARY;
            nextYear = year + 1;
        }
        else next = (month +1);

        Files nextMonth = new Files(next, nextYear);
        Files thisMonth = new Files(month, year);

        if (thisMonth.getReportMinutesOfMonth() > 0) {
            int minutes = thisMonth.getReportMinutesOfMonth();
            ReportEvent report = new ReportEvent();
            report.setMinutes(minutes);
            report.setInvisible(true);
            nextMonth.addReport(report);
            report = new ReportEvent();
            report.setMinutes(-minutes);
            report.setInvisible(true);
            thisMonth.addReport(report);
            // updateViewPager lets the other pages show the changed totals.
            Toast.makeText(getActivity(), R.string.minutes_transferred, Toast.LENGTH_SHORT).show();
            ((ReportActivity) getActivity()).updateViewPager();
        } else {
            Toast.makeText(getActivity(), R.string.no_minutes, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            addEntry();
        } else if (item.getItemId() == R.id.action_minutes) {
            // Only the month number is compared with the current one.
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH);

            if (month == currentMonth) {
                Toast.makeText(getActivity(), R.string.minutes_not_transferred, Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.transfer_minutes)
                    .setMessage(R.string.want_transfer_minutes)
                    .setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            transferMinutes();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
        // Every path returns the superclass result, so this method does not report the item as
        // handled itself.
        return super.onOptionsItemSelected(item);
    }
}
