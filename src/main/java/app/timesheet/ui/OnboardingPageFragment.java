/*
 * Builds one onboarding page from its arguments bundle: the layout id, whether to wire the next
 * and Google sign-in buttons, optional text and an optional image. The host activity is captured
 * as the listener in onAttach, which runs before onCreateView, so the next button reports to the
 * host.
 */
package app.timesheet.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.account.GoogleSignInHelper;
import app.util.AppHelpers;

import co.privelio.timetracker.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class OnboardingPageFragment extends Fragment {

	public OnboardingActionListener listener;
	@Override
	public View onCreateView(
			@NonNull LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();

		// When checkNotNull reports the arguments missing, the fragment returns no view.
		if (AppHelpers.checkNotNull(args, "OnboardingPageFragment", "given arguments was null"))
			return null;


		// Without a layout-key entry, the first onboarding layout is used.
		ViewGroup layout = (ViewGroup) inflater.inflate(
				args.getInt(
						"layout-key",
						R.layout.fragment_onboarding_page1),
				container,
				false);

		// Both buttons are looked up only when show-button-key is true, so a layout given this
		// flag must contain actionButton and google_sign_in, or setOnClickListener is called on
		// null.
		if (args.getBoolean("show-button-key", false)) {
			Button button = layout.findViewById(R.id.actionButton);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) listener.onNextClicked();
				}
			});

			Button googleSignIn = layout.findViewById(R.id.google_sign_in);
			googleSignIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppHelpers.logEvent(
							getActivity(), "onboarding_login_attempt");
					GoogleSignInHelper.startGoogleSignIn(getActivity());
				}
			});
		}

		String content = args.getString("content-key", null);
		if (content != null) {
			TextView txt = layout.findViewById(R.id.content);
			if (txt != null) txt.setText(content);
		}

		// -1 means no image; any other value is used as a drawable resource id.
		int imageId = args.getInt("onboarding1_image", -1);
		if (imageId != -1) {
			AppCompatImageView view = layout.findViewById(R.id.mainImage);

			Context context = getContext();
			// getContext() is null when the fragment is not attached; the image is then skipped
			// and the case is recorded.
			if (context != null) {
				view.setImageDrawable(ContextCompat.getDrawable(context, imageId));
			} else {
				FirebaseCrashlytics.getInstance().recordException(new Exception("attempted to set onboarding image with null context"));
			}
		}

		return layout;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement OnboardingActionListener fails here, at attach time, with
		// a message naming the host, rather than later on a button tap.
		try {
			listener = (OnboardingActionListener)context;
		} catch (ClassCastException e) {
			// The hosting activity does not implement our callback
			throw new ClassCastException(context.toString()
					+ " must implement OnboardingActionListener");
		}
	}

	/**
	 * Our interface to reliably communicate with a hosting activity
	 */
	public interface OnboardingActionListener {
		void onNextClicked();
	}
}
