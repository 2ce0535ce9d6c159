/*
 * Builds the three tabs of a project's timesheet once, in the constructor, and returns the same
 * fragment instances for every request. The day tab lists single blocks through BlockListFragment,
 * and the week and pay period tabs are TimesheetPageFragment pages over cached period slots; all
 * three receive the same "project-key". Titles are read from App.context, so that context must be
 * set before this adapter is created.
 */
package app.timesheet.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.privelio.timetracker.App;
import co.privelio.timetracker.R;

public class TimesheetPagerAdapter extends FragmentPagerAdapter {
    public Fragment[] fragments;
    public String[] titles;

    public TimesheetPagerAdapter(FragmentManager fragmentManager, String projectName) {
        super(fragmentManager);
        fragments = new Fragment[3];
        titles = new String[3];

        // pages: day (mode 2), week (mode 1), pay period (mode 0)
        fragments[0] = new BlockListFragment();
        Bundle dayBundle = new Bundle();
        // BlockListFragment reads only "project-key", so this mode value is not read by that page.
        dayBundle.putInt("mode-key", 2);
        dayBundle.putString("project-key", projectName);
        fragments[0].setArguments(dayBundle);

        fragments[1] = new TimesheetPageFragment();
        Bundle weekBundle = new Bundle();
        // For TimesheetPageFragment, "mode-key" is used as an index into TimesheetCache.periodBuckets.
        // 1 gives the week slots and 0 gives the pay period slots.
        weekBundle.putInt("mode-key", 1);
        weekBundle.putString("project-key", projectName);
        fragments[1].setArguments(weekBundle);

        fragments[2] = new TimesheetPageFragment();
        Bundle payPeriodBundle = new Bundle();
        payPeriodBundle.putInt("mode-key", 0);
        payPeriodBundle.putString("project-key", projectName);
        fragments[2].setArguments(payPeriodBundle);

        titles[0] = App.context.getString(R.string.day);
        titles[1] = App.context.getString(R.string.week);
        titles[2] = App.context.getString(R.string.pay_period);
    }

    @Override
    public Fragment getItem(int position) {
        // Position must be 0, 1 or 2, because the arrays are fixed at three entries.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
