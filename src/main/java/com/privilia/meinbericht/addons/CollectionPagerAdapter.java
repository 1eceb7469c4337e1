/*
 * Supplies a view pager with one fragment per month, counting backwards from the current month:
 * position 0 is this month, position 1 the month before, and so on. The static activity field must
 * be set before the constructor runs, because the constructor takes its application context and
 * stores it in the static context that getMonth uses for labels. getItem, getCount and
 * getPageTitle repeat the same month-offset arithmetic. getCount asks Files which months have
 * stored data to decide how far back the pager reaches.
 */
package com.privilia.meinbericht.addons;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.privilia.meinbericht.R;
import com.privilia.meinbericht.ReportActivity;
import com.privilia.meinbericht.fragments.ReportFragment;

import java.util.Calendar;

public class CollectionPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Static and filled only by the constructor, so getPageTitle and getMonth fail until an
     * instance has been built.
     */
    private static Context context;
    private Preference pref;
    /**
     * Must hold a ReportActivity before construction: the constructor dereferences it and getItem
     * casts it.
     */
    public static Context activity;

    public CollectionPagerAdapter(FragmentManager fm) {
        super(fm);
        context = activity.getApplicationContext();
        pref = new Preference(context);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new ReportFragment();
        Bundle bundle = new Bundle();
        int monat = Calendar.getInstance().get(Calendar.MONTH);
        int jahr = Calendar.getInstance().get(Calendar.YEAR);
        // Steps back across the year boundary when the offset exceeds the current month index. For
        // example, in March (2) at position 5: 12 - (5 - 2) = 9, which is October of the previous
        // year. The result stays within 0–11 only while position is at most the current month
        // index + 12.
        if (monat < position) {
            monat = 12 - (position - monat);
            jahr--;
        } else {
            monat -= position;
        }
        bundle.putInt(ReportFragment.MONTH, monat);
        bundle.putInt(ReportFragment.YEAR, jahr);
        fragment.setArguments(bundle);
        ((ReportActivity) activity).fragments.add(fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // Scans from the oldest allowed offset (max month view - 1) toward the current month and
        // stops at the first month that has a stored file. The page count therefore reaches
        // exactly back to that month. For example, with the default 6 and data only two months
        // ago, i runs 5, 4, 3 with no match, then 2 matches, giving 3 pages. When no month
        // matches, or the setting is 0 or less, only the current month is shown.
        for (int i = pref.getMaxMonthView() - 1; i >= 0; i--) {
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            if (month < i) {
                month = 12 - (i - month);
                year--;
            } else {
                month -= i;
            }
            if (Files.existsMonth(month, year)) {
                return i + 1;
            }
        }
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int monat = Calendar.getInstance().get(Calendar.MONTH);
        int jahr = Calendar.getInstance().get(Calendar.YEAR);
        // Same offset arithmetic as getItem, written with the comparison reversed.
        if (position > monat) {
            int dif = position - monat;
            monat = 12 - dif;
            jahr--;
        } else {
            monat -= position;
        }
        return getMonth(monat) + " " + jahr;
    }

    /**
     * Maps a Calendar month index (0 = January) to its localized name. Any other value returns
     * null, which the title concatenation renders as "null".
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
        return null;
    }
}
