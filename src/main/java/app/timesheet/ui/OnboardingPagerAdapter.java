/*
 * Supplies onboarding pages to a pager: each entry in pageArgs is a bundle of page settings, and
 * getItem creates a new OnboardingPageFragment with that bundle, so the page count is the array
 * length. One page is set up, using the first layout with its buttons shown.
 */
package app.timesheet.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.privelio.timetracker.R;

public class OnboardingPagerAdapter extends FragmentPagerAdapter {
	public Bundle[] pageArgs;

	public OnboardingPagerAdapter(FragmentManager fm) {
		super(fm);

		pageArgs = new Bundle[1];

		// Page 1
		pageArgs[0] = new Bundle();
		pageArgs[0].putInt(
				"layout-key",
				R.layout.fragment_onboarding_page1);
		pageArgs[0].putInt("index-key", 0);
		pageArgs[0].putBoolean(
				"show-button-key",
				true
		);
	}

	@Override
	public int getCount() {
		return pageArgs.length;
	}

	@Override
	public Fragment getItem(int position) {
		OnboardingPageFragment fragment = new OnboardingPageFragment();
		fragment.setArguments(pageArgs[position]);
		return fragment;
	}
}
