package app.timesheet.ui;

import android.os.Bundle;

import c.l.b.r;
import c.l.b.z;

import co.privelio.timetracker.R;

public class OnboardingPagerAdapter extends z {
	public Bundle[] pageArgs;

	public OnboardingPagerAdapter(r fm) {
		super(fm);

		// The page count is this array's length. The keys must match the ones read in
		// OnboardingPageFragment.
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
	public int c() {
		return pageArgs.length;
	}
}
